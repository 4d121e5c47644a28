/*
 * Small replacement for the rating prompt library, which no registry here serves: a prompt that
 * asks once whether the user enjoys the app and sends critical feedback by email. Only the
 * members the app calls.
 */
package com.github.stkent.amplify.feedback;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.github.stkent.amplify.IApp;
import com.github.stkent.amplify.IDevice;
import com.github.stkent.amplify.IEnvironment;

/** Sends feedback as an email to the given recipients, with the subclass's subject and body. */
public abstract class BaseEmailFeedbackCollector {
    private final String[] recipients;

    public BaseEmailFeedbackCollector(String... recipients) {
        this.recipients = recipients;
    }

    protected abstract String getSubjectLine(IApp app, IEnvironment environment, IDevice device);

    protected abstract String getBody(IApp app, IEnvironment environment, IDevice device);

    /** Starts the email; false when no app can send it. */
    public boolean collectFeedback(Activity activity, IApp app, IEnvironment environment, IDevice device) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(Intent.EXTRA_SUBJECT, getSubjectLine(app, environment, device));
        String body = getBody(app, environment, device);
        if (body != null) intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
