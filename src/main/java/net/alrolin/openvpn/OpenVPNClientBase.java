/*
 * Base activity for the app's screens, built on AppCompatActivity. Its static apply helper copies
 * a toolbar's plain background colour into the window's status bar.
 */
package net.alrolin.openvpn;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

public class OpenVPNClientBase extends AppCompatActivity {

    /**
     * Gives the window's status bar the toolbar's background colour.
     */
    public static void apply(Activity activity, Toolbar toolbar) {
        Drawable background = toolbar.getBackground();
        // Backgrounds that are not a ColorDrawable, or no background at all, leave the status bar
        // colour unchanged, because instanceof is false for null.
        if (background instanceof ColorDrawable) {
            activity.getWindow().setStatusBarColor(((ColorDrawable) background).getColor());
        }
    }
}
