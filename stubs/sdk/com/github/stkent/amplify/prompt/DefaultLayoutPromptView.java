/*
 * Small replacement for the rating prompt library, which no registry here serves: a prompt that
 * asks once whether the user enjoys the app and sends critical feedback by email. Only the
 * members the app calls.
 */
package com.github.stkent.amplify.prompt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.stkent.amplify.tracking.Amplify;
import com.github.stkent.amplify.tracking.PromptViewEvent;
import com.github.stkent.amplify.tracking.interfaces.IEvent;
import com.github.stkent.amplify.tracking.interfaces.IEventListener;

import java.util.ArrayList;
import java.util.List;

/** A question with yes and no; it tells its listeners when it is shown and when it is dismissed. */
public class DefaultLayoutPromptView extends LinearLayout {
    private final List<IEventListener> listeners = new ArrayList<>();
    private final Button yesButton;
    private final Button noButton;

    public DefaultLayoutPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setVisibility(GONE);
        TextView question = new TextView(context);
        question.setText("Enjoying this app?");
        addView(question, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        yesButton = new Button(context);
        yesButton.setText("Yes");
        addView(yesButton);
        noButton = new Button(context);
        noButton.setText("No");
        addView(noButton);
    }

    public void addPromptEventListener(IEventListener listener) {
        listeners.add(listener);
    }

    public void show(final Amplify amplify) {
        setVisibility(VISIBLE);
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(amplify, true);
            }
        });
        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(amplify, false);
            }
        });
        notifyListeners(PromptViewEvent.PROMPT_SHOWN);
    }

    /**
     * One answer ends the prompt here; the library's default prompt asks a follow-up question, to
     * rate or to give feedback, before it acts.
     */
    private void answer(Amplify amplify, boolean positive) {
        setVisibility(GONE);
        amplify.onAnswered((Activity) getContext(), positive);
        notifyListeners(PromptViewEvent.PROMPT_DISMISSED);
    }

    private void notifyListeners(IEvent event) {
        for (IEventListener listener : listeners) {
            listener.notifyEventTriggered(event);
        }
    }
}
