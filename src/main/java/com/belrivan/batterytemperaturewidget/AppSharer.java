/*
 * Shows a share prompt only after the rating prompt is finished. app_launched returns unless
 * AppRater's "dontshowagain" is set and its own "dontshowagain_share" is not; it then counts
 * launches under separate keys in the same preferences file. After six counted launches, and at
 * least one day after the first of them, showShareDialog offers a plain-text share. Share and
 * no-thanks both set the share flag, while later lets the prompt come back on the next launch.
 */
package com.belrivan.batterytemperaturewidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class AppSharer {

    public static void app_launched(Context mContext, Activity mActivity) {
        SharedPreferences prefs = mContext.getSharedPreferences("belrivan_bc_apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain_share", false)) { return ; }
        // Counting only begins after the rating dialog has set its flag, so launch_count_share
        // measures launches since then.
        if(!prefs.getBoolean("dontshowagain",false)){
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count_share", 0) + 1;
        editor.putLong("launch_count_share", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch_share", 0);
        // A value of 0 means the key is absent, so the first counted launch stores the current
        // time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch_share", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= 6) {
            // Example: if the first counted launch happened at time T, the dialog shows from the
            // sixth launch on once the clock reaches T + 86,400,000 ms. A sixth launch within that
            // day shows nothing, and the count keeps rising.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (1 * 24 * 60 * 60 * 1000)) {
                showShareDialog(mContext,editor,mActivity);
            }
        }

        // Saves the counter and first-launch time whether or not the dialog appeared.
        editor.commit();
    }

    /**
     * The buttons share the caller's editor, which may be null; later only dismisses, so the
     * prompt returns on the next qualifying launch.
     */
    public static void showShareDialog(final Context context, final SharedPreferences.Editor editor, Activity mActivity) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.share_pop_up, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        TextView noThanks = dialogView.findViewById(R.id.textView8);
        TextView later = dialogView.findViewById(R.id.textView10);
        TextView share = dialogView.findViewById(R.id.textView9);
        TextView title=dialogView.findViewById(R.id.textView7);
        TextView message=dialogView.findViewById(R.id.textView11);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is saved before the share starts, so the prompt stays away even if the
                // user cancels the share.
                alertDialog.dismiss();
                if (editor != null) {
                    editor.putBoolean("dontshowagain_share", true);
                    editor.commit();
                  }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent .putExtra(Intent.EXTRA_TEXT, "Check out battery cooler app with advanced voice enabled battery protection.Click to download  https://play.google.com/store/apps/details?id=" + context.getPackageName());
                shareIntent .setType("text/plain");
                // No FLAG_ACTIVITY_NEW_TASK is set, so context has to be one that can start
                // activities directly, such as an Activity.
                context.startActivity(shareIntent );

            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (editor != null) {
                    editor.putBoolean("dontshowagain_share", true);
                    editor.commit();
                }
            }
        });
    }
}
