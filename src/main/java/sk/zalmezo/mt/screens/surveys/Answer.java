/*
 * Holds one survey answer: its type, the Question that follows it, and the UI component that shows
 * it, built with a reference back to this answer. The first constructor makes an edit box with a
 * hint and a needed flag. The second makes a clickable item from an int text and a question
 * string. Setters let the type, component, next question and flag be changed after construction.
 */
package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.framework.ui.Component;
import sk.zalmezo.mt.components.ClickableItem;
import sk.zalmezo.mt.components.EditBox;

public class Answer {
    /**
     * Package-private, so classes in this package can read the component directly.
     */
    Component component;

    public static final int TYPE_EDIT_BOX = 0;
    public static final int TYPE_CLICKABLE_ITEM = 1;

    private Question nextQuestion;

    private int type;

    /**
     * Stays false for clickable items, because only the edit-box constructor sets it.
     */
    private boolean needed = false;

    public Answer(Question nextQuestion, String hint, boolean needed) {
        this.nextQuestion = nextQuestion;
        this.needed = needed;
        type = TYPE_EDIT_BOX;
        component = new EditBox(hint, this);

    }

    public Answer(Question nextQuestion, int text, String question) {
        type = TYPE_CLICKABLE_ITEM;
        this.nextQuestion = nextQuestion;
        component = new ClickableItem(text, question, this, 0);
    }

    public Question getNextQuestion() {
        return nextQuestion;
    }

    public void setNextQuestion(Question nextQuestion) {
        this.nextQuestion = nextQuestion;
    }

    public Component getComponent() {
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isNeeded() {
        return needed;
    }

    public void setNeeded(boolean needed) {
        this.needed = needed;
    }
}
