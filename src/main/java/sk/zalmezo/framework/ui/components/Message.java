package sk.zalmezo.framework.ui.components;

import sk.zalmezo.aldobecframework.R;

/**
 * A notice that fills the content area, such as "no vehicles".
 */
public class Message extends Text {
	public Message(String text) {
		super(R.layout.component_message, text);
	}
}
