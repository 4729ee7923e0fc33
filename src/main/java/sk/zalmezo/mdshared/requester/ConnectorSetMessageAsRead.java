package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import sk.zalmezo.mdshared.items.Message;

/**
 * Marks a received message read on the server; once it answers, the message stops being unread.
 */
public class ConnectorSetMessageAsRead extends Connector {
    private final Message message;
    private final boolean read;

    public ConnectorSetMessageAsRead(Message message) {
        this(message, true);
    }

    protected ConnectorSetMessageAsRead(Message message, boolean read) {
        super("setRead");
        this.message = message;
        this.read = read;
        addParam("id", String.valueOf(message.id.getValue()));
        addParam("read", read ? "1" : "0");
    }

    @Override
    protected void onResult(JSONObject json) {
        message.isReadable.setValue(!read);
    }
}
