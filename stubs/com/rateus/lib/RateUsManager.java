/*
 * Stand-in for the private rate-us library com.rateus.lib (no registry serves it): RateUsManager,
 * a plain dialog asking to rate the app. "Rate" opens the app's store page when a store app is
 * there; "Feedback" and "No, thanks" only tell the listener; cancelling the dialog is a dismissal.
 */
package com.rateus.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rateus.lib.listener.RateUsListener;

public class RateUsManager {

    public void show(final Activity activity, final RateUsListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        listener.onRated();
                    }
                })
                .setNeutralButton("Feedback", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFeedback();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDeclined();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onDismissed();
                    }
                })
                .show();
    }
}
