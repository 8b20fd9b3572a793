/*
 * Builds the prompt layout from intent extras: the version text, then the URL-decoded description
 * after a blank line unless SUSConfig.updateDescribeDisableFlag is set, then a checkbox when
 * showUserSettingsEnable is true. The buttons and the cancel, key and dismiss listeners all
 * receive this activity. The user's answer is read only once, in onDestroy, from the finished and
 * cancelled flags.
 */
package com.lenovo.lps.sus.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lps.sus.protocol.CommonUtils;
import com.lenovo.lps.sus.query.EventCodes;
import com.lenovo.lps.sus.query.SUSConfig;
import com.lenovo.lps.sus.task.SusManager;

import java.net.URLDecoder;

/**
 * The update prompt UpdatePrompts starts: version info, description and, when allowed, the
 * "don't prompt for this version" box. Confirm or cancel goes back to SusManager as
 * SUS_UPDATE_USERACTION_CONFIRM_EVENT or SUS_UPDATE_USERACTION_CANCEL_EVENT when the activity ends.
 */
public class SUSPromptActivity extends Activity {
    Activity activity = null;
    /**
     * Together with finished, this decides which event onDestroy sends; only finished true with
     * cancelled false counts as a confirm.
     */
    boolean cancelled = false;
    boolean finished = false;
    private long affairId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // -1 when absent; sent back as a Long with whichever event onDestroy sends.
        affairId = getIntent().getLongExtra("UpdateAffairId", -1);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        TextView info = new TextView(this);
        String text = getIntent().getStringExtra("versioninfo");
        String description = getIntent().getStringExtra("UPDATE_DESC");
        if (description != null && !SUSConfig.updateDescribeDisableFlag) {
            text = text + "\n\n" + URLDecoder.decode(description);
        }
        info.setText(text);
        content.addView(info);
        if (getIntent().getBooleanExtra("showUserSettingsEnable", false)) {
            CheckBox neverPrompt = new CheckBox(this);
            neverPrompt.setText(CommonUtils.getStringResource(this, "SUS_SETTINGS_NEVERPROMPT"));
            // Checked only when the usersettings extra is exactly 1; a missing extra reads as 0,
            // which leaves the box unchecked.
            neverPrompt.setChecked(getIntent().getIntExtra("usersettings", 0) == 1);
            // The listener receives the newversioncode extra, or 0 when the extra is missing.
            neverPrompt.setOnCheckedChangeListener(new PromptCheckedChangeListener(this,
                    getIntent().getIntExtra("newversioncode", 0)));
            content.addView(neverPrompt);
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(CommonUtils.getStringResource(this, "SUS_VERSIONUPDATE"))
                .setView(content)
                .setPositiveButton(CommonUtils.getStringResource(this, "SUS_UPDATE"), new PromptConfirmListener(this))
                .setNegativeButton(CommonUtils.getStringResource(this, "SUS_CANCEL"), new PromptNegativeListener(this))
                .setOnCancelListener(new PromptCancelListener(this))
                .setOnKeyListener(new PromptKeyListener(this))
                .create();
        dialog.setOnDismissListener(new PromptDismissListener(this));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the system destroys the activity for a configuration change,
        // so no event is sent then; a real end sends exactly one event.
        if (isFinishing()) {
            // With both flags still false, as when the activity ends by any other route, the
            // result is a cancel event.
            boolean confirmed = finished && !cancelled;
            SusManager.sendEvent(confirmed ? EventCodes.SUS_UPDATE_USERACTION_CONFIRM_EVENT
                    : EventCodes.SUS_UPDATE_USERACTION_CANCEL_EVENT, Long.valueOf(affairId));
        }
    }
}
