/*
 * Shows a dialog built from the info layout and fills its two text views with the given header and
 * body. The dialog is shown before the texts are set, which works because the views already exist
 * in the inflated layout.
 */
package com.belrivan.batterytemperaturewidget;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class ShowInfo {
    public static void showInfo(Activity activity, String info, String header) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.info, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        TextView headerView = dialogView.findViewById(R.id.textView12);
        TextView infoView = dialogView.findViewById(R.id.textView13);
        headerView.setText(header);
        infoView.setText(info);


        // Tapping either text closes the dialog, since the builder adds no buttons.
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
