/*
 * Describes an edit-box answer option by passing TYPE_EDIT_BOX and the next question to Option,
 * and storing a hint and a needed flag.
 */
package sk.zalmezo.mt.screens.surveys;

public class OptionEditBox extends Option {
    private String hint;
    private boolean needed;

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean getNeeded() {
        return needed;
    }

    public void setNeeded(boolean needed) {
        this.needed = needed;
    }

    public OptionEditBox(Question nextQuestion, String hint, boolean needed) {
        super(Answer.TYPE_EDIT_BOX, nextQuestion);

        this.hint = hint;
        this.needed = needed;
    }
}
