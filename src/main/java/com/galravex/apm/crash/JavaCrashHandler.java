/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps the handler it
 * replaces. Each non-null throwable has its deepest-cause trace logged through CrashUpload, and
 * then the process is killed. Only a null throwable goes on to the previous handler.
 */
package com.galravex.apm.crash;

public class JavaCrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;
    private CrashUpload mCrashUpload;

    protected JavaCrashHandler() {
        log("java crash初始化");
        // Read before the replacement on the next line, otherwise it would return this handler.
        mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        mCrashUpload = new CrashUpload();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (!handleException(t, e)) {
            mDefaultExceptionHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(Thread thread, Throwable e) {
        if (e == null) {
            return false;
        }
        //打印到堆栈
        mCrashUpload.getStackTrace(thread, e);

        return true;
    }

    private void log(String msg) {
        CrashManager.log(msg);
    }
}
