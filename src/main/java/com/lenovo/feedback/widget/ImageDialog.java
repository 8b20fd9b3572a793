/*
 * Shows an image file in a dialog, decoded to fit the screen width and the activity height. The
 * dialog is built once around a single ImageView and then reused. Between shows the decoded bitmap
 * is kept in mBitmap, and onDismiss clears the view and recycles that bitmap, so the next show
 * decodes the file again. Tapping the image dismisses the dialog, and a long-click listener from
 * the caller goes on the same view.
 */
package com.lenovo.feedback.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.feedback.model.DialogModel;
import com.lenovo.feedback.util.BitmapUtil;
import com.lenovo.feedback.util.LogUtil;
import com.lenovo.feedback.util.ScreenUtil;

/**
 * 对话框，用于显示图片
 *
 */
public class ImageDialog implements DialogInterface.OnDismissListener {
    private Activity mContext;
    private ImageView imageView;
    private String mFilePath;
    private int mHeight;
    private int mWidth;
    private Bitmap mBitmap;
    private AlertDialog mDialog;

    public ImageDialog(Activity context, String path) {
        this.mContext = context;
        this.mFilePath = path;
        imageView = new ImageView(mContext);
    }

    /**
     * The dialog is built only on the first call and reshown after that, with the bitmap decoded
     * again on each show. If no bitmap can be decoded on the first call, it returns with mDialog
     * still null, so the next call tries again.
     */
    public void show() {
        if (mDialog == null) {
            // The sizes are read before getBitmap because it scales to them; later shows reuse the
            // values from the first call.
            mWidth = ScreenUtil.getScreenWidth(mContext);
            mHeight = ScreenUtil.getActivityHeight(mContext);
            DialogModel d = new DialogModel(mContext);
            AlertDialog.Builder dialog = d.getDialogBuilder();
            Bitmap bitmap = getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // mDialog is assigned below before the dialog is first shown, so it is set by
                    // the time this click can run.
                    mDialog.dismiss();
                }
            });


            dialog.setView(imageView);
            mDialog = dialog.create();
            mDialog.setOnDismissListener(this);
        } else {
            Bitmap bitmap = getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            imageView.setImageBitmap(bitmap);
        }
        mDialog.show();

    }

    public void setOnLongClickListener(View.OnLongClickListener l) {
        if (imageView != null) {
            imageView.setOnLongClickListener(l);
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    private Bitmap getBitmap() {
        // The file is decoded at most once per show cycle, because onDismiss resets the field to
        // null.
        if (mBitmap == null) {
            mBitmap = BitmapUtil.getScaleBitmap(mFilePath, mWidth, mHeight);
        }
        return mBitmap;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        LogUtil.log(getClass(), "onDismiss");
        // The view is cleared first so it no longer references the bitmap being recycled; nulling
        // mBitmap then makes getBitmap decode the file again.
        imageView.setImageBitmap(null);
        BitmapUtil.recycleBitmap(mBitmap);
        mBitmap = null;
    }

}
