package sk.zalmezo.mt.screens.surveys;

import sk.zalmezo.framework.ui.Screen;

/**
 * A step of a survey; an answer leads to the next one.
 */
public class Question extends Screen {
}
