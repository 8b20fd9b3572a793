/*
 * Makes accessibility services announce arbitrary text. It sends a hover-enter event carrying that
 * text through the AccessibilityManager, which the constructor looks up once.
 */
package com.lenovo.lenovoabout.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

public class TalkbackHelper {
    AccessibilityManager mAccessibilityManager;
    Context mContext;

    public TalkbackHelper(Context context) {
        mContext = context;
        mAccessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public void say(CharSequence content) {
        // When accessibility is off nothing is sent, so the text is dropped without any error.
        if (mAccessibilityManager.isEnabled()) {
            AccessibilityEvent event =
                    AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
            event.getText().add(content);
            mAccessibilityManager.sendAccessibilityEvent(event);
        }
    }
}
