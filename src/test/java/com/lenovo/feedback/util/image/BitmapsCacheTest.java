/*
 * Checks that BitmapsCache builds each bitmap through the given CreateBitmapMethod once per
 * existing file and returns the same object on later calls. For a path with no file it must return
 * null without calling the method. destory must also remove its entries from the shared
 * ImageMemoryCache singleton.
 */
package com.lenovo.feedback.util.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BitmapsCacheTest {

    @Test
    public void createsBitmapOnceForExistingFileAndEvictsOnDestroy() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        // The file only needs to exist. It is empty because the bitmap comes from the method
        // below, not from decoding the file.
        file.createNewFile();
        // A one-element array serves as a counter that the anonymous class can change, since it
        // can only capture final locals.
        final int[] created = {0};
        BitmapsCache.CreateBitmapMethod method = new BitmapsCache.CreateBitmapMethod() {
            public Bitmap createBitmap(String id) {
                created[0]++;
                return Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            }
        };
        BitmapsCache cache = new BitmapsCache();
        Bitmap bitmap = cache.getBitmap(file.getPath(), method);
        assertSame(bitmap, cache.getBitmap(file.getPath(), method));
        assertNull(cache.getBitmap(file.getPath() + ".missing", method));
        // The count stays at 1. The second lookup was answered from the cache, and the missing
        // path never reached createBitmap.
        assertEquals(1, created[0]);

        cache.destory();
        assertNull(ImageMemoryCache.getInstance().get(file.getPath()));
    }
}
