/*
 * Builds a vertical layout with the updating prompt and a hide button in code, with texts looked
 * up by resource name, and passes the static resultCode to setResult each time the activity
 * finishes.
 */
package com.lenovo.lps.sus.control;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lps.sus.protocol.CommonUtils;

/**
 * The plain window the progress notification opens instead of SUSNotificationActivity when
 * SUS.setCustomDefNotificationActivityFlag(true) is set. Closing it sets resultCode 3.
 */
public class SUSCustdefNotificationActivity extends Activity {
    /**
     * Static, so one value is shared by every instance of this activity; onCreate puts it back to
     * 0 so a value left by an earlier window does not become this window's result.
     */
    static int resultCode = 0;
    Button closeButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultCode = 0;
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText(CommonUtils.getStringResource(this, "SUS_NOTIFICATION_UPDATINGPROMPT"));
        content.addView(info);
        closeButton = new Button(this);
        closeButton.setText(CommonUtils.getStringResource(this, "SUS_NOTIFICATION_HIDE_BUTTONTEXT"));
        closeButton.setOnClickListener(new CustdefClickListener(this));
        content.addView(closeButton);
        setContentView(content);
    }

    @Override
    public void finish() {
        // Setting the result here means every way of finishing, the back key included, reports the
        // current resultCode, which stays 0 unless something changed it after onCreate.
        setResult(resultCode);
        super.finish();
    }
}
