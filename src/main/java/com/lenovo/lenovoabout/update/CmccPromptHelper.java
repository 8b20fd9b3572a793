/*
 * Gates an action behind a confirmation dialog shown only when the isCmcc() check passes and the
 * given prompt type has not been silenced. In every other case prompt runs the supplied Runnable
 * at once. When the dialog is shown, the Runnable runs only from OK, so Cancel drops the action.
 * The don't-prompt flag is stored per prompt type through UpdatePrefHelper, so each type is
 * silenced on its own.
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

public class CmccPromptHelper {

	/**
	 * Prompt-type keys: callers pass one to prompt, and it is handed on to UpdatePrefHelper to
	 * record or check the don't-prompt flag.
	 */
	public static final String PROMPT_UPGRADE_BUTTON = "cmcc_prompt_btn";
	public static final String PROMPT_WEBSITE = "cmcc_prompt_website";
	public static final String PROMPT_EMAIL = "cmcc_prompt_eamil";
	public static final String PROMPT_WEIBO = "cmcc_prompt_weibo";
	
	AlertDialogBuilderFactory mAlertDialogBuilderFactory = new AlertDialogBuilderFactory();
	Context mContext;
	UpdatePrefHelper mUpdatePrefHelper;
	AboutConfig mAboutConfig;
	public CmccPromptHelper(Activity activity) {
		mContext = activity;
		mUpdatePrefHelper = new UpdatePrefHelper(mContext);
		mAboutConfig = new AboutConfig(mContext);
	}
	
	/**
	 * next is not null-checked and, on the two bypass paths, runs synchronously before prompt
	 * returns.
	 */
	public void prompt(String promt_type, Runnable next) {
		if (!mAboutConfig.isCmcc()) {
			next.run();
			return;
		}
		
		if(mUpdatePrefHelper.isCmccDontPromt(promt_type)) {
			next.run();
			return;
		}
		showPromtDialog(promt_type, next);
	}

	private void showPromtDialog(final String promt_type, final Runnable next) {
		AlertDialog.Builder dialog = mAlertDialogBuilderFactory.createBuilder(mContext, mAboutConfig);
		final LayoutInflater factory = LayoutInflater.from(mContext);
        final View contentView = factory.inflate(R.layout.ab_network_prompt, null);
        
        final CheckBox dont_promt_next = (CheckBox) contentView.findViewById(R.id.lenovo_about_cmcc_checkbox);
        dialog.setTitle(R.string.lenovo_about_prompt)
                .setView(contentView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                	/* (non-Javadoc)
                     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
                     */
                    public void onClick(DialogInterface dialog, int which) {
                    	// The flag is saved before next runs, so the type stays silenced even if
                    	// next throws.
                    	if(dont_promt_next.isChecked()) {
                            mUpdatePrefHelper.setCmccDontPromt(promt_type);
                    	}
                        next.run();
                    }
                })
        .show();
	}
	
}
