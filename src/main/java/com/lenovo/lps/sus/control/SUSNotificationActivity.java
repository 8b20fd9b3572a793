/*
 * Builds an AlertDialog in code: a padded message TextView whose id is looked up by name in the
 * app's resources, abort and hide buttons, and cancel, key and dismiss listeners that all receive
 * this activity. Once the dialog is shown, NotificationCountdownTask is posted to run 1.5 seconds
 * later on this activity's Handler. The countdown value and the dialog live in static fields, so
 * they are shared across instances and each onCreate resets them. onDestroy undoes the setup in
 * reverse: it removes the pending task, then dismisses and clears the dialog.
 */
package com.lenovo.lps.sus.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.lenovo.lps.sus.protocol.CommonUtils;

/**
 * Opened from the SDK's download progress notification: the user may abort the update or hide
 * the dialog, which also hides itself after a short countdown.
 */
public class SUSNotificationActivity extends Activity {
    /**
     * Static and reset to 3 in onCreate, so a countdown left over from an earlier instance does
     * not carry into a new dialog.
     */
    static Integer countdown = Integer.valueOf(3);
    static Dialog dialog = null;
    static String resourceType = "id";

    Context context = null;
    Handler handler = null;
    Runnable countdownTask = null;
    long affairId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        handler = new Handler();
        countdownTask = new NotificationCountdownTask(this);
        // -1 when the intent carries no affair id.
        affairId = getIntent().getLongExtra("UpdateAffairId", -1);

        TextView info = new TextView(this);
        info.setId(CommonUtils.getResourceId(this, resourceType, "SUS_NOTIFICATION_AUTOHIDPROMPTINFOTEXTVIEW"));
        // 16 dp converted to pixels: at a density of 2.0 this gives 32 px.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        info.setPadding(padding, padding, padding, padding);
        info.setText(CommonUtils.getStringResource(this, "SUS_NOTIFICATION_UPDATINGPROMPT"));

        AlertDialog alert = new AlertDialog.Builder(this)
                .setTitle(CommonUtils.getStringResource(this, "SUS_NOTIFICATION_TITLE"))
                .setView(info)
                .setPositiveButton(CommonUtils.getStringResource(this, "SUS_NOTIFICATION_ABORTUPDATE_BUTTONTEXT"),
                        new NotificationConfirmListener(this))
                .setNegativeButton(CommonUtils.getStringResource(this, "SUS_NOTIFICATION_HIDE_BUTTONTEXT"),
                        new NotificationClickListener(this))
                .setOnCancelListener(new NotificationCancelListener(this))
                .setOnKeyListener(new NotificationKeyListener(this))
                .create();
        alert.setOnDismissListener(new NotificationDismissListener(this));
        dialog = alert;
        countdown = Integer.valueOf(3);
        alert.show();
        // Posted on this activity's Handler; onDestroy removes it so the task never runs after the
        // activity is gone.
        handler.postDelayed(countdownTask, 1500L);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countdownTask);
        // Dismissing the dialog before its window goes away avoids a leaked-window error, and
        // clearing the static field keeps the destroyed activity from being held.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        super.onDestroy();
    }
}
