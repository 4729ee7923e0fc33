/*
 * ScreenAllMessages bound to the allMessagesDrivers container, the "driver" kind and the drivers
 * title.
 */
package sk.zalmezo.mdshared.ui.screens;

import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Messages;

/**
 * Messages with drivers, and drivers as recipients.
 */
public class ScreenAllMessagesDriver extends ScreenAllMessages {

    @Override
    protected Messages getMessages() {
        return Messages.allMessagesDrivers;
    }

    @Override
    protected String getKind() {
        // Sent as the kind parameter and upper-cased into the tracked screen name.
        return "driver";
    }

    @Override
    protected int getTitleId() {
        return R.string.kind_drivers;
    }
}
