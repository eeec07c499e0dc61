/*
 * Robolectric tests for the two OpenVPNAbout buttons that open other screens. The payload test
 * wraps the activity's interstitial listener to confirm the ad was shown and reloaded, then checks
 * the started Intent and the new screen's title. The proxy test checks only the target class and
 * the title.
 */
package net.alrolin.openvpn;

import static net.alrolin.openvpn.OpenVPNAboutTest.start;
import static net.alrolin.openvpn.OpenVPNAboutTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.syrevio.abcvpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayloadAndProxyTest {

    @Test
    public void payloadOpensForTheProfileAndShowsTheLoadedInterstitial() {
        OpenVPNAbout activity = start();
        // The private field is read by name, so renaming mInterstitialAd5 breaks this test.
        InterstitialAd ad = ReflectionHelpers.getField(activity, "mInterstitialAd5");
        // The activity's own listener is kept and called from the wrapper, so its close handling
        // still runs.
        final AdListener reload = ReflectionHelpers.getField(ad, "listener");
        // A one-element array lets the anonymous listener record the call, because captured locals
        // must be effectively final.
        final boolean[] shown = {false};
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0] = true;
                reload.onAdClosed();
            }
        });

        // The stub's show() closes the ad at once, so onAdClosed has already run when tap returns.
        tap(activity, R.string.payload);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenVPNPayload.class.getName(), started.getComponent().getClassName());
        assertEquals("home", started.getStringExtra("PROF_NAME"));
        assertTrue(shown[0]);
        // The stub's show() clears loaded, so true here means the activity's close listener called
        // loadAd again.
        assertTrue(ad.isLoaded());
        assertEquals("home", Robolectric.buildActivity(OpenVPNPayload.class, started).setup().get().getTitle().toString());
    }

    @Test
    public void proxyOpensTheProxyScreen() {
        OpenVPNAbout activity = start();

        tap(activity, R.string.proxy);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenVPNAddProxy.class.getName(), started.getComponent().getClassName());
        // OpenVPNAddProxy sets no title in its own code.
        assertEquals("Proxy", Robolectric.buildActivity(OpenVPNAddProxy.class, started).setup().get().getTitle().toString());
    }
}
