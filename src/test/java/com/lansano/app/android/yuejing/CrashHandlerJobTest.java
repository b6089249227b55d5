/*
 * Checks that the crash handler installed at app start logs an uncaught exception, passes it on to
 * the handler that was in place before, and has the process marked killed. A collecting handler is
 * installed before any test runs so that the app's handler wraps it, and the original handler is
 * restored after the class.
 */
package com.lansano.app.android.yuejing;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.lansano.app.android.yuejing.utils.MyCrashHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The crash handler installed at start logs an uncaught exception and hands it on. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerJobTest {
    private static final List<Throwable> handedOn = new ArrayList<>();
    private static Thread.UncaughtExceptionHandler before;

    @BeforeClass
    public static void earlierHandler() {
        before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
    }

    @AfterClass
    public static void restore() {
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        Host.home();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyCrashHandler);
        RuntimeException boom = new RuntimeException("boom-crash");
        // The exception is thrown on a separate thread so that it goes uncaught and reaches the
        // default handler. join waits until that handler has run.
        Thread t = new Thread(() -> {
            throw boom;
        });
        t.start();
        t.join();
        assertSame(boom, handedOn.get(0));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("boom-crash")));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
