/*
 * Runs a timed pass over the installed apps. onCreate binds the views, then
 * killBackgroundProcesses starts a rotating graphic while animate steps through the list every 50
 * ms. For each non-system app other than this one, it asks ActivityManager to kill its background
 * processes and shows its icon, and after the last entry it switches to the finished state. A back
 * press shows an interstitial if one has loaded, otherwise it leaves at once; closing the ad or
 * leaving through it also exits via goBack.
 */
package com.belrivan.batterytemperaturewidget;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.List;

public class CoolDownActivity extends AppCompatActivity {


    /**
     * Index of the next package to handle; every posted step reads it and adds one.
     */
    int packageIndex=0;
    TextView appnameView;
    private InterstitialAd mInterstitialAd;
    private ImageView coolerGraphics;
    TextView totalProcessesText;
    private ImageView appIcons;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cool_down);
        setTitle("Cool Down");
        // This must run before killBackgroundProcesses, which uses the views it binds.
        setUIComponent();
        killBackgroundProcesses(appnameView);
        initAdmob();
        initStartapp();
        FirebaseAnalytics.getInstance(this);
    }



    public void initStartapp(){
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        StartAppAd.disableSplash();
    }


    public void initAdmob(){
// Initialize the Google Mobile Ads SDK
        MobileAds.initialize(CoolDownActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Only one interstitial is requested per screen; if it has not loaded when back is
        // pressed, no ad is shown.
        mInterstitialAd=new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                goBack();
            }

            @Override
            public void onAdClosed() {
                goBack();
            }
        });
    }


    public void setUIComponent() {

        totalProcessesText=findViewById(R.id.textView6);
        appIcons = findViewById(R.id.app_icons);
        coolerGraphics = findViewById(R.id.imageView);
        appnameView = findViewById(R.id.appname);

    }

    @Override
    public void onBackPressed(){
        // An ad that is still loading or failed to load is skipped, and the screen closes right
        // away.
        if(mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }else {
            goBack();
        }
    }

    /**
     * Calling super.onBackPressed skips this class's override, so closing through the ad does not
     * show the ad again.
     */
    public void goBack(){
        super.onBackPressed();
        StartAppAd.onBackPressed(this);
    }

    private void killBackgroundProcesses(TextView appnameView) {
        PackageManager pm = getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        ActivityManager mActivityManager = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
        String myPackage = getApplicationContext().getPackageName();
        appnameView.setText("Hibernating apps...");
        totalProcessesText.setText("Cooling down..");
        // animate only posts the first step and returns, so the rotation below starts while the
        // steps run.
        animate(packages, myPackage, mActivityManager,appnameView);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        animation.setFillAfter(true);
        coolerGraphics.startAnimation(animation);
    }

    /**
     * Each call posts a single step on a new Handler on the main thread, and that step calls
     * animate again for the next package. Steps therefore run one at a time, 50 ms apart; example:
     * 120 packages take about 6 seconds.
     */
    private void animate(final List<ApplicationInfo> packages,
                         final String myPackage,
                         final ActivityManager mActivityManager, final TextView appNameView) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Leaving the screen ends the walk.
                if (isFinishing()) return;
                ApplicationInfo packageInfo = packages.get(packageIndex);
                // Packages flagged FLAG_SYSTEM are passed over without any kill.
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    // system package: skip
                } else if (packageInfo.packageName.equals(myPackage)) {
                    // own package: skip
                } else {
                    mActivityManager.killBackgroundProcesses(packageInfo.packageName);
                    android.os.Process.killProcess(packageInfo.uid);
                    try {
                        // The icon lookup throws NameNotFoundException if the package was removed
                        // after the list was read; the step still advances.
                        appIcons.setImageDrawable(getPackageManager().getApplicationIcon(packageInfo.packageName));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                packageIndex++;
                // Example: with 3 packages, indexes 0, 1 and 2 are handled, then the index becomes
                // 3 and the finished state is shown.
                if (packageIndex < packages.size()) {
                    animate(packages, myPackage, mActivityManager, appNameView);
                }else{
                    appNameView.setText("Killed background running processes");
                    totalProcessesText.setText("Cooled down");
                    appIcons.setImageResource(R.drawable.done);
                    // clearAnimation is needed because setFillAfter would otherwise keep the
                    // graphic at its last rotated frame.
                    coolerGraphics.clearAnimation();
                    coolerGraphics.setImageResource(R.drawable.coolergraphicscompleted);
                }
            }
        }, 50);
    }



}
