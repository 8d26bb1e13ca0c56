/*
 * Abstract uncaught-exception handler that writes a crash log before letting a subclass decide how
 * the process ends. uncaughtException starts a helper thread that writes the stack trace to a
 * timestamped file. It then blocks the crashing thread for a fixed delay before calling
 * handleException. The directory comes from the constructor: external app storage if it exists,
 * otherwise internal storage. Subclasses must implement handleException, which by its own contract
 * has to end the process.
 */
package com.dev.intelligentfurnituremanager.util;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles crashes in application for saving reports in HD.
 */
public abstract class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "SinaExceptionHandler";

    private static final String CRASH_DIR =  "crash";

    private static final String LAST_CRASH_FILE = "LAST_CRASH";

    /**
     * Fixed wait in milliseconds between starting the log write and calling handleException;
     * nothing checks that the write has finished.
     */
    public static final long APP_EXCEPTION_PRE_MILLIS = 3500;//发送完崩溃信息后的延迟
    public static String FILE_NAME_EXTENSION_LOG = ".log";
    public static final String CRASH_FILE_NAME_DATE_FORMAT = "yyyyMMdd-HHmmss-SSS";

    private Context mContext;

    // Directory for saving crash reports
    private File mParent;

    public ExceptionHandler(Context context) {
        mContext = context;
        // getExternalFilesDir can return null when external storage is unavailable. The fallback
        // under getFilesDir is not created here.
        mParent = context.getExternalFilesDir(CRASH_DIR);
        if (mParent != null) {
            if (!mParent.exists()) {
                mParent.mkdirs();
            }
        } else {
            mParent = new File(context.getFilesDir(), CRASH_DIR);
        }
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        new Thread() {
            @Override
            public void run() {
                // The helper thread gets its own Looper so that Looper-based work during reporting
                // can run. Looper.loop then blocks this thread indefinitely.
                Looper.prepare();
                sendCrashReport(thread, ex);
                Looper.loop();
            }
        }.start();
        SystemClock.sleep(APP_EXCEPTION_PRE_MILLIS);//睡眠，让崩溃信息写入文件再处理
        handleException(thread, ex);
    }


    private void sendCrashReport(Thread t, Throwable e) {
        if (mParent != null) {
            // The name has the form crash-app-<yyyyMMdd-HHmmss-SSS>.log. The millisecond part
            // keeps crashes within the same second apart.
            File currentFile = new File(mParent, "crash" + "-" + "app" + "-" +
                    new SimpleDateFormat(CRASH_FILE_NAME_DATE_FORMAT).format(new Date())
                    + FILE_NAME_EXTENSION_LOG);
            // Extract stack trace from the exception
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            // Every report starts with the fixed "cv=10000" line, followed by the full stack
            // trace.
            String crashMessage="cv="+ 10000+" \n"+sw.toString();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(currentFile);
                // getBytes uses the platform default charset. A write failure is swallowed by the
                // empty catch, so no file is produced.
                fos.write(crashMessage.getBytes());
            } catch (IOException e1) {
            } finally {
                try {
                    if(fos!=null){
                        fos.close();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

        } else {
            e.printStackTrace();
        }
    }

    /**
     * 此方法需要进程退出
     * @param t
     * @param e
     */
    public abstract void handleException(final Thread t, final Throwable e);

}
