package sk.zalmezo.mt.screens.surveys;

/**
 * A possible answer of a question, of an Answer type, and the question it leads to.
 */
public class Option {
    private int type;
    private Question nextQuestion;

    public Option(int type, Question nextQuestion) {
        this.type = type;
        this.nextQuestion = nextQuestion;
    }
}
