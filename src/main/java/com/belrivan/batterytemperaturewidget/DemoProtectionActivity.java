/*
 * Lets the user hear the spoken warnings, using their saved voice settings, before moving on to
 * ProtectActivity. onCreate clears "show_demo", disables the three sample buttons and creates a
 * TextToSpeech engine. The engine's init callback sets the language, pitch and rate, then enables
 * the buttons, each of which speaks a fixed sentence. Skip and back both start ProtectActivity
 * with a custom transition, and onDestroy stops and releases the engine.
 */
package com.belrivan.batterytemperaturewidget;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class DemoProtectionActivity extends AppCompatActivity {



    TextToSpeech tts;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo_protection);
        Button temp =findViewById(R.id.temp);
        Button fullcharge=findViewById(R.id.fullcharge);
        Button highvoltage=findViewById(R.id.highvoltage);
        TextView skip=findViewById(R.id.skip);
        // The buttons stay disabled until the engine reports it is ready, so speak is never called
        // earlier.
        temp.setEnabled(false);
        fullcharge.setEnabled(false);
        highvoltage.setEnabled(false);

        // Saved values are on a 0–100-style scale where the default 50 means normal speed and
        // pitch.
        final int pitch = this.getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE).getInt("pitchBar", 50);
        final  int speed= this.getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE).getInt("speedBar", 50);

        // The flag is cleared as soon as the screen opens, whether or not any sample is played.
        getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE).edit().putBoolean("show_demo",false).commit();


        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

                // Any status other than ERROR counts as ready; after an error the buttons stay
                // disabled.
                if (status != TextToSpeech.ERROR) {
                    // When "locale" is true the voice uses US English; otherwise it uses the first
                    // device locale, or the single older locale field before Android N.
                    boolean locale=getSharedPreferences("BC_BELRIVAN", MODE_PRIVATE).getBoolean("locale", false);
                    if(locale){
                        tts.setLanguage(Locale.US);
                    }else {
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            tts.setLanguage(getBaseContext().getResources().getConfiguration().getLocales().get(0));
                        }else{
                            //noinspection deprecation
                            tts.setLanguage(getBaseContext().getResources().getConfiguration().locale);
                        }
                    }


                    // Dividing by 50 maps the saved values to multipliers; example: 75 gives pitch
                    // 1.5, and 25 gives rate 0.5.
                    tts.setPitch(pitch / 50.0f);
                    tts.setSpeechRate(speed / 50.0f);
                    temp.setEnabled(true);
                    fullcharge.setEnabled(true);
                    highvoltage.setEnabled(true);


                }
            }
        });


        temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // QUEUE_FLUSH cuts off any sentence still playing, so repeated taps do not queue
                // up.
                tts.speak("High battery temperature.Please disconnect charger.", TextToSpeech.QUEUE_FLUSH, null);

            }
        });
        fullcharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tts.speak("Battery is full.Please disconnect charger.", TextToSpeech.QUEUE_FLUSH, null);

            }
        });
        highvoltage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tts.speak("High voltage.Please disconnect charger.", TextToSpeech.QUEUE_FLUSH, null);

            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DemoProtectionActivity.this.finish();
                Intent intent = new Intent(getBaseContext(), ProtectActivity.class);
                // NEW_TASK with CLEAR_TASK clears the existing task before ProtectActivity starts,
                // so this screen is not kept behind it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK   | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(intent, ActivityOptions.makeCustomAnimation(getBaseContext(), R.anim.anim1, R.anim.anim2).toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // super finishes this screen first; unlike skip, ProtectActivity starts here without task
        // flags.
        super.onBackPressed();
        Intent intent = new Intent(getBaseContext(), ProtectActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivity(intent, ActivityOptions.makeCustomAnimation(getBaseContext(), R.anim.anim1, R.anim.anim2).toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine is created in onCreate; stop ends any speech in progress and shutdown
        // releases the engine's resources.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }
}
