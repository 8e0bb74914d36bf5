/*
 * Asks the user, through a dialog, whether to send an exception's stack trace. A Yes hands the
 * trace to any app that accepts plain text. The dialog is posted to the given Handler, so callers
 * may report from a background thread as long as the handler belongs to the UI thread.
 */
package com.gallania.calc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.gallania.calc.lite.R;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Offers the user to send an exception's stack trace to the developers.
 */
public final class ErrorUtils {

    private ErrorUtils() {
        //utility class, no instances
    }

    public static void askToSendExceptionToDevelopers(final String title, final Exception e, final Activity activity, Handler handler) {
        // Posting to the handler keeps the dialog on that handler's thread, even when the
        // exception was caught elsewhere.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(title);
                builder.setMessage(R.string.error_msg);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The trace is printed into a string only when the user agrees, so a No
                        // costs nothing.
                        StringWriter stackTrace = new StringWriter();
                        e.printStackTrace(new PrintWriter(stackTrace));

                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_SUBJECT, title);
                        send.putExtra(Intent.EXTRA_TEXT, stackTrace.toString());
                        // A chooser lets the user pick the app that sends the report; the title
                        // serves as both the subject and the chooser heading.
                        activity.startActivity(Intent.createChooser(send, title));
                    }
                });
                // No has no listener, so it only closes the dialog.
                builder.setNegativeButton(R.string.no, null);
                builder.create().show();
            }
        });
    }
}
