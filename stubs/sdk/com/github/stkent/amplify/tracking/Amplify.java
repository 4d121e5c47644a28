/*
 * Small replacement for the rating prompt library, which no registry here serves: a prompt that
 * asks once whether the user enjoys the app and sends critical feedback by email. Only the
 * members the app calls.
 */
package com.github.stkent.amplify.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.github.stkent.amplify.IApp;
import com.github.stkent.amplify.IDevice;
import com.github.stkent.amplify.IEnvironment;
import com.github.stkent.amplify.feedback.BaseEmailFeedbackCollector;
import com.github.stkent.amplify.prompt.DefaultLayoutPromptView;

/** Decides when the prompt shows (until it has been answered once) and hands on critical feedback. */
public class Amplify {
    private static Amplify sharedInstance;
    private final Application application;
    private final SharedPreferences prefs;
    private BaseEmailFeedbackCollector[] criticalCollectors = new BaseEmailFeedbackCollector[0];

    private Amplify(Application application) {
        this.application = application;
        this.prefs = application.getSharedPreferences("amplify", Application.MODE_PRIVATE);
    }

    public static Amplify initSharedInstance(Application application) {
        sharedInstance = new Amplify(application);
        return sharedInstance;
    }

    public static Amplify getSharedInstance() {
        return sharedInstance;
    }

    public Amplify setCriticalFeedbackCollectors(BaseEmailFeedbackCollector... collectors) {
        criticalCollectors = collectors;
        return this;
    }

    /**
     * Only the answered flag decides here, unlike the library, whose prompt first checks the app's
     * configured rules on installs, uses and events.
     */
    public void promptIfReady(DefaultLayoutPromptView promptView) {
        if (!prefs.getBoolean("answered", false)) {
            promptView.show(this);
        }
    }

    /** Called by the prompt view once the user has answered. */
    public void onAnswered(Activity activity, boolean positive) {
        prefs.edit().putBoolean("answered", true).apply();
        if (positive) return;
        IApp app = new IApp() {
            @Override
            public String getName() {
                return application.getApplicationInfo().loadLabel(application.getPackageManager()).toString();
            }
        };
        for (BaseEmailFeedbackCollector collector : criticalCollectors) {
            if (collector.collectFeedback(activity, app, new IEnvironment() {
            }, new IDevice() {
            })) return;
        }
    }
}
