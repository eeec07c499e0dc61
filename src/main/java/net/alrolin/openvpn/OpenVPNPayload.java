/*
 * Activity for one profile's payload screen, titled from the PROF_NAME string extra of its
 * starting Intent.
 */
package net.alrolin.openvpn;

import android.os.Bundle;

public class OpenVPNPayload extends OpenVPNClientBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is for the profile it was opened with.
        setTitle(getIntent().getStringExtra("PROF_NAME"));
    }
}
