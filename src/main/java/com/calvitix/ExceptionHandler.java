/*
 * Writes every uncaught exception to a crash log in the app cache directory, then passes it on to
 * whichever handler was the default when this object was built. The constructor reads the app's
 * version code and captures that previous handler, so the object should be created before it is
 * installed as the default. Each crash report holds a timestamp, the version code, the stack trace
 * and Build device and firmware fields.
 */
package com.calvitix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private int versionCode;
    /**
     * Every crash is forwarded to this handler after the log is written.
     */
    private final Thread.UncaughtExceptionHandler defaultUEH;

    public ExceptionHandler(Context ctx, String localPath)
    {

        this.localPath = localPath;
        try {
            // If the package lookup throws, versionCode keeps its default 0 and the report shows
            // "versionCode: 0".
            versionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        this.ctx = ctx;
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void uncaughtException(Thread t, Throwable e) {
        final StringWriter stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));
        StringBuilder errorReport = new StringBuilder();
        // Two-digit day, month and year, then 24-hour time, in the default locale and time zone.
        String time = new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(Calendar.getInstance().getTime());
        errorReport.append("***********"+time + "************\n");
        errorReport.append("versionCode: ").append(versionCode).append("\n\n");
        errorReport.append("************ CAUSE OF ERROR ************\n\n");
        errorReport.append(stackTrace.toString());

        errorReport.append("\n************ DEVICE INFORMATION ***********\n");
        errorReport.append("Brand: ");
        errorReport.append(Build.BRAND);
        errorReport.append("\n");
        errorReport.append("Device: ");
        errorReport.append(Build.DEVICE);
        errorReport.append("\n");
        errorReport.append("Model: ");
        errorReport.append(Build.MODEL);
        errorReport.append("\n");
        errorReport.append("Id: ");
        errorReport.append(Build.ID);
        errorReport.append("\n");
        errorReport.append("Product: ");
        errorReport.append(Build.PRODUCT);
        errorReport.append("\n");

        errorReport.append("\n************ FIRMWARE ************\n");
        errorReport.append("SDK: ");
        errorReport.append(Build.VERSION.SDK_INT);
        errorReport.append("\n");
        errorReport.append("Release: ");
        errorReport.append(Build.VERSION.RELEASE);
        errorReport.append("\n");
        errorReport.append("Incremental: ");
        errorReport.append(Build.VERSION.INCREMENTAL);
        errorReport.append("\n");

        // FileWriter in append mode adds each new report after the earlier ones in crashlog.txt
        // instead of replacing them.
        String fullFilePath = ctx.getCacheDir() + "/";
        String fileName = fullFilePath + "crashlog.txt";
        File f = new File(fileName);
        try {
            if (!f.exists()) f.createNewFile();

            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(f, true)));
            out.print(errorReport.toString());
            out.close();
        } catch (IOException xe) {

        }

        // Reached even when writing fails, because the IOException is caught above.
        defaultUEH.uncaughtException(t, e);
    }
    private String localPath;
    private Context ctx;

    public boolean isStoragePermissionGranted()
    {
        // Before API 23 storage permission is granted at install time, so the check short-circuits
        // to true; from API 23 on, the context is asked at run time.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ctx.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
