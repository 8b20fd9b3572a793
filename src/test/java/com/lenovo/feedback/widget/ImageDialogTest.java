/*
 * Checks ImageDialog's life cycle with a real 200x100 JPEG. Showing it puts a decoded bitmap into
 * the dialog's ImageView. Tapping the image dismisses the dialog and recycles that bitmap. Showing
 * it again must decode a fresh bitmap rather than reuse the recycled one. The same AlertDialog and
 * ImageView instances are expected to serve both showings.
 */
package com.lenovo.feedback.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.lenovo.feedback.util.BitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDialogTest {

    @Test
    public void showsImageAndFreesItOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "shot.jpg");
        BitmapUtil.saveBitmapAsJpeg(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), file.getPath());

        ImageDialog imageDialog = new ImageDialog(activity, file.getPath());
        imageDialog.show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's view is expected to be the ImageView itself.
        ImageView image = (ImageView) shadowOf(dialog).getView();
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertFalse(bitmap.isRecycled());

        image.performClick();
        // The dismissal takes effect only once the main looper runs, so the asserts below come
        // after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(bitmap.isRecycled());

        // shown again: the image is decoded anew, not the freed bitmap
        imageDialog.show();
        assertTrue(dialog.isShowing());
        assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
    }
}
