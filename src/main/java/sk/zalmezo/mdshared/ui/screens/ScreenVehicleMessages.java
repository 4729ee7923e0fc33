/*
 * Reuses the all-messages screen for the current vehicle. The list comes from that vehicle and the
 * title is its ecv value, while load starts a ConnectorMessages thread of kind "vehicle" for the
 * vehicle's id.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.widget.LinearLayout;

import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.requester.ConnectorMessages;

/**
 * The current vehicle's messages; the vehicle is the recipient.
 */
public class ScreenVehicleMessages extends ScreenAllMessages {

    @Override
    protected Messages getMessages() {
        return Vehicle.getCurrentVehicle().messages;
    }

    @Override
    protected String getKind() {
        return "vehicle";
    }

    @Override
    public void onShowing() {
        super.onShowing();
        setTitle(Vehicle.getCurrentVehicle().ecv.getValue());
    }

    @Override
    protected void load() {
        new ConnectorMessages(getMessages(), getKind(), Vehicle.getCurrentVehicle().id.getValue()).start();
    }

    @Override
    protected void drawKinds(LinearLayout content) {
    }
}
