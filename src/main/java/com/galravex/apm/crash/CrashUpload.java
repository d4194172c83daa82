/*
 * Formats crash details and writes text to files on the device, sending every diagnostic message
 * through CrashManager.log. getStackTrace follows a throwable's cause chain to the innermost
 * cause, puts the thread name and id before it, and logs the printed trace. writeToFile appends an
 * object's string form to a file given by the caller. createCrashFile builds a file named from the
 * current time under the app's external files directory and keeps it in crashFile.
 */
package com.galravex.apm.crash;

import android.content.Context;
import android.os.Environment;

import com.galravex.lib.SDKContextHolder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CrashUpload {

    private final Map<String, String> deviceInfo = new HashMap<>();
    /**
     * Set only by createCrashFile, and only when external storage is mounted; otherwise it stays
     * null.
     */
    private File crashFile;

    protected CrashUpload() {

    }

    /**
     * Opens the file in append mode, so each call adds one line after the existing content. The
     * catch handles a failure to open the file, because PrintWriter records write errors instead
     * of throwing them. The writer is closed in finally, and the completion message is logged on
     * both paths.
     */
    protected void writeToFile(File file, Object obj) {
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file,
                    true)));
            printWriter.println(obj);
            printWriter.flush();
        } catch (IOException e) {
            log("文件写入异常");
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
            log("文件写入完成" + file.getName());
        }
    }

    protected void getStackTrace(Thread t, Throwable throwable) {
        StringBuilder trace = new StringBuilder();
        // Produces a header such as Thread Name:main-1 ended by CRLF, before the stack text.
        trace.append("Thread Name:").append(t.getName()).append("-").append(t.getId()).append("\r\n");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Only the innermost cause is printed, so outer wrapping exceptions do not appear in the
        // trace.
        Throwable cause = getLastCauseThrowable(throwable);
        cause.printStackTrace(pw);
        pw.close();
        String str = sw.toString();
        trace.append(str);
        log("崩溃堆栈开始----------------------------\n" + trace);
        log(trace.toString());
        log("崩溃堆栈结束----------------------------\n" + trace);
    }

    //获取最根本的某个异常
    private Throwable getLastCauseThrowable(final Throwable throwable) {
        // Recurses once per cause link: for A caused by B caused by C it returns C, and a
        // throwable with no cause returns itself.
        Throwable cause = throwable.getCause();
        if (null != cause) {
            return getLastCauseThrowable(cause);
        }
        return throwable;
    }

    protected void getLogcat() {

    }

    /**
     * Does nothing unless external storage is mounted. It creates the directory when it is
     * missing, and keeps any existing file with the same name instead of recreating it.
     */
    private void createCrashFile() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Context context = SDKContextHolder.getApplicationContext();
            File file = context.getExternalFilesDir("crashFile");
            if (!file.exists()) {
                file.mkdirs();
            }
            crashFile = new File(file, getCrashFileName());
            if (!crashFile.exists()) {
                try {
                    crashFile.createNewFile();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    log("crash 文件创建异常：" + ioException.getMessage());
                }
            }
        }
    }

    private String getCrashFileName() {
        return "crash_" + getCurTime() + ".txt";
    }

    private String getCurTime() {
        Calendar mYear = Calendar.getInstance();
        // MONTH is zero-based, hence the +1, so index 2 prints as 3. No field is zero-padded, so
        // minute 7 prints as 7, not 07.
        return mYear.get(Calendar.YEAR) + "-" + (mYear.get(Calendar.MONTH) + 1) + "-" + mYear.get(Calendar.DAY_OF_MONTH) + " " + mYear.get(Calendar.HOUR_OF_DAY) + ":" + mYear.get(Calendar.MINUTE) + ":" + mYear.get(Calendar.SECOND);
    }

    private void log(String log) {
        CrashManager.log(log);
    }
}
