/*
 * Holds one AlertDialog.Builder made at construction; every getDialogBuilder call returns that
 * same builder, so settings accumulate on it.
 */
package com.lenovo.feedback.model;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The builder of the feedback dialogs.
 */
public class DialogModel {
	private AlertDialog.Builder mBuilder;

	public DialogModel(Context context) {
		mBuilder = new AlertDialog.Builder(context);
	}

	public AlertDialog.Builder getDialogBuilder() {
		return mBuilder;
	}
}
