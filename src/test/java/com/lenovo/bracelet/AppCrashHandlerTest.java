package com.lenovo.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.bracelet.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppCrashHandlerTest {

    @Test
    public void crashGoesToTheCrashLogFolderAndOnToTheHandlerBefore() {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passedOn = {null};
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                passedOn[0] = e;
            }
        });
        try {
            AppCrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            IllegalStateException boom = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

            assertEquals(boom, passedOn[0]);
            File[] logs = new File(AppCrashHandler.CRASH_DIR).listFiles();
            assertEquals(1, logs.length);
            assertTrue(FileUtils.readFile2String(logs[0].getPath()).contains("IllegalStateException: boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
        }
    }
}
