/*
 * Covers two feedback helpers. BitmapUtil.compressBitmap must shrink a 1600x1200 JPEG to 800x600
 * and write it under a feedback/tmp folder at no more than 100 KiB. KeyValueUtil must refuse to
 * store empty strings and its own default values, and must hand back those defaults for keys that
 * are absent. The image test writes its source file with BitmapUtil.saveBitmapAsJpeg first, so
 * both save and compress go through the same helper.
 */
package com.lenovo.feedback.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackUtilTest {

    @Test
    public void compressesImageForAttachment() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Random opaque pixels compress badly as JPEG, so staying under the size limit depends on
        // compressBitmap, not on a trivially small image. The seed of 1 keeps every run the same.
        int[] pixels = new int[1600 * 1200];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        File original = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        BitmapUtil.saveBitmapAsJpeg(Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888), original.getPath());

        // Given 1600x1200, the result is expected to be exactly half in each direction, 800x600.
        String path = BitmapUtil.compressBitmap(original.getPath());
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, so outWidth and outHeight are filled without
        // allocating the pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        assertEquals(800, opts.outWidth);
        assertEquals(600, opts.outHeight);
        assertTrue(path.contains("/feedback/tmp/") && new File(path).length() <= 100 * 1024);
    }

    @Test
    public void keyValueStoreSkipsEmptyAndDefaultValues() {
        Intent intent = new Intent();
        KeyValueUtil.putExtra(intent, "name", "");
        KeyValueUtil.putExtra(intent, "count", KeyValueUtil.DEFAULT_INT);
        // Neither call above may create an entry. The bundle may be null or empty depending on
        // whether putExtra touched it at all.
        assertTrue(intent.getExtras() == null || intent.getExtras().isEmpty());
        assertNull(KeyValueUtil.getStringExtra(intent, "name"));
        Bundle bundle = new Bundle();
        KeyValueUtil.putExtra(bundle, "count", 5);
        KeyValueUtil.putExtra(bundle, "name", "Ann");
        assertEquals(5, KeyValueUtil.getIntExtra(bundle, "count"));
        assertEquals("Ann", KeyValueUtil.getStringExtra(bundle, "name"));
        // "time" was never put, so the getter must fall back to DEFAULT_LONG instead of 0 or an
        // exception.
        assertEquals(KeyValueUtil.DEFAULT_LONG, KeyValueUtil.getLongExtra(bundle, "time"));
    }
}
