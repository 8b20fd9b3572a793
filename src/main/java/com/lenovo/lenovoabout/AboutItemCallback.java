/*
 * Lets a host app change one page item from outside. The page stores the bound view in tivView,
 * and setTitle and setSummary pass their change through runOnView.
 */
package com.lenovo.lenovoabout;

import android.os.Looper;
import android.view.View;

import com.lenovo.lenovoabout.ui.ListItemView;

/**
 * The firmware-check item of the About page. The host app sets vOnClickListener and reports its
 * check through the callbacks; LenovoAboutActivity binds tivView. setTitle and setSummary may be
 * called from any thread.
 */
public abstract class AboutItemCallback {
	public ListItemView tivView;
	public View.OnClickListener vOnClickListener;

	public abstract void onNoUpdate();

	public abstract void onHasNewVersion(String version);

	public abstract void onActivityResume();

	public void setTitle(final int textResId) {
		runOnView(new Runnable() {
			@Override
			public void run() {
				tivView.setTitle(textResId);
			}
		});
	}

	public void setSummary(final String text) {
		runOnView(new Runnable() {
			@Override
			public void run() {
				tivView.setSummary(text);
			}
		});
	}

	/** Nothing happens while no About page is shown. */
	void runOnView(Runnable task) {
		if (tivView == null) {
			return;
		}
		// On the main thread the change is applied at once. From any other thread it is posted to
		// the view's queue, because views may only be touched on the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			tivView.post(task);
		}
	}
}
