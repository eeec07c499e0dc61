/*
 * Robolectric tests of the OpenVPNAbout screen. They cover the toolbar and status bar, the version
 * line and banner, the promotion rows in English and Thai, expanding a row, the support dialog and
 * the up arrow. Each test builds a fresh activity with start(), which is package-visible like
 * tap(), so the import and payload tests share both helpers. Views are found by id, or for buttons
 * by their shown text.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevio.abcvpn.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNAboutTest {

    static OpenVPNAbout start() {
        // The ovpn extra names the profile. PayloadAndProxyTest expects the payload screen to
        // receive it as PROF_NAME, so changing this value changes those checks.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("ovpn", "home");
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are attached and can be clicked.
        return Robolectric.buildActivity(OpenVPNAbout.class, intent).setup().get();
    }

    /** Taps the button that shows the given text, as its android:onClick in the layout joins it. */
    static void tap(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        // Matching on the shown text ties these tests to the button labels, so a label changed in
        // the resources or by locale stops the button from being found.
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is clicked. With no match, views.get(0) throws
        // IndexOutOfBoundsException and the test fails at this point.
        views.get(0).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int createdFrom(ImageView image) {
        // Robolectric records the resource each drawable was created from, so images are compared
        // by resource id rather than by pixels.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithToolbarVersionAndBanner() {
        OpenVPNAbout activity = start();
        Toolbar toolbar = activity.findViewById(R.id.info_toolbar);

        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(R.drawable.ic_arrow, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        // The status bar colour is compared as an exact ARGB int, so the alpha byte must match as
        // well.
        assertEquals(0xFF3F51B5, activity.getWindow().getStatusBarColor());
        assertEquals("Version 1.0/1 (android-35)", text(activity, R.id.version_logo));
        // The AdView stub keeps the last request in its private request field, so a non-null value
        // shows that the screen asked the banner to load.
        assertNotNull(ReflectionHelpers.getField(activity.findViewById(R.id.adView_about), "request"));
    }

    @Test
    public void fillsEachRowFromTheEnglishPromotions() {
        OpenVPNAbout activity = start();

        assertEquals("AIS net package", text(activity, R.id.content_text_ais));
        assertEquals("Unlimited data for 30 days at 199 THB", text(activity, R.id.title_text_ais));
        assertEquals("DTAC net package", text(activity, R.id.content_text_dtac));
        assertEquals("10 GB of data for 30 days at 149 THB", text(activity, R.id.title_text_dtac));
        assertEquals("TRUE net package", text(activity, R.id.content_text_true));
        assertEquals("Unlimited data for 7 days at 99 THB", text(activity, R.id.title_text_true));
    }

    @Test
    @Config(qualifiers = "th")
    public void readsTheThaiPromotionsOnAThaiDevice() {
        OpenVPNAbout activity = start();

        assertEquals("แพ็กเกจเน็ต AIS", text(activity, R.id.content_text_ais));
        assertEquals("เน็ตไม่อั้น 30 วัน 199 บาท", text(activity, R.id.title_text_ais));
    }

    @Test
    public void tappingARowOpensAndClosesItsPromotion() {
        OpenVPNAbout activity = start();
        View row = activity.findViewById(R.id.content_dtac);
        View promotion = activity.findViewById(R.id.title_text_dtac);
        ImageView arrow = activity.findViewById(R.id.title_swift_dtac);
        // Promotions start GONE rather than INVISIBLE, so the hidden text takes up no space in the
        // row.
        assertEquals(View.GONE, promotion.getVisibility());

        // Each click on the row toggles the promotion's visibility and swaps the arrow image, so
        // two clicks bring the row back to where it started.
        row.performClick();
        assertEquals(View.VISIBLE, promotion.getVisibility());
        assertEquals(R.drawable.ic_swift_top, createdFrom(arrow));

        row.performClick();
        assertEquals(View.GONE, promotion.getVisibility());
        assertEquals(R.drawable.ic_swift_bottom, createdFrom(arrow));
    }

    @Test
    public void supportShowsTheImageWithACloseButton() {
        OpenVPNAbout activity = start();

        tap(activity, R.string.support);

        // getLatestDialog returns the last dialog shown, and the cast requires it to be the
        // support library's AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.goProDialogImage);
        assertTrue(dialog.isShowing());
        assertEquals(R.drawable.support, createdFrom(image));
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Idling the main looper runs the work posted so far, after which the image is expected to
        // have its size set.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(image.getLayoutParams().width > 0);
        // The height must be half the width, rounded. For example, a width of 801 needs a height
        // of 401, because 400.5 rounds up.
        assertEquals(Math.round(image.getLayoutParams().width / 2f), image.getLayoutParams().height);
    }

    @Test
    public void theUpArrowClosesTheScreen() {
        OpenVPNAbout activity = start();
        Toolbar toolbar = activity.findViewById(R.id.info_toolbar);

        // The navigation button is found by type among the toolbar's children, and every
        // ImageButton found there is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }

        // Robolectric does not destroy the activity by itself, so finishing shows up only through
        // isFinishing.
        assertTrue(activity.isFinishing());
    }
}
