/*
 * ScreenAllMessages bound to the allMessagesDispatchers container, the "dispatcher" kind and the
 * dispatchers title.
 */
package sk.zalmezo.mdshared.ui.screens;

import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Messages;

/**
 * Messages with dispatchers, and dispatchers as recipients.
 */
public class ScreenAllMessagesDispatcher extends ScreenAllMessages {

    @Override
    protected Messages getMessages() {
        return Messages.allMessagesDispatchers;
    }

    @Override
    protected String getKind() {
        // Sent as the kind parameter and upper-cased into the tracked screen name.
        return "dispatcher";
    }

    @Override
    protected int getTitleId() {
        return R.string.kind_dispatchers;
    }
}
