/*
 * ScreenAllMessages bound to the allMessagesVehicles container, the "vehicle" kind and the
 * vehicles title.
 */
package sk.zalmezo.mdshared.ui.screens;

import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Messages;

/**
 * Messages with vehicles, and vehicles as recipients.
 */
public class ScreenAllMessagesVehicle extends ScreenAllMessages {

    @Override
    protected Messages getMessages() {
        return Messages.allMessagesVehicles;
    }

    @Override
    protected String getKind() {
        // Sent as the kind parameter and upper-cased into the tracked screen name.
        return "vehicle";
    }

    @Override
    protected int getTitleId() {
        return R.string.kind_vehicles;
    }
}
