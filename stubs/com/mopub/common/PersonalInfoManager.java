// Stand-in for the MoPub SDK, which is not served: only the members that the adapters use.
package com.mopub.common;

/**
 * Whether GDPR applies to the user and whether the user allowed personal information.
 */
public class PersonalInfoManager {

    private final boolean gdprApplies;
    private final boolean canCollectPersonalInformation;

    public PersonalInfoManager(boolean gdprApplies, boolean canCollectPersonalInformation) {
        this.gdprApplies = gdprApplies;
        this.canCollectPersonalInformation = canCollectPersonalInformation;
    }

    /**
     * Returns a plain boolean here. MoPub returns a Boolean that is null while unknown.
     */
    public boolean gdprApplies() {
        return gdprApplies;
    }

    boolean canCollectPersonalInformation() {
        return canCollectPersonalInformation;
    }
}
