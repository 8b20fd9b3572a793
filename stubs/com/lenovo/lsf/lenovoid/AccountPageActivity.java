/*
 * Stand-in for the account page of the maker's sign-in SDK (com.lenovo.lsf.lenovoid): offline it
 * signs in the user whose name is entered; online it shows the user and signs out.
 */
package com.lenovo.lsf.lenovoid;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Builds its view in code: when LenovoIDApi reports ONLINE, a sign-out button; otherwise a name
 * field that signs in only when not empty. Closing the sign-in form answers any still-waiting
 * listeners with false, and a finished sign-in has already cleared them.
 */
public class AccountPageActivity extends Activity {
    private EditText name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView status = new TextView(this);
        Button button = new Button(this);
        button.setId(android.R.id.button1);
        layout.addView(status);
        if (LenovoIDApi.getStatus(this) == LOGIN_STATUS.ONLINE) {
            status.setText("Signed in: " + LenovoIDApi.getUserName(this));
            button.setText("Sign out");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LenovoIDApi.signOut(AccountPageActivity.this);
                    finish();
                }
            });
        } else {
            status.setText("Not signed in");
            name = new EditText(this);
            name.setId(android.R.id.input);
            name.setHint("Name");
            layout.addView(name);
            button.setText("Sign in");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(name.getText())) {
                        LenovoIDApi.signIn(AccountPageActivity.this, name.getText().toString());
                        finish();
                    }
                }
            });
        }
        layout.addView(button);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        // Only the sign-in page answers the listeners waiting for it.
        if (name != null) {
            LenovoIDApi.finishPending(false, null);
        }
        super.onDestroy();
    }
}
