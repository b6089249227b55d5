/*
 * Logs the message of an uncaught exception, passes the exception on to the handler that was the
 * default when this one was constructed, then kills the process.
 */
package com.lansano.app.android.yuejing.utils;

import android.os.Process;
import android.util.Log;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    public MyCrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {

            Log.i("askdoc crash exception:", "ppppppppppppp=" + ex.getMessage());

            if (defaultHandler != null) {
                // 交给系统处理
                defaultHandler.uncaughtException(thread, ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the saved handler is null or throws.
        Process.killProcess(Process.myPid());
    }

}
