/*
 * Checks that AppCrashHandler writes an uncaught exception to a log in CRASH_DIR and then passes
 * it to the handler that was the default when init ran. The JVM default handler and the handler
 * AppCrashHandler kept are saved first and restored in finally, so other tests keep their own.
 */
package com.lenovo.bracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lenovo.bracelet.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppCrashHandlerTest {

    @Test
    public void crashGoesToTheCrashLogFolderAndOnToTheHandlerBefore() {
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler before = ReflectionHelpers.getField(AppCrashHandler.getInstance(), "mDefaultHandler");
        final Throwable[] passedOn = {null};
        // The recorder is installed before init, so init takes it as the earlier handler and the
        // crash is passed on to it.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                passedOn[0] = e;
            }
        });
        try {
            AppCrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
            IllegalStateException boom = new IllegalStateException("boom");
            // Calls the handler that init installed directly, on the current thread, instead of
            // letting a real thread die.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

            assertEquals(boom, passedOn[0]);
            // the folder may hold the logs of earlier crashes too
            boolean logged = false;
            // Any log file in the folder that contains the exception's text counts.
            for (File log : new File(AppCrashHandler.CRASH_DIR).listFiles()) {
                logged |= FileUtils.readFile2String(log.getPath()).contains("IllegalStateException: boom");
            }
            assertTrue(logged);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
            ReflectionHelpers.setField(AppCrashHandler.getInstance(), "mDefaultHandler", before);
        }
    }
}
