/*
 * Turns an uncaught error into its full stack-trace text, logs it, and hands that text to
 * ErrorActivity in a fresh task. The activity given to the constructor supplies the context for
 * the launch and is finished afterwards.
 */
package com.zenroro.analyzer;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught errors of any thread: opens ErrorActivity with the error's text and closes the screen
 * that installed this handler; the process goes on.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Activity activity;

    public DefaultExceptionHandler(Activity activity, Class<?> screen) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        StringWriter text = new StringWriter();
        // printStackTrace writes the whole trace, causes included, into the StringWriter, so text
        // holds the complete report.
        error.printStackTrace(new PrintWriter(text));
        Log.w("MY", text.toString());
        Intent intent = new Intent(activity, ErrorActivity.class);
        intent.putExtra("uncaughtException", text.toString());
        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so ErrorActivity
        // becomes the only screen of its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
