// Stand-in for the MoPub SDK, which is not served: only the members that the adapters use.
package com.mopub.common;

/**
 * MoPub's consent state, as the host set it. There is none by default.
 */
public class MoPub {

    private static PersonalInfoManager personalInformationManager;

    public static void setPersonalInformationManager(PersonalInfoManager manager) {
        personalInformationManager = manager;
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInformationManager;
    }

    public static boolean canCollectPersonalInformation() {
        return personalInformationManager != null && personalInformationManager.canCollectPersonalInformation();
    }
}
