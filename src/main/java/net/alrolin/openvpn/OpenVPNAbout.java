/*
 * Shows the app's about screen: a toolbar, a version line, a banner ad, two interstitial ads,
 * three collapsible sections and buttons wired from the layout. onCreate builds everything, then
 * addJSON fills the three sections from a bundled JSON resource, choosing the Thai or English list
 * by device language. The file import asks for storage read permission first. Request code 8 marks
 * the permission request. Request code 7 marks the file picker, whose result starts OpenVPNService
 * with the chosen content URI as a path extra.
 */
package net.alrolin.openvpn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.syrevio.abcvpn.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inherits shared client behaviour from OpenVPNClientBase, including the static apply helper used
 * on the toolbar; receives permission results through the callback interface.
 */
public class OpenVPNAbout extends OpenVPNClientBase implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Profile name from the launching intent's "ovpn" extra; passed on to the payload screen and
     * may be null if the extra is absent.
     */
    private String                  name;
    /**
     * One interstitial per navigation button: 5 is shown by Payload and 6 by Proxy, each reloaded
     * by its own close listener.
     */
    private InterstitialAd          mInterstitialAd5;
    private InterstitialAd          mInterstitialAd6;
    /**
     * Despite the names, the title fields receive the collapsible promotion text and the content
     * fields the always-visible title text (see addJSON).
     */
    private TextView                txtTitle_ais, txtTitle_dtac, txtTitle_true;
    private TextView                txtContent_ais, txtContent_dtac, txtContent_true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_about);

        Toolbar toolbar;
        toolbar = (Toolbar) findViewById(R.id.info_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow);
        findViewById(R.id.info_appBar).bringToFront();
        // Runs after setSupportActionBar so the base-class styling applies to the toolbar that is
        // actually installed.
        OpenVPNClientBase.apply(this , toolbar);

        TextView version = (TextView) findViewById(R.id.version_logo);
        version(version);

        // Read once here; later changes to the intent are not picked up.
        name = getIntent().getStringExtra("ovpn");

        MobileAds.initialize(this , "ca-app-pub-0000000000000000~0000000000");
        final AdView adView = (AdView) findViewById(R.id.adView_about);
        final AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // Requests a fresh banner after the user closes the ad's overlay, reusing the same
        // AdRequest.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adView.loadAd(adRequest);
            }
        });

        mInterstitialAd5 = new InterstitialAd(this);
        mInterstitialAd5.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        mInterstitialAd5.loadAd(new AdRequest.Builder().build());
        // Loaded once here and again after each close, so the next button press can normally show
        // a ready ad.
        reloadOnClose(mInterstitialAd5);

        mInterstitialAd6 = new InterstitialAd(this);
        mInterstitialAd6.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        mInterstitialAd6.loadAd(new AdRequest.Builder().build());
        reloadOnClose(mInterstitialAd6);

        // Loaded once and shared by all three section listeners; each click restarts the same
        // Animation instance.
        final Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        final Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

        View relativeLayout = findViewById(R.id.content_ais);
        txtContent_ais = (TextView) findViewById(R.id.content_text_ais);
        txtTitle_ais = (TextView) findViewById(R.id.title_text_ais);
        final ImageView imageView = (ImageView) findViewById(R.id.title_swift_ais);

        // Each promotion text starts hidden, so the first tap on a section always takes the show
        // branch.
        txtTitle_ais.setVisibility(View.GONE);

        // Toggles the section: a hidden text is shown with slideDown and the arrow points up; a
        // shown text is hidden with slideUp and the arrow points down. isShown also needs every
        // ancestor visible, which holds while this screen is on top.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This rotate is replaced by the animate(true) started in either branch, since a
                // view runs one animation at a time.
                imageView.startAnimation(animate(false));
                if (txtTitle_ais.isShown()) {
                    txtTitle_ais.setVisibility(View.GONE);
                    txtTitle_ais.startAnimation(slideUp);
                    imageView.setImageResource(R.drawable.ic_swift_bottom);
                    imageView.startAnimation(animate(true));
                } else {
                    txtTitle_ais.setVisibility(View.VISIBLE);
                    txtTitle_ais.startAnimation(slideDown);
                    imageView.setImageResource(R.drawable.ic_swift_top);
                    imageView.startAnimation(animate(true));
                }
            }
        });

        View relativeLayout2 = findViewById(R.id.content_dtac);
        txtContent_dtac = (TextView) findViewById(R.id.content_text_dtac);
        txtTitle_dtac = (TextView) findViewById(R.id.title_text_dtac);
        final ImageView imageView2 = (ImageView) findViewById(R.id.title_swift_dtac);

        txtTitle_dtac.setVisibility(View.GONE);

        relativeLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageView2.startAnimation(animate(false));
                if (txtTitle_dtac.isShown()) {
                    txtTitle_dtac.setVisibility(View.GONE);
                    txtTitle_dtac.startAnimation(slideUp);
                    imageView2.setImageResource(R.drawable.ic_swift_bottom);
                    imageView2.startAnimation(animate(true));
                } else {
                    txtTitle_dtac.setVisibility(View.VISIBLE);
                    txtTitle_dtac.startAnimation(slideDown);
                    imageView2.setImageResource(R.drawable.ic_swift_top);
                    imageView2.startAnimation(animate(true));
                }
            }
        });

        View relativeLayout3 = findViewById(R.id.content_true);
        txtContent_true = (TextView) findViewById(R.id.content_text_true);
        txtTitle_true = (TextView) findViewById(R.id.title_text_true);
        final ImageView imageView3 = (ImageView) findViewById(R.id.title_swift_true);

        txtTitle_true.setVisibility(View.GONE);

        relativeLayout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageView3.startAnimation(animate(false));
                if (txtTitle_true.isShown()) {
                    txtTitle_true.setVisibility(View.GONE);
                    txtTitle_true.startAnimation(slideUp);
                    imageView3.setImageResource(R.drawable.ic_swift_bottom);
                    imageView3.startAnimation(animate(true));
                } else {
                    txtTitle_true.setVisibility(View.VISIBLE);
                    txtTitle_true.startAnimation(slideDown);
                    imageView3.setImageResource(R.drawable.ic_swift_top);
                    imageView3.startAnimation(animate(true));
                }
            }
        });

        // Must run after the six section TextViews are found above, or setText would hit null
        // fields.
        addJSON();
    }

    /**
     * Expects a top-level object with "TH" and "EN" arrays, each entry holding SIM, TITLE and
     * PROMOTION strings.
     */
    private void addJSON(){
        try {
            JSONObject obj = new JSONObject(readString());
            JSONArray ary;
            // Any language other than Thai, including a missing translation, falls back to the
            // "EN" list.
            if (Locale.getDefault().getLanguage().contentEquals("th")) {
                ary = obj.getJSONArray("TH");
            } else {
                ary = obj.getJSONArray("EN");
            }
            for (int i = 0; i < ary.length(); i++) {
                JSONObject res = ary.getJSONObject(i);

                String sim = res.getString("SIM");
                String title = res.getString("TITLE");
                String promotion = res.getString("PROMOTION");

                // Matching uses substring tests in this order, so a SIM value containing two
                // keywords fills only the first section. Entries that match none are ignored, and
                // a later entry for the same section overwrites an earlier one.
                if (sim.contains("AIS")) {
                    txtContent_ais.setText(title);
                    txtTitle_ais.setText(promotion);
                } else if (sim.contains("DTAC")) {
                    txtContent_dtac.setText(title);
                    txtTitle_dtac.setText(promotion);
                } else if (sim.contains("TRUE")) {
                    txtContent_true.setText(title);
                    txtTitle_true.setText(promotion);
                }
            }
        } catch (Exception e) {
            Toast.makeText(OpenVPNAbout.this , "error" , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the raw promotion resource line by line with the platform default charset. Each line
     * is re-terminated with "\n", so the result always ends in a newline when the file is
     * non-empty.
     */
    private String readString() throws IOException {
        InputStream is = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            is = getResources().openRawResource(R.raw.promotion);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } finally {
            is.close();
        }
        return sb.toString();
    }

    /**
     * true loads rotate_up and false loads rotate_down; a linear interpolator makes the turn run
     * at constant speed.
     */
    private Animation animate(boolean flag) {
        Animation anim = AnimationUtils.loadAnimation(this, flag ? R.anim.rotate_up : R.anim.rotate_down);
        anim.setInterpolator(new LinearInterpolator());
        return anim;
    }

    /**
     * The parameter is final so the anonymous listener can capture it and reload that same ad
     * object on close.
     */
    private void reloadOnClose(final InterstitialAd mInterstitialAd) {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public void Support(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog dialog = builder.create();
        // The layout is inflated without a parent because the dialog supplies its own container
        // when setView attaches it.
        @SuppressLint("InflateParams") View dialogLayout = getLayoutInflater().inflate(R.layout.layout_support, null);
        dialog.setView(dialogLayout);
        // Must be called before show(), since window features cannot be changed once the dialog's
        // content is set up.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The image width is only known once the dialog is laid out, so sizing happens on show.
        // For example, a width of 600 and a bitmap of 400x300 give a height of 600*300/400 = 450.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ImageView dialogImage = (ImageView) dialog.findViewById(R.id.goProDialogImage);
                Bitmap   bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.support);
                float width = dialogImage.getWidth();
                // Keep the image's aspect ratio at the current width
                dialogImage.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width), Math.round(width * bitmap.getHeight() / bitmap.getWidth())));
            }
        });
        dialog.show();
    }

    /**
     * Bound from the layout; 7 is the request code onActivityResult checks for the picked file.
     */
    public void Import(View view) {
        import_file(7);
    }

    /**
     * Starts the payload screen first, then shows the interstitial over it if one has finished
     * loading; otherwise no ad appears for this press.
     */
    public void Payload(View view) {
        Intent intent = new Intent(this , OpenVPNPayload.class);
        intent.putExtra("PROF_NAME" , name);
        startActivity(intent);

        if (mInterstitialAd5.isLoaded()) {
            mInterstitialAd5.show();
        }
    }

    public void Proxy(View view) {
        Intent intent = new Intent(this, OpenVPNAddProxy.class);
        startActivity(intent);

        if (mInterstitialAd6.isLoaded()) {
            mInterstitialAd6.show();
        }
    }


    /**
     * Builds "label name/code (android-SDK)". If the package lookup fails, the name stays "" and
     * the code 0.
     */
    private void version(TextView textView) {
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        textView.setText(getString(R.string.version_bottom) + " " + versionName
                + "/" + versionCode + " (android-" + Build.VERSION.SDK + ")");
    }

    /**
     * With permission already held, it opens the picker using request code i. Otherwise it asks
     * for permission under code 8, and onRequestPermissionsResult then reopens the picker with
     * code 7.
     */
    private void import_file(int i) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*"); // intent type to filter application based on your requirement
            startActivityForResult(intent, i);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 8);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 7 is handled here; all other codes, including results meant for the base
        // class, go to super.
        switch (requestCode) {
            case 7:
                // A cancelled picker returns without RESULT_OK, so nothing is imported.
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    Intent intent = new Intent(this, OpenVPNService.class);
                    intent.setAction(OpenVPNService.ACTION_IMPORT_PROFILE_VIA_PATH);
                    // Sends the content URI string, not a file system path, under the ".PATH"
                    // extra the service's import action reads.
                    intent.putExtra(".PATH", uri.toString());
                    startService(intent);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty result array means the request was interrupted, so there is nothing to act on.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case 8:
                // Scans each returned permission; the picker opens only when storage read access
                // was granted, and a denial ends silently.
                for (int i = 0; i < grantResults.length; i++) {
                    if ((permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE))
                            && (grantResults[i] == PackageManager.PERMISSION_GRANTED)) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*"); // intent type to filter application based on your requirement
                        startActivityForResult(intent, 7);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the call still falls through to super so
        // other items keep their default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
