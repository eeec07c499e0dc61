/*
 * A started service that imports a VPN profile. An Intent with ACTION_IMPORT_PROFILE_VIA_PATH
 * carries a document Uri, as a string, in the .PATH extra. onStartCommand copies that document
 * into the app's private files folder and then stops the service. Any other action skips the
 * import but still stops it, and the service can't be bound.
 */
package net.alrolin.openvpn;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OpenVPNService extends Service {
    public static final String ACTION_IMPORT_PROFILE_VIA_PATH = "net.alrolin.openvpn.ACTION_IMPORT_PROFILE_VIA_PATH";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_IMPORT_PROFILE_VIA_PATH.equals(intent.getAction())) {
            importProfile(Uri.parse(intent.getStringExtra(".PATH")));
        }
        // importProfile has already finished on this thread, so stopping here loses no work.
        // stopSelf(startId) stops only if no newer start request has arrived, and START_NOT_STICKY
        // keeps the system from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Saves the document's bytes as a profile in the app's private files folder, under the name
     * the document has. The whole document is read first, so one that can't be read saves nothing.
     */
    private void importProfile(Uri uri) {
        try {
            ByteArrayOutputStream profile = new ByteArrayOutputStream();
            InputStream is = getContentResolver().openInputStream(uri);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = is.read(buffer)) != -1) {
                    profile.write(buffer, 0, read);
                }
            } finally {
                is.close();
            }
            // Only the final name part of the decoded last segment is kept, so a segment such as
            // primary:Download/home.ovpn is saved as home.ovpn. MODE_PRIVATE replaces any earlier
            // profile with that name.
            FileOutputStream os = openFileOutput(new File(uri.getLastPathSegment()).getName(), MODE_PRIVATE);
            try {
                profile.writeTo(os);
            } finally {
                os.close();
            }
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, "error", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
