/*
 * Installed as an uncaught exception handler, it logs the stack trace, hands it to HelpActivity in
 * a new task, then kills the process.
 */
package br.com.mibevel.base.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import br.com.mibevel.base.HelpActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * On an uncaught exception, opens the crash screen with the stack trace and ends the process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;

    public ExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        // The full trace, with its causes, is rendered to one string for both the log and the
        // intent extra.
        throwable.printStackTrace(new PrintWriter(trace));
        Log.e("ExceptionHandler", trace.toString());

        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("ExceptionHandler_TRACE", trace.toString());
        // NEW_TASK lets a non-activity context start the screen; CLEAR_TASK drops the crashed
        // task's activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

        // Ends the process after the hand-off, so the failed state does not keep running.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
