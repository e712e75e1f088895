/*
 * Loads saved choices from the private "BC_BELRIVAN" preferences into the controls. It then
 * attaches listeners that write each change straight back with commit(). One TextToSpeech instance
 * is created in setTTSEngine during setDefaultValues. The pitch, speed and accent listeners share
 * it, retune it and speak a sample line so the user hears the effect. onCreate must find the views
 * first and restore values before any listener exists, and onDestroy releases the engine.
 */
package com.belrivan.batterytemperaturewidget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Locale;

/**
 * Screen that edits the "BC_BELRIVAN" preferences and previews text-to-speech pitch and speed.
 */
public class SettingsActivity extends AppCompatActivity {

    CheckBox openProtectionCheckbox;
    Switch speakBatteryDetails;
    CheckBox notificationCheckbox;
    Button displaySettings;
    ToggleButton localeView;

    SeekBar pitchBar;
    SeekBar speedBar;
    /**
     * Shared engine; null until setTTSEngine runs, and ready for setLanguage or speak only after
     * its asynchronous onInit reports success.
     */
    TextToSpeech tts;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Settings");
        // Views must be looked up before setDefaultValues touches them. Values are restored before
        // any listener is attached, so the restoring setChecked and setProgress calls neither
        // write the preferences back nor trigger a spoken preview.
        setUIComponent();
        setDefaultValues();
        capturePitchChange();
        captureSpeedChange();
        captureLocaleChange();
        setOpenProtectionCheckboxChange();
        setSpeakBatteryDetailsChange();
        batteryDisplaySettingsAction();
        captureNotificationChange();


        FirebaseAnalytics.getInstance(this);

    }


    public void captureNotificationChange()
    {
        // Stores whether the temperature notification should be shown; commit() finishes the write
        // before the listener returns.
        notificationCheckbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("showTempNotification", isChecked);
                editor.commit();

            }
        });
    }

    public void captureLocaleChange()
    {
        localeView.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Checked forces a US English voice; unchecked follows the device's primary
                // locale, the same rule setTTSEngine applies at start.
                editor.putBoolean("locale", isChecked);
                editor.commit();
                if (isChecked) {

                    tts.setLanguage(Locale.US);
                } else {
                    // Android 7.0 (N) and later keep a ranked locale list whose first entry is the
                    // primary one; older releases expose a single locale field.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tts.setLanguage(getBaseContext().getResources().getConfiguration().getLocales().get(0));
                    } else {
                        tts.setLanguage(getBaseContext().getResources().getConfiguration().locale);
                    }

                }
            }
        });


    }

    public void setOpenProtectionCheckboxChange() {
        openProtectionCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("openProtectionCheck", isChecked);
                editor.commit();
                // Only turning the option off shows a hint, pointing to the notification as the
                // other way to open protection.
                if (!isChecked)
                    Toast.makeText(getBaseContext(), "You still can open protection through notification", Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setSpeakBatteryDetailsChange() {
        speakBatteryDetails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences sharedPreferences = getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("speakBatteryDetails", isChecked);
                editor.commit();
            }
        });
    }

    public void captureSpeedChange() {
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Runs on every step, whether dragged or set in code, because fromUser is ignored, so
            // each step saves the value and replays the sample. QUEUE_FLUSH drops any sample still
            // playing, so only the latest setting is heard; for example, progress 75 gives rate
            // 1.5.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // a progress of 50 is the normal speech rate 1.0
                tts.setSpeechRate(progress / 50F);
                SharedPreferences sharedPreferences = getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("speedBar", progress);
                editor.commit();
                tts.speak("This is how I will speak", TextToSpeech.QUEUE_FLUSH, null);

            }
        });
    }

    public void capturePitchChange() {

        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Mirrors the speed handler for pitch, e.g. progress 25 gives pitch 0.5; the value is
            // saved under "pitchBar", which setDefaultValues reads with a default of 50.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // a progress of 50 is the normal pitch 1.0
                tts.setPitch(progress / 50F);

                SharedPreferences sharedPreferences = getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("pitchBar", progress);
                editor.commit();
                tts.speak("This is how I will speak", TextToSpeech.QUEUE_FLUSH, null);

            }

        });

    }

    public void batteryDisplaySettingsAction() {
        displaySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If starting the system display settings throws, for example when no app handles
                // that action, a toast is shown instead.
                try {
                    startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
                } catch (Exception e) {
                    Toast.makeText(getBaseContext(), "Unable to featch display settings in your phone", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The constructor returns at once and onInit runs later, so the language, pitch and speed are
     * applied there. Reading pitchBar and speedBar at that moment picks up the progress that
     * setDefaultValues has already restored. setLocale true selects US English, false the device's
     * primary locale.
     */
    public void setTTSEngine(final Boolean setLocale)
    {
        tts = new TextToSpeech(getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // Any status other than ERROR counts as ready; on ERROR the engine keeps
                        // its default language, pitch and rate.
                        if (status != TextToSpeech.ERROR) {
                            if(setLocale)
                                tts.setLanguage(Locale.US);
                            else
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                tts.setLanguage(getBaseContext().getResources().getConfiguration().getLocales().get(0));
                            } else {
                                tts.setLanguage(getBaseContext().getResources().getConfiguration().locale);
                            }
                            tts.setPitch(pitchBar.getProgress()/50f);
                            tts.setSpeechRate(speedBar.getProgress()/50f);
                        }
                    }
                });
    }
    public void setUIComponent() {

        openProtectionCheckbox = findViewById(R.id.open_protection_check);
        pitchBar=findViewById(R.id.pitchBar);
        speedBar=findViewById(R.id.speedBar);
        notificationCheckbox=findViewById(R.id.notification);
        speakBatteryDetails = findViewById(R.id.speak_battery_details);
        displaySettings = findViewById(R.id.displaySettings);
        localeView=findViewById(R.id.toggleButton);
    }

    /**
     * Each key falls back to a default when absent: the three options on, pitch and speed at 50
     * (1.0), and the US accent off.
     */
    public void setDefaultValues() {
        SharedPreferences sharedPreferences = getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE);
        Boolean openProtectionCheckValue = sharedPreferences.getBoolean("openProtectionCheck", true);
        Boolean speakBatteryDetailsValue = sharedPreferences.getBoolean("speakBatteryDetails", true);
        int pitchBarValue=sharedPreferences.getInt("pitchBar",50);
        int speedBarValue=sharedPreferences.getInt("speedBar",50);
        Boolean showTempNotificationValue =sharedPreferences.getBoolean("showTempNotification", true);

        speakBatteryDetails.setChecked(speakBatteryDetailsValue);
        openProtectionCheckbox.setChecked(openProtectionCheckValue);
        pitchBar.setProgress(pitchBarValue);
        speedBar.setProgress(speedBarValue);
        notificationCheckbox.setChecked(showTempNotificationValue);

        // The toggle and the engine receive the same saved flag, so the accent shown and the voice
        // used agree.
        Boolean locale= sharedPreferences.getBoolean("locale",false);
        setDefaultLocale(locale);
        setTTSEngine(locale);

    }


    /**
     * Builds the toggle's off label from the device's primary locale, for example "Accent set as
     * French (France)", while the on label always names English (US). setChecked then shows the
     * saved choice.
     */
    public void setDefaultLocale(Boolean locale)
    {
        Locale currentLocale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale=getBaseContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLocale=getBaseContext().getResources().getConfiguration().locale;
        }
        localeView.setTextOff("Accent set as "+currentLocale.getDisplayLanguage()+" ("+currentLocale.getDisplayCountry()+")");
        localeView.setTextOn("Accent set as English (US)");
        localeView.setChecked(locale);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy before setTTSEngine ran; stop ends any sample still
        // speaking and shutdown releases the engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }
}
