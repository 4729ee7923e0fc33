/*
 * Inflates an edit box layout for a free-text answer and sets the given hint on its EditText each
 * time the view is built.
 */
package sk.zalmezo.mt.components;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import sk.zalmezo.aldobecframework.R;
import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.mt.screens.surveys.Answer;

/**
 * A free-text answer field showing its hint.
 */
public class EditBox extends Component {
    private final String hint;
    private final Answer answer;

    public EditBox(String hint, Answer answer) {
        super(R.layout.component_edit_box);
        this.hint = hint;
        this.answer = answer;
    }

    @Override
    public View getView(ViewGroup container) {
        super.getView(container);
        ((EditText) view.findViewById(R.id.edit_box)).setHint(hint);
        return view;
    }
}
