/*
 * An EditText that reports each text context-menu action, such as select all, cut, copy or paste,
 * to an optional listener, then performs it normally. The constants alias the platform menu item
 * ids so listeners can compare the ids they receive against them.
 */
package com.lenovo.feedback.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 监听上下文菜单事件编辑框
 * 
 */
public class ListenMenuEditText extends EditText {
    /**
     * 选择上下文菜单事件监听者
     */
    private TextContextMenuItemListener mListener;
    /**
     * 全选
     */
    public static final int SELECTALL = android.R.id.selectAll;
    /**
     * 选择部分文字
     */
    public static final int SELECT = android.R.id.startSelectingText;
    /**
     * 剪切
     */
    public static final int CUT = android.R.id.cut;
    /**
     * 复制到剪切板
     */
    public static final int COPY = android.R.id.copy;
    /**
     * 剪切板粘贴
     */
    public static final int PASTE = android.R.id.paste;
    /**
     * 切换输入法
     */
    public static final int SOFTINPUT = android.R.id.switchInputMethod;

    /**
     * 监听上下文菜单事件编辑框
     * 
     * @param context
     */
    public ListenMenuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 监听上下文菜单事件编辑框
     * 
     * @param context
     */
    public ListenMenuEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (mListener != null) {
            // The listener is told first and only observes: it returns nothing, so it cannot
            // cancel the action, and the default handling below still runs.
            mListener.onTextContextMenuItem(id);
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * 设置上下文选项选择事件监听者
     * 
     * @param listener
     *            监听者
     */
    public void setOnTextContextMenuItemListener(TextContextMenuItemListener listener) {
        // Only one listener is kept, so a new one replaces the old, and passing null stops
        // notifications.
        mListener = listener;
    }

    /**
     * 文字上下文菜单事件监听者，用于监听上下文菜单事件
     * 
     * 
     */
    public interface TextContextMenuItemListener {
        /**
         * 上下文某项菜单被选中
         * 
         * @param id
         *            被选中的菜单项id
         */
        public void onTextContextMenuItem(int id);
    }
}
