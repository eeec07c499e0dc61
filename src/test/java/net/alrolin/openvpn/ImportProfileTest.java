/*
 * Robolectric tests that drive a profile import from OpenVPNAbout through to the saved file. The
 * main path taps Import, grants READ_EXTERNAL_STORAGE and checks the GET_CONTENT picker. It then
 * returns a picked file and runs the service Intent the activity started, comparing the saved
 * bytes with the source. Other tests check that a denied permission or a cancelled pick starts
 * nothing, and that a path which can't be opened ends in the error toast with no file. The start
 * and tap helpers come from OpenVPNAboutTest.
 */
package net.alrolin.openvpn;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static net.alrolin.openvpn.OpenVPNAboutTest.start;
import static net.alrolin.openvpn.OpenVPNAboutTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.syrevio.abcvpn.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImportProfileTest {
    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so documents made
     * here never outlive one test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Taps Import without the permission and answers the request with the given result. */
    private static ShadowActivity answerPermission(OpenVPNAbout activity, int result) {
        // Robolectric grants no permissions by default, so this tap must lead to a permission
        // request rather than to the picker.
        tap(activity, R.string.import_profile);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(8, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Taking the dialog off the queue means the next started activity a test reads is the
        // picker.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission dialog
        // The result goes straight to the callback, as the system would deliver it once the user
        // answers. A grant must open the picker, and a denial must open nothing.
        activity.onRequestPermissionsResult(8, request.requestedPermissions, new int[]{result});
        return shadowOf(activity);
    }

    private static void runService(Intent intent) {
        // startCommand(0, 1) passes flags 0 and start id 1. The import runs synchronously inside
        // this call, so the file already exists when it returns.
        Robolectric.buildService(OpenVPNService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aPickedDocumentIsSavedAsAProfile() throws Exception {
        OpenVPNAbout activity = start();
        byte[] profile = "client\nremote vpn.example.org 1194\n".getBytes(StandardCharsets.UTF_8);
        File document = folder.newFile("home.ovpn");
        Files.write(document.toPath(), profile);

        ShadowActivity shadow = answerPermission(activity, PERMISSION_GRANTED);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(7, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("*/*", picker.intent.getType());

        // The result is delivered as if the user had picked the temporary file, and the activity
        // must forward that file Uri, as a string, to the service.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        Intent service = shadow.getNextStartedService();
        assertEquals(OpenVPNService.class.getName(), service.getComponent().getClassName());
        assertEquals("net.alrolin.openvpn.ACTION_IMPORT_PROFILE_VIA_PATH", service.getAction());
        assertEquals(Uri.fromFile(document).toString(), service.getStringExtra(".PATH"));

        runService(service);
        // The saved name comes from the Uri's last segment, so home.ovpn in the temporary folder
        // must land as home.ovpn in the files folder, byte for byte.
        assertArrayEquals(profile, Files.readAllBytes(new File(activity.getFilesDir(), "home.ovpn").toPath()));
    }

    @Test
    public void aCancelledPickOrADeniedPermissionDoesNothing() {
        OpenVPNAbout activity = start();
        ShadowActivity shadow = answerPermission(activity, PERMISSION_DENIED);
        // A denied permission must not open the picker at all.
        assertNull(shadow.getNextStartedActivityForResult());

        // Once the permission is granted through the application shadow, the next tap skips the
        // request and opens the picker directly.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        tap(activity, R.string.import_profile);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        // A cancelled pick returns no data Intent, and the activity must start no service for it.
        shadow.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedService());
    }

    @Test
    public void anUnreadableDocumentSavesNothing() {
        OpenVPNAbout activity = start();
        // The file is named but never created, so opening it fails.
        File missing = new File(folder.getRoot(), "gone.ovpn");

        // The service is started directly, without the picker, so it can be given a path that
        // can't be read.
        runService(new Intent(activity, OpenVPNService.class)
                .setAction("net.alrolin.openvpn.ACTION_IMPORT_PROFILE_VIA_PATH")
                .putExtra(".PATH", Uri.fromFile(missing).toString()));

        // Opening the missing file throws before any output file is opened, so the only results
        // are the toast and the absence of a saved profile.
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(activity.getFilesDir(), "gone.ovpn").exists());
    }
}
