/*
 * Starts the AdZone SDK on behalf of a host activity. On the activity's UI thread it builds an
 * options map, asking for WebView timers to be paused when an ad closes and, only when debugLog is
 * true, for debug-level logging. It then calls AdZone.Start with the application, a listener that
 * only logs success or failure, and those options.
 */
package melvilia.voodoo.io.melvilia;

import android.app.Activity;
import android.util.Log;

import com.renriria.sdk.AdZone;
import com.renriria.sdk.AdZoneError;
import com.renriria.sdk.ELogLevel;
import com.renriria.sdk.IDFA;
import com.renriria.sdk.InitializationListener;

import java.util.HashMap;
import java.util.Map;

public class MelviLia {

    public static void Initialize(final Activity activity, final boolean debugLog) {

        Log.d("FRACTIONAL", "Initialize");

        // The start is posted to the UI thread, so Initialize may be called from another thread
        // and can return before the SDK start has run.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Map<String, Object> initializationOptions = new HashMap<String, Object>();

                // Specifies whether WebView timers should be paused when an ad is closed.
                initializationOptions.put("optimization.shouldPauseWebViewTimersOnAdClose", true);

                // With the flag off no log level key is put in the map at all.
                if (debugLog) {
                    initializationOptions.put("logging.globalLogLevel", ELogLevel.DEBUG);
                }

                Log.d("FRACTIONAL", "Initializing AdZone SDK");

                // The outcome only reaches the log; nothing is returned to the caller.
                AdZone.Start(
                        activity.getApplication(),
                        new InitializationListener() {

                            @Override
                            public void onFailure(AdZoneError error) {
                                Log.d("FRACTIONAL", "AdZone SDK failed to initialize");
                            }

                            @Override
                            public void onSuccess() {
                                Log.d("FRACTIONAL", "AdZone SDK " +
                                        "Version" + AdZone.getVersion() + " " +
                                        "initialized on device " + IDFA.get());
                            }
                        },
                        initializationOptions);

            }
        });
    }
}
