/*
 * Checks that MelviLia.Initialize, run on a Robolectric activity, loads the core page into
 * CorePage's web view, calls window.fm.boot there, and logs the version line with the device's
 * IDFA under the FRACTIONAL tag.
 */
package melvilia.voodoo.io.melvilia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renriria.sdk.CorePage;
import com.renriria.sdk.IDFA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MelviLiaTest {

    @Test
    public void initializeBootsCorePageAndLogsSuccess() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MelviLia.Initialize(activity, true);
        // The main looper is drained after Initialize and run for 200 ms of virtual time after
        // CorePage.load, so posted and delayed work has finished before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        CorePage.load();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(shadowOf(CorePage.coreWebView()).getLastLoadedUrl().endsWith("/core/core.html"));
        assertTrue(shadowOf(CorePage.coreWebView()).getLastEvaluatedJavascript().startsWith("window.fm.boot({"));
        String expected = "AdZone SDK Version2.4.1 initialized on device " + IDFA.get();
        assertTrue(ShadowLog.getLogsForTag("FRACTIONAL").stream().anyMatch(log -> log.msg.equals(expected)));
    }
}
