/*
 * Email feedback collector for the amplify library. It sends to the addresses given and uses the
 * subject "<app name> Android App Feedback". No body text is supplied.
 */
package com.tormedor.girlsskins.feedback;

import com.github.stkent.amplify.IApp;
import com.github.stkent.amplify.IDevice;
import com.github.stkent.amplify.IEnvironment;
import com.github.stkent.amplify.feedback.BaseEmailFeedbackCollector;

public class FeedbackReporter extends BaseEmailFeedbackCollector {
    public FeedbackReporter(String... addresses) {
        super(addresses);
    }

    @Override
    protected String getBody(IApp appInfo, IEnvironment environment, IDevice device) {
        return null;
    }

    @Override
    protected String getSubjectLine(IApp appInfo, IEnvironment environment, IDevice device) {
        return appInfo.getName() + " Android App Feedback";
    }
}
