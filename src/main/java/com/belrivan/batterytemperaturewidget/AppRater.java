/*
 * Decides on each launch whether to show a rating prompt, and handles the prompt's buttons.
 * app_launched counts launches and stores the first-launch time in the "belrivan_bc_apprater"
 * preferences, then calls showRateDialog once both thresholds are met. The dialog's buttons write
 * "dontshowagain" through the same editor, and that flag stops every later prompt. AppSharer
 * treats the same flag as its signal to start.
 */
package com.belrivan.batterytemperaturewidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

public class AppRater {
    /**
     * This counts days after the first counted launch; with 0, only the launch count decides.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;
    /**
     * The prompt first appears on the third launch and comes back on every later launch until a
     * button sets dontshowagain.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 3;


    public static void app_launched(Context mContext,Activity mActivity) {
        SharedPreferences prefs = mContext.getSharedPreferences("belrivan_bc_apprater", Context.MODE_PRIVATE);
        // Once the flag is set, the launch counter stops changing as well.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // The value is 0 only while the key is absent, so the time is stored on the first counted
        // launch alone.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // Example: with DAYS_UNTIL_PROMPT 0 the offset is 0 ms, so this test passes as soon as
            // launch_count reaches 3.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
               // show does not block, so the commit below runs at once; the buttons later write to
               // and commit the same editor.
               showRateDialog(mContext,editor,mActivity);
            }
        }

        // Saves the counter and first-launch time whether or not the dialog was shown.
        editor.commit();
    }

    /**
     * Inflates rater_pop_up and wires its views. Later only dismisses, no-thanks dismisses and
     * sets dontshowagain, and rate opens either the store page or an email chooser depending on
     * the stars. The editor may be null, and every handler checks for that before using it.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor, Activity mActivity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.rater_pop_up, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        TextView noThanks = dialogView.findViewById(R.id.textView8);
        TextView later = dialogView.findViewById(R.id.textView10);
        final TextView rate = dialogView.findViewById(R.id.textView9);
        TextView title=dialogView.findViewById(R.id.textView7);
        final RatingBar ratingBar=dialogView.findViewById(R.id.ratingBar);

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // Whole-star steps keep the rating an integer, so the >3 test cleanly separates 4–5 stars
        // from 1–3.
        ratingBar.setStepSize(1.0f);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // Example: choosing 4 stars labels the button "Rate", and choosing 3 or fewer
                // labels it "Report issue".
                if(v>3){
            rate.setText("Rate");
                }else {
                    rate.setText("Report issue");
                }
            }
        });
        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of 0, meaning no star was picked, is handled like a high rating and
                // opens the store page.
                if(ratingBar.getRating()>3 || ratingBar.getRating()==0){
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    alertDialog.dismiss();
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                }else {
                    // A low rating also sets dontshowagain before the email is offered, so the
                    // prompt does not return either way.
                    alertDialog.dismiss();
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    // If starting the chooser throws, the catch shows a toast with the address
                    // instead.
                    try {
                        Toast.makeText(mActivity, "Choose gmail to report issue", Toast.LENGTH_LONG).show();
                        String[] TO = {"support@appmaker.example"};
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setData(Uri.parse("mailto:"));
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_EMAIL, TO);
                        intent.putExtra(Intent.EXTRA_SUBJECT, "I have issue with battery cooler app");
                        Intent mailer=Intent.createChooser(intent, "Choose Gmail");
                        mActivity.startActivity(mailer);

                    } catch (Exception e) {
                        Toast.makeText(mActivity, "Unable to report issue.Please send mail to support@appmaker.example", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
            }
        });
    }
}
