package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.mdshared.fcm.FcmEvent;

/**
 * Tells the server that the auto alarm is resolved.
 */
public class ConnectorResolveAutoAlarm extends Connector {

    public ConnectorResolveAutoAlarm(FcmEvent event) {
        super("resolveAutoAlarm");
        addParam("id", event.id);
    }

    @Override
    protected void onResult(JSONObject json) {
    }
}
