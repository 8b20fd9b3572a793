/*
 * Asks the user, through a dialog, to enable background data, unless a stored preference says not
 * to prompt again. prompt checks that flag in UpdatePrefHelper, then builds the dialog through the
 * builder factory with AboutConfig. Both buttons save the don't-prompt flag when the checkbox is
 * ticked. Only OK also turns background data on through AboutConfig.
 */
package com.lenovo.lenovoabout.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.lenovo.lenovoabout.R;
import com.lenovo.lenovoabout.api.AboutConfig;
import com.lenovo.lenovoabout.ui.AlertDialogBuilderFactory;

public class BackgroundDataPromptHelper {
	AlertDialogBuilderFactory mAlertDialogBuilderFactory = new AlertDialogBuilderFactory();
	Context mContext;
	UpdatePrefHelper mUpdatePrefHelper;
	AboutConfig mAboutConfig;
	/**
	 * Takes an Activity because the context is used to build and show a dialog window.
	 */
	public BackgroundDataPromptHelper(Activity activity) {
		mContext = activity;
		mUpdatePrefHelper = new UpdatePrefHelper(mContext);
		mAboutConfig = new AboutConfig(mContext);
	}
	
	public void prompt() {
		// Once either button has saved the flag, later calls return without showing a dialog.
		if(mUpdatePrefHelper.isBackGroundDataDontPromt()) {
			return;
		}
		showPromtDialog();
	}
	
	/**
	 * Public and unconditional, so calling it directly skips the don't-prompt check made by
	 * prompt.
	 */
	public void showPromtDialog() {
		AlertDialog.Builder dialog = mAlertDialogBuilderFactory.createBuilder(mContext, mAboutConfig);
		final LayoutInflater factory = LayoutInflater.from(mContext);
        // Inflated with a null parent; the view is attached only through setView on the dialog.
        final View contentView = factory.inflate(R.layout.ab_background_data_prompt, null);
        
        // Final so the anonymous click listeners below can read its state when a button is
        // pressed.
        final CheckBox dont_promt_next = (CheckBox) contentView.findViewById(R.id.cbDontPromtAgain);
        dialog.setTitle(R.string.lenovo_about_prompt)
                .setView(contentView)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    /* (non-Javadoc)
                     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
                     */
                    public void onClick(DialogInterface dialog, int which) {
                    	// Cancel also honours the checkbox, so the user can decline and silence
                    	// future prompts in one step.
                    	if(dont_promt_next.isChecked()) {
                            mUpdatePrefHelper.setBackGroundDataDontPromt();
                    	}
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    /* (non-Javadoc)
                     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
                     */
                    public void onClick(DialogInterface dialog, int which) {
                    	if(dont_promt_next.isChecked()) {
                            mUpdatePrefHelper.setBackGroundDataDontPromt();
                    	}
                        // Runs whether or not the checkbox is ticked; the checkbox only affects
                        // future prompting.
                        mAboutConfig.backgroundDataEnable(true);
                    }
                })
        .show();
	}
	
}
