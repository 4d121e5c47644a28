package com.tormedor.girlsskins.feedback;

import c.b.a.a.d_2;
import c.b.a.a.e_2;
import c.b.a.a.f;
import c.b.a.a.k.a_2;

public class FeedbackReporter extends a_2 {
    public FeedbackReporter(String... addresses) {
        super(addresses);
    }

    @Override
    protected String a(d_2 appInfo, f feedback, e_2 details) {
        return null;
    }

    @Override
    protected String b(d_2 appInfo, f feedback, e_2 details) {
        return appInfo.d() + " Android App Feedback";
    }
}
