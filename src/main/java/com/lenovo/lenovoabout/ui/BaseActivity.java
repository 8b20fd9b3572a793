/*
 * Shared base for the about screens. It reads an AboutConfig in onCreate and uses its theme name
 * and action bar style resource to pick the activity theme, to show either a custom in-layout
 * action bar or the system one, and to tint the status bar. configTheme must run before the
 * content view is set, and configActionBar and setTitle after it, because they look up views.
 */
package com.lenovo.lenovoabout.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Method;

/**
 * Base Activity for About Settings.
 */
public class BaseActivity extends Activity {

	/**
	 * Back area of the custom bar; setTitle looks it up itself when useCustomActionBar has not
	 * run.
	 */
	private View llBack;

	AboutConfig mAboutConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAboutConfig = new AboutConfig(this);
		// A positive action bar style id means the layout's own bar is used, so the title bar is
		// removed here, before any content is set; the translucent status bar is applied only on
		// API 19 and later when the style allows tinting.
		if (isCustomActionBar()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (android.os.Build.VERSION.SDK_INT >= 19&&isTintStatusBar()){
				// set translucent status bar only on Android 4.4 and later
				setTranslucentStatus(true);
			}
		}
	}

	/**
	 * Reads abIsTintStatusBar from the configured style, treating an unset attribute as true.
	 */
	private boolean isTintStatusBar() {
		int typeId = mAboutConfig.getActionBarTheme();
		int[] attrs = new int[] { R.attr.abIsTintStatusBar };
		TypedArray ta = obtainStyledAttributes(typeId, attrs);
		boolean result = ta.getBoolean(0, true);
		ta.recycle();
		return result;
	}

	/**
	 * 修改状态栏图标/字体颜色, 通过 Window 的 romUI_setDarkStatusIcon 方法设置.
	 * setDarkStatusIcon(true) 表示将状态栏字体颜色设置为黑色, false 表示设置为白色.
	 */
	public void setDarkStatusIcon(boolean islight)
	{
		// The method is looked up by reflection on the runtime Window class; where it does not
		// exist, the exception is only logged and the call has no effect.
		try {
			Window window = getWindow();
			Class<?> clazz = window.getClass();
			Class[] argsClass = new Class[] { boolean.class };
			Object[] params = new Object[] { islight };
			Method method = clazz.getMethod("romUI_setDarkStatusIcon",
					argsClass);
			method.invoke(window, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any value other than dark selects the light style.
	 */
	protected void configTheme() {
		String theme = mAboutConfig.getTheme();
		if ("dark".equals(theme)) {
			setTheme(R.style.AboutTheme_Black);
		} else {
			setTheme(R.style.AboutTheme_Light);
		}
	}

	protected void configActionBar() {
		if (isCustomActionBar()) {
			useCustomActionBar();
		} else {
			useSystemActionBar();
		}
	}

	/**
	 * Zero or a negative id from getActionBarTheme selects the system action bar.
	 */
	protected boolean isCustomActionBar() {
		return mAboutConfig.getActionBarTheme() > 0;
	}

	protected void useCustomActionBar() {
		findViewById(R.id.abActionBar).setVisibility(View.VISIBLE);
		llBack = findViewById(R.id.llBack);
		llBack.setContentDescription(getString(R.string.lenovo_about)
				+ getString(R.string.action_bar_up_description));
		llBack.setFocusable(true);
		// The back area is focusable for key navigation but not in touch mode, and the listener
		// mirrors focus into the selected state so it highlights.
		llBack.setFocusableInTouchMode(false);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		llBack.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				llBack.setSelected(hasFocus);
			}
		});
		int theme = mAboutConfig.getActionBarTheme();
		TypedValue tv = new TypedValue();
		getTheme().resolveAttribute(R.attr.statusBarTintColor, tv, true);
		if (theme >= 0) {
			// Each attribute's position here is the index the TypedArray getters below use, e.g. 6
			// reads abIsTintStatusBar; reordering the array breaks those reads.
			int[] attrs = new int[] { R.attr.abStatusBarTintColor,
					R.attr.abActionBarBackground,
					R.attr.abActionBarTitleTextColor, R.attr.abBackButton,
					R.attr.abBackButtonBackground,
					R.attr.abIsStatusBarDarkIcon,
					R.attr.abIsTintStatusBar};
			TypedArray ta = obtainStyledAttributes(theme, attrs);

			Drawable tintDrawable = ta.getDrawable(0);
			boolean abIsTintStatusBar = ta.getBoolean(6, true);
			// The status bar is tinted only when the style supplies a tint drawable and does not
			// turn tinting off.
			if (tintDrawable != null&&abIsTintStatusBar) {
				SystemBarTintManager tintManager = new SystemBarTintManager(
						this);
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setStatusBarTintDrawable(tintDrawable);
			}

			Drawable actionbarBg = ta.getDrawable(1);
			if (actionbarBg != null) {
				findViewById(R.id.abActionBar).setBackgroundDrawable(
						actionbarBg);
			}

			// The theme's actionBarTitleTextColor is the fallback when the style gives no title
			// color.
			getTheme().resolveAttribute(R.attr.actionBarTitleTextColor, tv,
					true);
			int abActionBarTitleTextColor = ta.getColor(2, tv.data);
			TextView title = (TextView) findViewById(R.id.title);
			title.setTextColor(abActionBarTitleTextColor);

			Drawable abBackButton = ta.getDrawable(3);
			ImageView back = (ImageView) findViewById(R.id.back);
			if (abBackButton != null) {
				back.setImageDrawable(abBackButton);
			}
			Drawable abBackButtonBackground = ta.getDrawable(4);
			if (abBackButtonBackground != null) {
				back.setBackgroundDrawable(abBackButtonBackground);
			}
			
			// The dark-icon flag is true when absent and goes straight to setDarkStatusIcon.
			boolean abStatusBarDarkIcon = ta.getBoolean(5, true);
			setDarkStatusIcon(abStatusBarDarkIcon);
			
			
			ta.recycle();
		}
		
		
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS and reapplies the window attributes; the flag needs
	 * API 19, which onCreate checks before calling.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * getActionBar returns null when the theme has no action bar, so this path needs a theme that
	 * provides one.
	 */
	protected void useSystemActionBar() {
		findViewById(R.id.abActionBar).setVisibility(View.GONE);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * Besides the window title, updates the custom bar's title view and the back area's spoken
	 * description, which is the title followed by the up-description string.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(title);
		if (llBack == null)
			llBack = findViewById(R.id.llBack);
		llBack.setContentDescription(title
				+ getString(R.string.action_bar_up_description));
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(titleId);
		if (llBack == null)
			llBack = findViewById(R.id.llBack);
		llBack.setContentDescription(getString(titleId)
				+ getString(R.string.action_bar_up_description));
	}

	/**
	 * Default implement onHomeAsUpClicked to finish this activity. It can be
	 * invoked while home as up clicked in system action bar or ImageView in
	 * custom action bar.
	 */
	protected void onHomeAsUpClicked() {
		onBackPressed();
	}

	/**
	 * Home clicks run onHomeAsUpClicked, but the return value still comes from super, so the item
	 * is not reported as handled here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			onHomeAsUpClicked();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The back key is always consumed and sent to onBackPressed; every other key gets default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
}
