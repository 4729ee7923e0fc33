/*
 * Shows an answer's text as a tappable row; a tap reports the question with the answer's text
 * through trackAction, then shows the answer's next question if it has one.
 */
package sk.zalmezo.mt.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ApplicationFramework;
import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.mt.screens.surveys.Answer;

/**
 * A tappable answer: a tap is tracked under its question and shows the answer's next question.
 */
public class ClickableItem extends Component {
    private final int text;
    private final String question;
    private final Answer answer;

    public ClickableItem(int text, String question, Answer answer, int position) {
        super(R.layout.component_clickable_item);
        this.text = text;
        this.question = question;
        this.answer = answer;
    }

    @Override
    public View getView(ViewGroup container) {
        super.getView(container);
        ((TextView) view.findViewById(R.id.clickable_text)).setText(text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is a string resource id, resolved here only for the tracked action;
                // when the next question is null, the tap is only tracked.
                ApplicationFramework.trackAction(question, v.getResources().getString(text));
                if (answer.getNextQuestion() != null) answer.getNextQuestion().show();
            }
        });
        return view;
    }
}
