/*
 * Shows live battery level, temperature, voltage and charging details while the screen is open,
 * and speaks warnings through TextToSpeech. onCreate binds the views, loads a banner ad, reads the
 * unit preference and starts the speech engine, which announces level and temperature once it is
 * ready. The first onResume registers a receiver for ACTION_BATTERY_CHANGED and starts a graph
 * sampler that runs every 30 seconds. Each broadcast passes through monitorBatteryStatus, which
 * rewrites the views and sets the currentLevel and currentTemp fields that the sampler and the
 * speech callback read. When the screen was opened with the "From_reciever" flag and charging
 * stops, that method ends the session: it stops the sampler, unregisters the receiver, shuts
 * speech down and switches the labels to a summary.
 */
package com.belrivan.batterytemperaturewidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProtectActivity extends AppCompatActivity {


    AdView mAdView;
    TextToSpeech tts;
    ImageView closeView;

    TextView chargingTextView, tempTextView, voltageTextView, batteryProtection, protecting,chargingDetails;
    Chronometer simpleChronometer;
    /**
     * Level in percent from the first broadcast; 0 means not yet set, so a first reading of 0% is
     * replaced by the next reading.
     */
    int firstBatteryLevel;
    /**
     * Formatted clock time of the first charging broadcast; null until one arrives.
     */
    String chargingStarted;
    private BatteryReceiver batteryReceiver;
    RunningGraphView graph;

    int currentLevel=0;
    /**
     * Raw EXTRA_TEMPERATURE value in tenths of a degree Celsius, e.g. 385 for 38.5°C; both display
     * and speech divide it by 10.
     */
    int currentTemp=0;

    Boolean isCelc=true;
    /**
     * When true, a broadcast that is neither charging nor full ends the session, and the headline
     * reads "Power Connected".
     */
    boolean isFromReciver=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_protect);



        // The flag must be read before setUIComponent, because setDefaultValues chooses the
        // headline from it.
        Bundle extras = getIntent().getExtras();
        if (extras != null && getIntent().hasExtra("From_reciever"))
            isFromReciver = extras.getBoolean("From_reciever");

        setUIComponent();
        // Runs after setUIComponent because it needs mAdView to be bound.
        initAdmob();

        SharedPreferences prefs = getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE);
        isCelc = prefs.getBoolean("Celcius", true);


        // The speech callback fires later and reads isCelc, currentLevel and currentTemp at that
        // time, not now.
        setTTSEngine(prefs);




        FirebaseAnalytics.getInstance(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        try{

            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
            // battery state right away. The first graph sample follows 30 seconds later. Both
            // start on the first resume only and run until the session ends or onDestroy.
            if (batteryReceiver == null) {
                batteryReceiver = new BatteryReceiver();
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                ProtectActivity.this.registerReceiver(batteryReceiver, ifilter);
                updateGraph();
            }
        }catch(Exception ex){}
        graph.refreshView();

    }





    /**
     * Starts Mobile Ads initialization with an empty callback and loads a default request into the
     * banner right away, without waiting for initialization to finish.
     */
    public void initAdmob() {

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();



            // Start loading the ad.
            mAdView.loadAd(adRequest);


    }


    /**
     * Looks up every view field; setDefaultValues runs last because it writes to several of them.
     * The close button calls finish(), so cleanup happens in onDestroy.
     */
    public void setUIComponent(){
        chargingTextView=findViewById(R.id.chargingTextView);
        tempTextView=findViewById(R.id.tempTextView);
        chargingDetails=findViewById(R.id.chargingDetails);
        voltageTextView=findViewById(R.id.voltageTextView);
        batteryProtection=findViewById(R.id.textView5);
        protecting=findViewById(R.id.textView4);
        simpleChronometer= findViewById(R.id.chronometer2);
        mAdView=findViewById(R.id.adView);
        graph = findViewById(R.id.graph);
        closeView=findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setDefaultValues();

    }


    /**
     * Kept as fields so that onDestroy and the session-end branch can cancel the pending sample.
     */
    Runnable graphUpdater;
    Handler graphHandler;

    // Samples the battery level into the graph every 30 seconds
    public void updateGraph(){
        // Each run adds the latest level and calls this method again, which builds a new Handler
        // and Runnable and posts them 30 s later. At most one sample is pending, and the fields
        // always point to it.
        graphHandler=new Handler();
        graphUpdater = new Runnable() {
            @Override public void run() {
                graph.addYValue(currentLevel);
                updateGraph();
            }
        };
        graphHandler.postDelayed(graphUpdater,30*1000);
    }





    /**
     * Sets the first texts, which the first battery broadcast overwrites (the sticky broadcast
     * arrives when onResume registers).
     */
    public void setDefaultValues(){



        if(isFromReciver){
            batteryProtection.setText("Power Connected");
        }else batteryProtection.setText("On Demand Protection");
        chargingTextView.setText("AC Charging 75%");
        tempTextView.setText("39\u00b0C");


        // Counts time from the view's base until the session end stops it.
        simpleChronometer.start();


        // Makes "protecting" blink: the alpha fades 0→1 over 500 ms, reverses and repeats forever,
        // starting after 200 ms; the animation is cleared at session end.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500); //You can manage the time of the blink with this parameter
        anim.setStartOffset(200);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        protecting.startAnimation(anim);



    }


    /**
     * The preferences are read once and captured for the callback. Pitch and rate are slider
     * values divided by 50, so the default 50 gives normal speed 1.0, 75 gives 1.5 and 25 gives
     * 0.5.
     */
    public void setTTSEngine(SharedPreferences prefs){
        final boolean speakBatteryDetailCheck=prefs.getBoolean("speakBatteryDetails",true);
        final int pitchBarVal=prefs.getInt("pitchBar",50);
        final int  speedBarVal=prefs.getInt("speedBar",50);

        tts= new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                // Any status other than ERROR goes on to set up the engine.
                if (status != TextToSpeech.ERROR) {
                    SharedPreferences prefs = getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE);
                    boolean islocaleEnglish=prefs.getBoolean("locale",false);

                    // If the "locale" preference is set, US English is forced; otherwise the
                    // device's primary locale is used, read on N and later from getLocales() and
                    // before that from the locale field.
                    if(islocaleEnglish) {
                        tts.setLanguage(Locale.US);
                    }else{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tts.setLanguage(getBaseContext().getResources().getConfiguration().getLocales().get(0));
                        } else {
                            tts.setLanguage(getBaseContext().getResources().getConfiguration().locale);
                        }
                    }

                    tts.setPitch(pitchBarVal/50.0f);
                    tts.setSpeechRate(speedBarVal/50.0f);

                    if(speakBatteryDetailCheck){
                        // QUEUE_ADD plays these sentences in order. They use the level and
                        // temperature at init time, which are still 0 if no broadcast has come
                        // yet.
                        tts.speak( "Battery protection is ON."+" Battery is "+String.valueOf(currentLevel)+" percent charged.", TextToSpeech.QUEUE_ADD, null);
                        if(isCelc) {
                            tts.speak("Temperature is " + String.format("%.1f", currentTemp / 10.0) + " degrees Celcius.", TextToSpeech.QUEUE_ADD, null);
                        }else{
                            // Example: raw 385 gives 38.5 × 1.8 + 32 = 101.3°F.
                            double fTemp=(currentTemp/10.0)*1.8+32.0;
                            tts.speak("Temperature is " + String.format("%.1f", fTemp) + " degrees Fahrenheit.", TextToSpeech.QUEUE_ADD, null);
                        }
                    }
                }
            }
        });



    }






    /**
     * An inner class, so onReceive can call the activity's method on the main thread with its
     * fields.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            monitorBatteryStatus(intent);
        }
    }

    public void monitorBatteryStatus(Intent intent) {

        boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

        if(present) {
            // Session end is reached only when the screen came from the receiver flag and the
            // status is neither CHARGING nor FULL. The receiver unregisters itself from inside its
            // own onReceive, and the rest of this method then shows the final reading as the
            // summary.
            if(!isCharging(status) && isFromReciver){
                try{
                    graphHandler.removeCallbacks(graphUpdater);
                    graph.refreshView();
                    unregisterReceiver( batteryReceiver );
                }catch (Exception ex){}




                if(tts!=null) {
                    tts.stop();
                    tts.shutdown();
                }

                if(batteryProtection!=null)
                    batteryProtection.setText("Power Disconnected");

                if(protecting!=null){
                    protecting.setText("Session Summary");
                    protecting.setAlpha(0.8f);
                    protecting.clearAnimation();


                }


                if(simpleChronometer!=null)
                    simpleChronometer.stop();

            }
            int level = 0;
            // A missing level (-1) or a scale of 0 leaves 0%. Integer division truncates: raw 2 of
            // scale 3 gives 66.
            if (rawlevel >= 0 && scale > 0) {
                level = (rawlevel * 100) / scale;
            }
            currentLevel=level;
            String level_percent=String.valueOf(level)+"%";

            if(firstBatteryLevel==0)firstBatteryLevel=level;

            if(isCharging(status)){

                // The time of the first charging broadcast is kept for the session.
                if(chargingStarted==null) chargingStarted = new SimpleDateFormat("h:mm:ss a").format(new Date());
                // Example text: "Charging session -   40 - 62%", from the first and latest levels.
                chargingDetails.setText("Charging started on "+chargingStarted+"\n\n"+"Charging session -   "+firstBatteryLevel+" - "+currentLevel+"%\n\n");

              // Never null, since getBatteryCapacity boxes a primitive; 0 skips the mAh line.
              Double mAh =   getBatteryCapacity();

                double mahFilled=0;
              if(mAh>0){
                  // Example: 4000 mAh with levels 40 to 62 gives 4000 × 0.22 = 880 mAh. The value
                  // is negative if the level has fallen.
                  mahFilled=mAh*((currentLevel-firstBatteryLevel)/100.0);
                 chargingDetails.setText(chargingDetails.getText().toString()+String.format("%.0f",mahFilled)+" mah filled with this session");
              }


            }else if(!isCharging(status) && !isFromReciver){
                chargingDetails.setText("Not Charging..");

            }

            if(chargingTextView!=null)
                chargingTextView.setText(level_percent);

            currentTemp=temperature;

            if(tempTextView!=null){
                if(isCelc){
                    // Example: raw 385 shows "38.5°C", or "101.3°F" in the other branch.
                    tempTextView.setText(String.format("%.1f", temperature/10.0)+"\u00b0C");
                }else{
                    tempTextView.setText(String.format("%.1f", (temperature/10.0)*(1.80)+32.00)+"\u00B0F");
                }

            }

            if(voltageTextView!=null)
                voltageTextView.setText(String.valueOf(voltage)+" mV");




            // Fires at 99 or 100 on every charging or full broadcast. QUEUE_FLUSH drops any queued
            // speech, so when several warnings below also apply, the last one called is the one
            // heard.
            if((level==100 || level>98) && tts!=null  && isCharging(status))
                tts.speak("Battery is full.Please disconnect charger.", TextToSpeech.QUEUE_FLUSH, null);

            // Integer division keeps whole degrees, so the warning needs a raw value of 400
            // (40.0°C) or more; 399 does not trigger it.
            if(temperature/10>39 && tts!=null ){
                if(isCharging(status))
                    tts.speak("High battery temperature.Please disconnect charger", TextToSpeech.QUEUE_FLUSH, null);
                else
                    tts.speak("High battery temperature", TextToSpeech.QUEUE_FLUSH, null);
            }

            // EXTRA_VOLTAGE is in millivolts, so this means above 4.6 V.
            if(voltage>4600 && tts!=null ){
                if(isCharging(status))
                    tts.speak("High voltage.Please disconnect charger", TextToSpeech.QUEUE_FLUSH, null);
                else
                    tts.speak("High voltage", TextToSpeech.QUEUE_FLUSH, null);
            }
        }
        else
            Toast.makeText(getBaseContext(),
                    "Unable to get battery details",
                    Toast.LENGTH_LONG).show();
    }

    /**
     * Stops speech when leaving by Back; onDestroy runs the same shutdown again, and any exception
     * is ignored.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try{
            if(tts!=null) {
                tts.stop();
                tts.shutdown();
            }
        }catch(Exception ex){}

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The three steps share one try. After a session end the receiver is already unregistered,
        // so unregisterReceiver throws and skips the speech lines, which that path has already
        // shut down.
        try{
            graphHandler.removeCallbacks(graphUpdater);
            unregisterReceiver( batteryReceiver );
            if(tts!=null) {
                tts.stop();
                tts.shutdown();
            }
        }catch(Exception ex){}
    }

    // Reads the design capacity (mAh) through the hidden PowerProfile class; 0 if unavailable
    public Double getBatteryCapacity() {

       Object mPowerProfile = null ;
        double batteryCapacity = 0.0;

        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile" ;

        try {

            // Builds the PowerProfile through reflection with this activity as the Context; on
            // failure mPowerProfile stays null.
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class)
                    .newInstance(this) ;

        } catch (Exception e) {}

        try {
            // Calls getAveragePower("battery.capacity"). With a null instance or a missing method
            // the call throws and capacity stays 0.0.
            batteryCapacity = (Double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower" , java.lang.String.class)
                    .invoke(mPowerProfile, "battery.capacity") ;
        } catch (Exception e) {}

        return  batteryCapacity;

    }






    /**
     * FULL counts as charging, so a plugged-in full battery does not end the session.
     */
    private static boolean isCharging(int batteryStatus) {
        return batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING
                || batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
    }



    /**
     * Only AC and USB are named; any other plug type, or -1, returns an empty string.
     */
    private String getPlugTypeString(int plugType) {
        String plugTypeString = "";

        switch (plugType) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugTypeString = "AC";
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugTypeString = "USB";
                break;
        }

        return plugTypeString;
    }

    /**
     * Statuses outside the four listed cases, including UNKNOWN, return "Unknown".
     */
    private String getStatusString(int status) {
        String statusString = "Unknown";

        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                statusString = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                statusString = "Discharging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                statusString = "Full";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                statusString = "Not Charging";
                break;
        }

        return statusString;
    }

    /**
     * Health values not listed, such as COLD or UNKNOWN, return "Unknown".
     */
    private String getHealthString(int health) {
        String healthString = "Unknown";

        switch (health) {
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthString = "Dead";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthString = "Good";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthString = "Over Heat";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthString = "Over Voltage";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthString = "Failure";
                break;
        }
        return healthString;
    }



}
