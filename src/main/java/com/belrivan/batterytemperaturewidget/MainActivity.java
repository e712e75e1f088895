/*
 * Shows a live battery dashboard. Each ACTION_BATTERY_CHANGED broadcast reaches the inner
 * BatteryReceiver, which hands the intent to monitorAndUpdateBatteryDetails; that method fills the
 * text views, builds a notification line and speaks alerts through the one TextToSpeech engine
 * created in onCreate. The fields currentLevel, currentTemp and isCelc carry the latest reading
 * and the unit choice between the broadcast handler, the speech greeting, the unit toggle and the
 * info dialogs. Capacity is read by reflection on an internal PowerProfile class and falls back to
 * 0.0. The buttons and menu items open system settings screens, other activities or external
 * intents.
 */
package com.belrivan.batterytemperaturewidget;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {


   /**
    * View references are filled by setUIcomponent right after setContentView;
    * monitorAndUpdateBatteryDetails still null-checks most of them before writing.
    */
   TextView batteryStatusView;
   TextView chargingTextView;
   TextView tempTextView;
   TextView timeRemainingView;
   TextView saverView;
   TextView tempStatus;
   TextView protectionView;
   TextView capacityTextView;
   TextView voltageTextView;
   TextView batteryTypeTextView;
   Button coolDownView;
   Button batteryDrainView;
   TextToSpeech tts;
   /**
    * Last battery percentage (0-100), stored by monitorAndUpdateBatteryDetails and read by the
    * spoken greeting and showCapacity; it stays 0 until the first broadcast arrives.
    */
   int currentLevel=0;
   /**
    * Last temperature in tenths of a degree Celsius as BatteryManager reports it, e.g. 385 means
    * 38.5 °C; the unit toggle reformats it without waiting for a new broadcast.
    */
   int currentTemp=0;
   /**
    * True shows Celsius; the value is kept under the "Celcius" preference key so the choice
    * survives restarts.
    */
   Boolean isCelc=true;
   /**
    * Null until the first onResume; the null check there keeps it from being registered a second
    * time when the activity resumes again.
    */
   BatteryReceiver batteryReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be looked up after setContentView, otherwise findViewById finds nothing and
        // the listener setup in setUIcomponent fails.
        setUIcomponent();

        SharedPreferences prefs = getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE);
         // Read before the speech engine starts so that the greeting in onInit speaks in the
         // stored unit.
         isCelc =prefs.getBoolean("Celcius",true);
         // The engine initializes asynchronously; the greeting speaks whatever currentLevel and
         // currentTemp hold when onInit runs, which is 0 if no broadcast has arrived yet.
         setTTSEngine(prefs);

        FirebaseAnalytics.getInstance(this);
        AppRater.app_launched(getBaseContext(),this);
        AppSharer.app_launched(getBaseContext(),this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Registered once; it keeps listening until onDestroy unregisters it.
            if (batteryReceiver == null) {
                batteryReceiver = new BatteryReceiver();
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the
                // current battery state at once and the screen fills without waiting for a change.
                registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        }catch (Exception e){}

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // Pairs with the single registration made in onResume.
            unregisterReceiver(batteryReceiver);
            if (tts != null){
                // stop drops any queued utterances and shutdown releases the engine's resources.
                tts.stop();tts.shutdown();
            }
        }catch (Exception e){}

    }

    /**
     * The preferences are read once into final locals because the anonymous OnInitListener
     * captures them; speech settings changed later take effect only when a new engine is built.
     */
    public void setTTSEngine(final SharedPreferences prefs){
        final boolean speakBatteryDetailCheck=prefs.getBoolean("speakBatteryDetails",true);
        // Both bars default to 50, and onInit divides by 50, so the default gives the engine's
        // normal 1.0; for example 25 gives 0.5 and 100 gives 2.0.
        final int pitchBarVal=prefs.getInt("pitchBar",50);
        final int speedBarVal=prefs.getInt("speedBar",50);
        tts=new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status){
                // On ERROR nothing is configured or spoken; any other status goes on to set the
                // language, pitch and rate.
                if(status!=TextToSpeech.ERROR){
                    // A true "locale" preference forces US English; otherwise the device's first
                    // configured locale is used.
                    boolean isUS=prefs.getBoolean("locale",false);

                    if(isUS){
                        tts.setLanguage(Locale.US);}
                    else{
                        // getLocales exists only from API 24 (N); older releases read the single
                        // locale field instead.
                        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N){
                            tts.setLanguage(getBaseContext().getResources().getConfiguration().getLocales().get(0));
                        }else{
                            // below method will give you the default selected locale in your settings, US,UK or some other
                            tts.setLanguage(getBaseContext().getResources().getConfiguration().locale);
                        }
                    }
                    //normal level is 50 , lowering / upping with the scale of two
                    tts.setPitch((float)pitchBarVal/50);
                    //normal level is 50 , lowering / upping with the scale of two
                    tts.setSpeechRate((float)speedBarVal/50);
                    // QUEUE_ADD makes the greeting, temperature and runtime lines play one after
                    // another instead of replacing each other.
                    if(speakBatteryDetailCheck){
                        tts.speak("Welcome, Battery is "+String.valueOf(currentLevel)+" percent charged.", TextToSpeech.QUEUE_ADD, null);
                        if(isCelc){
                            // Divides tenths by 10: 385 is spoken as 38.5 Celsius, or 38.5 × 1.8 +
                            // 32 = 101.3 Fahrenheit in the other branch.
                            tts.speak( "Temperature is, "+String.format("%.1f",currentTemp/10.0)+", degrees Celcius.",TextToSpeech.QUEUE_ADD, null);
                        }else {
                            tts.speak("Temperature is, " + String.format("%.1f", (currentTemp / 10.0 * 1.8) + 32) + ", degrees Fahrenheit.", TextToSpeech.QUEUE_ADD, null);
                        }

                        // Example: capacity 3000 at 37% gives 1110, times 0.0075 is 8.325 hours;
                        // hours = 8, minutes = (int)499.5 % 60 = 19, seconds = 29970 % 60 = 30.
                        double batteryEstimate =  getBatteryCapacity() * (currentLevel / 100.0);
                         double hoursRemaining =  batteryEstimate   * 0.0075 ;
                        // Each part takes the whole-number total and then mod 60, so minutes and
                        // seconds always stay in 0-59.
                        int minutesRemaining = (int)(hoursRemaining * 60) % 60;
                        int secondsRemaining = (int)(hoursRemaining * 3600) % 60;
                        int hours = (int) hoursRemaining;
                        // Under one hour the shorter message without hours is spoken; when
                        // capacity is unavailable getBatteryCapacity returns 0.0, so this branch
                        // is taken with zero minutes and seconds.
                        if(hours == 0){
                            tts.speak("You have only, "+String.format("%s minutes and %s seconds",minutesRemaining, secondsRemaining)+" before shutdown.Please enable battery saver" , TextToSpeech.QUEUE_ADD, null);
                        }else{
                            tts.speak( "You battery will last, approximately, "+String.format("%s hours, %s minutes and %s seconds", hours, minutesRemaining, secondsRemaining),TextToSpeech.QUEUE_ADD, null);
                        }

                    }

                }}});

    }

    /**
     * Binds every view, writes placeholder text and attaches the click listeners; it must run
     * after setContentView.
     */
    public void setUIcomponent(){
        chargingTextView=findViewById(R.id.chargingTextView);
        tempTextView=findViewById(R.id.tempTextView);
        saverView= findViewById(R.id.saver);
        protectionView= findViewById(R.id.protection);
        tempStatus=findViewById(R.id.batterytemp_status);
        timeRemainingView=findViewById(R.id.time);
        capacityTextView=findViewById(R.id.capacityTextView);
        voltageTextView=findViewById(R.id.voltageTextView);
        batteryTypeTextView=findViewById(R.id.batteryTypeTextView);
        batteryStatusView=findViewById(R.id.batteryStatusView);
        coolDownView=findViewById(R.id.coolDown);
        batteryDrainView=findViewById(R.id.batteryDrain);
        setDefaultValues();
        setTempUnitChangeAction();
        setBatteryDrainAction();
        setCoolDownAction();
    }

    /**
     * Fixed sample text shown until monitorAndUpdateBatteryDetails overwrites it; the other views
     * keep whatever the layout gives them.
     */
    public void setDefaultValues(){
        chargingTextView.setText("AC Charging 75%");
        tempTextView.setText("39 °C");
        tempStatus.setText("Battery is cool");
        timeRemainingView.setText("01 hr:20 min:32 sec Left");
    }

    public void setBatteryDrainAction(){
        batteryDrainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // ACTION_POWER_USAGE_SUMMARY opens the system's battery usage screen; if no
                    // activity handles it, the catch shows a toast.
                    Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                    startActivity( intent );
                }catch (Exception e){
                    Toast.makeText(getBaseContext(),"Unable to fetch battery usage in your phone",Toast.LENGTH_LONG).show();

                }
            }
        });

    }
    public void setCoolDownAction(){
        coolDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getBaseContext(),CoolDownActivity.class);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    // makeCustomAnimation takes the enter animation first and the exit animation
                    // second; the options bundle is only built on API 16 (JELLY_BEAN) and later.
                    Bundle bundle= ActivityOptions.makeCustomAnimation(getBaseContext(),R.anim.anim1,R.anim.anim2).toBundle();
                    startActivity(intent, bundle);
                }else{
                    startActivity(intent);
                }
            }
        });
    }
    public void setTempUnitChangeAction(){
        tempTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shrink and grow animators are started back to back on the tapped view, and
                // the text is swapped between the two starts.
                AnimatorSet set = (AnimatorSet)AnimatorInflater.loadAnimator(MainActivity.this,
                        R.animator.shrink_to_middle);
                set.setTarget(view);
                set.start();
                SharedPreferences prefs = getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE);
                SharedPreferences.Editor editor= prefs.edit();
                // The flag is flipped before saving; commit writes synchronously, so the stored
                // value already matches by the time the view is redrawn.
                isCelc =!isCelc;
                editor.putBoolean("Celcius",isCelc);
                editor.commit();
                if(isCelc){
                    // Reformats from the stored currentTemp, e.g. 385 becomes "38.5 °C", or "101.3
                    // °F" in the other branch.
                    tempTextView.setText( String.format("%.1f", currentTemp/10.0)+" °C");
                }else {
                    tempTextView.setText(String.format("%.1f", (currentTemp / 10.0 * 1.8) + 32) + " °F");
                }

                set = (AnimatorSet)AnimatorInflater.loadAnimator(MainActivity.this,
                        R.animator.grow_from_middle);
                set.setTarget(view);
                set.start();
            }
        });
    }

    /**
     * Reads every battery extra with a default for when it is missing and updates views,
     * notification and alerts only when the battery is reported present.
     */
    public void monitorAndUpdateBatteryDetails(Intent batteryIntent){
        boolean present = batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        String technology = batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int health = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int voltageInMillivolts=batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        int temperature =batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        if(present){
            // Scales the level to a percentage, e.g. level 45 on scale 50 gives 90; a missing
            // level (-1) or a scale of 0 or less yields 0 instead of a division by zero.
            final int percentage = (level >= 0 && scale > 0) ? (level * 100) / scale : 0;

            //Add text if plugged in.
            String text = getPlugTypeString(plugged) + " " + getStatusString(status) + " <b>" + percentage + "%</b>";
            // Stored so that the speech greeting and showCapacity can use the latest value.
            currentLevel=percentage;
            if(timeRemainingView != null){
                // Same runtime formula as the spoken estimate, shown as e.g. "8 h 19 m 30 s left".
                double batteryEstimate =  getBatteryCapacity() * (percentage / 100.0);
                double hoursRemaining =  batteryEstimate  * 0.0075 ;
                int minutesRemaining = (int)(hoursRemaining * 60) % 60;
                int secondsRemaining = (int)(hoursRemaining * 3600) % 60;
                int hours=(int) hoursRemaining;

                timeRemainingView.setText(
                        String.format( "%s h %s m %s s", hours, minutesRemaining, secondsRemaining ) +" left");

            }
            if(batteryStatusView != null){
                batteryStatusView.setText(""+getHealthString(health));
            }

            if(chargingTextView != null){
                // fromHtml renders the <b> tag around the percentage; an unknown plug type gives
                // an empty prefix, so the text then starts with a space.
                chargingTextView.setText( Html.fromHtml(text  ));
            }

            // Kept in raw tenths so that the unit toggle can reformat it later without a new
            // broadcast.
            currentTemp=temperature;
            if(tempTextView != null){
                if(isCelc){
                    tempTextView.setText( String.format("%.1f", temperature/10.0)+" °C");
                }else {
                    tempTextView.setText(String.format("%.1f", (32+(temperature / 10.0 * 1.8))) + " °F");
                }
            }
            // The notification reuses the text already shown, so it carries the unit the user
            // selected.
            updateNotification(getBaseContext(),tempTextView.getText().toString(),percentage,voltageInMillivolts);
//Set battery cacpacity
            if(capacityTextView != null){
                double batteryCapacity = getBatteryCapacity();
                // 0.0 means the reflection lookup failed, which is shown as "No data".
                if( batteryCapacity > 0 ){
                    // Remaining charge is capacity times the percentage, e.g. 4000 at 90% shows
                    // "3600 mah".
                    double capacity = batteryCapacity * (percentage / 100.0);
                    capacityTextView.setText( String.format( "%.0f",capacity) + " mah");
                }else{
                    capacityTextView.setText("No data");
                }
            }
             ///voltage Set
            if(voltageTextView != null){
                voltageTextView.setText(voltageInMillivolts+" mV");
            }
            //set battery type
            if(batteryTypeTextView != null){
                batteryTypeTextView.setText(" "+technology);
            }
             //full battery alert
            if ((percentage == 100 || (percentage > 98))&&tts!=null){
                if(isCharging(status)){
                    tts.speak("Battery is full.Please disconnect charger.",TextToSpeech.QUEUE_FLUSH,null);}

            }
            //High temperature alert
            if (temperature/10 >39){
                if(tts!=null){
                    if(isCharging(status)){
                        tts.speak("High battery temperature.Please disconnect charger",TextToSpeech.QUEUE_FLUSH,null);
                    }else{
                        tts.speak("High battery temperature",TextToSpeech.QUEUE_FLUSH,null);}
                    tempStatus.setText("battery is hot");}


            }else if (temperature/10 >33){
               tempStatus.setText("battery is ok");
            }else if (temperature/10 <=33){
                tempStatus.setText("battery is cool");
            }
            // voltage alert
            if (voltageInMillivolts>4600){
                if (tts!=null){
                    if(isCharging(status)){
                        tts.speak("High voltage.Please disconect charger",TextToSpeech.QUEUE_FLUSH,null);
                    }else{
                        tts.speak("High voltage",TextToSpeech.QUEUE_FLUSH,null);}
                }
            }
        }else{
           // With no battery present only the toast appears; no field or view is updated.
           Toast.makeText(getBaseContext(),"Unable to get battery details" ,Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds a line such as "90% | 4200 mV | Temp: 38.5 °C" and passes it to AppNotification
     * together with the temperature text.
     */
    public void updateNotification(Context context, String temperature, int percentage, int voltage){
        //Create notification
       String message = percentage+"% | "+voltage+" mV | Temp: "+temperature;
        AppNotification.sendNotification(context,temperature,message);

    }

    /**
     * Builds the internal PowerProfile by reflection with this context and calls
     * getAveragePower("battery.capacity"). A failure in either step is caught; if construction
     * fails, invoking the instance method on null throws, so the result is 0.0 either way. Callers
     * treat the value as mAh and 0 as unavailable.
     */
    public Double getBatteryCapacity(){
        Object mPowerProfile = null;
        try {
            mPowerProfile = Class.forName( "com.android.internal.os.PowerProfile" )
                    .getConstructor( Context.class )
                    .newInstance( this);
        } catch (Exception e) {
        }
        try {
            return (Double)Class
                    .forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", java.lang.String.class)
                    .invoke(mPowerProfile, "battery.capacity" );

        } catch (Exception ignored) {

        }

        return 0.0;
    }
    public void showCapacity(View view) {
        Double cap =getBatteryCapacity();
                            if( cap > 0 ){
                                // Example: capacity 4000 with currentLevel 90 reports "Remaining
                                // 3600 mah out of 4000 mah."
                                double capacity = cap * (currentLevel / 100.0);
                                ShowInfo.showInfo(MainActivity.this,"Remaining "+String.format( "%.0f",capacity)+" mah out of "+String.format( "%.0f", cap)+" mah. "+"Today 6000 mah battery is considered as powerful","Battery capacity");
                            }
                            else{
                                ShowInfo.showInfo(MainActivity.this,"Unable to get battery capacity","Battery Capacity");
                            }
    }

    public void showVoltage(View view){
        // Reads the view's text, so it reflects the last broadcast rather than a fresh reading.
        ShowInfo.showInfo(MainActivity.this,"Current voltage is "+voltageTextView.getText()+".\nDangerous if crosses 5000 mV" , "Battery Voltage");
    }
    public void showTechnology(View view){
    // The technology view's text begins with a space added in monitorAndUpdateBatteryDetails,
    // which separates it from "is".
    ShowInfo.showInfo(MainActivity.this,"Your battery technology is"+batteryTypeTextView.getText()+"\nTap this URL to know more about battery technologies https://goo.gl/UGv3jV ","Battery Technology");
    }
    public void showCondition(View view){
        ShowInfo.showInfo(MainActivity.this,"Your battery condition is "+batteryStatusView.getText()+".\nIf condition is over heat,dead,over voltage or failure, get it repaired." ,"Battery Condition");
    }
    public void openProtection(View view){
        SharedPreferences prefs = getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE);
        // Defaults to true, so the demo opens until something stores false under "show_demo";
        // nothing in this class writes that key.
        Boolean showDemo = prefs.getBoolean("show_demo", true);
        if(showDemo){
            Intent intent = new Intent(this, DemoProtectionActivity.class);
            startActivity(intent);
            return ;
        }

        Intent intent=new Intent(getBaseContext(),ProtectActivity.class);
        // CLEAR_TASK with NEW_TASK clears the current task, including this activity, and starts
        // ProtectActivity as the root of a fresh one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                Bundle bundle= ActivityOptions.makeCustomAnimation(getBaseContext(),R.anim.anim1,R.anim.anim2).toBundle();
                startActivity(intent, bundle);
            }else{
                startActivity(intent); }
    }


    public void openSaver(View view){
         try{
            // Devices without the battery saver settings screen end in the catch.
            Intent intent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
            startActivity( intent );
        }catch (Exception e){
             Toast.makeText(getBaseContext(),"Unable to open battery saver in your phone",Toast.LENGTH_LONG).show();

        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items come from R.menu.menu; the default branch also returns true, so unmatched items
        // are reported as handled.
        switch (item.getItemId()) {
            case R.id.privacyPolicy:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appmaker.example/battery-cooler-privacy-policy/"));
                startActivity(intent);
                return true;
            case R.id.reportIssue:
                try{
                    Toast.makeText(getBaseContext(),"Choose gmail to report issue",Toast.LENGTH_SHORT).show();
                    String subject = "I have issue with battery cooler app";
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setData(Uri.parse("mailto:")); // Only email apps handle this.

                    emailIntent.setType("text/plain");
                    String[] to=new String[1];
                    to[0]="support@appmaker.example";
                    emailIntent.putExtra(Intent.EXTRA_EMAIL,to);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    // The chooser lets the user pick the sending app each time instead of a
                    // remembered default.
                    startActivity(Intent.createChooser(emailIntent, "Choose Gmail"));
                }catch (Exception e){
                    Toast.makeText(getBaseContext(),"Unable to report issue.Please send mail to support@appmaker.example",Toast.LENGTH_LONG).show();

                }

                return true;
            case R.id.info:
                Intent infoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.appmaker.example"));
                startActivity(infoIntent);

                return true;
            case R.id.settings:
                Intent intentSetting=new Intent(getBaseContext(),SettingsActivity.class);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    Bundle bundle= ActivityOptions.makeCustomAnimation(getBaseContext(),R.anim.anim1,R.anim.anim2).toBundle();
                    startActivity(intentSetting, bundle);
                }else{
                    startActivity(intentSetting);}
                return true;
            case R.id.rate:
                Toast.makeText(getBaseContext(),"Thank you! please consider 5 stars to support us!",Toast.LENGTH_SHORT).show();
                // Tries the market: scheme first; if no app handles it, the catch opens the
                // store's web page instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                return true;
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out this battery app for battery protection with advanced proactive voice alert " +
                        ". Free on Google Play:  " +
                        "https://play.google.com/store/apps/details?id="+getPackageName());
                sendIntent.setType("text/plain");
                // Sent without a chooser, so the system picks or asks for the target app.
                startActivity(sendIntent);
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu,menu);
        return true;
    }

    /**
     * Maps five health constants to labels; every other value, such as COLD or UNKNOWN, stays
     * "Unknown".
     */
    private String getHealthString(int health){
        String healthString = "Unknown";
        switch( health ){
            case( BatteryManager.BATTERY_HEALTH_DEAD ):
                healthString = "Dead";
                break;
            case( BatteryManager.BATTERY_HEALTH_GOOD ):
                healthString = "Good";
                break;
            case( BatteryManager.BATTERY_HEALTH_OVERHEAT ):
                healthString = "Over Heat";
                break;
            case( BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE ):
                healthString = "Over Voltage";
                break;
            case( BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE ):
                healthString = "Failure";
                break;
        }

        return healthString;
    }



    /**
     * DISCHARGING and NOT_CHARGING both map to "Not Charging"; values not listed, such as UNKNOWN,
     * stay "Unknown".
     */
    private String getStatusString(int status){
        String statusString = "Unknown";
        switch( status ){
            case( BatteryManager.BATTERY_STATUS_CHARGING ):
                statusString = "Charging";
                break;
            case( BatteryManager.BATTERY_STATUS_DISCHARGING ):
                statusString = "Not Charging";
                break;
            case( BatteryManager.BATTERY_STATUS_FULL ):
                statusString = "Full";
                break;
            case( BatteryManager.BATTERY_STATUS_NOT_CHARGING ):
                statusString = "Not Charging";
                break;
        }

        return statusString;
    }

    /**
     * Returns true only for BATTERY_STATUS_CHARGING; FULL and every other status count as not
     * charging, which gates the spoken charger warnings.
     */
    private boolean isCharging(int status) {
        String statusString = "";
        switch (status) {
            case (BatteryManager.BATTERY_STATUS_CHARGING):
                statusString = "Charging";
                break;

        }
        return statusString.equals("Charging");
    }

    /**
     * Only AC and USB have labels; any other value, including 0 for unplugged, gives an empty
     * string.
     */
    private String getPlugTypeString(int plugType){
        String plugTypeString = "";
        switch( plugType ){
            case( BatteryManager.BATTERY_PLUGGED_AC ):
                plugTypeString = "AC";
                break;
            case( BatteryManager.BATTERY_PLUGGED_USB ):
                plugTypeString = "USB";
                break;
        }

        return plugTypeString;
    }





    /**
     * A non-static inner class, so it can call the activity's update method directly; registered
     * without a handler, it runs on the main thread and may touch views.
     */
    class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent intent){
            monitorAndUpdateBatteryDetails(intent);
        }
    }
}
