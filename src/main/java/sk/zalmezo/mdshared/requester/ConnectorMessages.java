/*
 * Sends the messages request for one kind or one vehicle. On the worker thread it turns the JSON
 * answer into Message objects, sorted in reverse of their natural order, and Entity recipients. It
 * stores both in the target container, which ScreenAllMessages redraws from, and updates the
 * shared unread count.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.Message;
import sk.zalmezo.mdshared.ui.screens.ScreenApplication;

/**
 * Loads a message list and the recipients it offers: kind "all", "vehicle", "driver" or
 * "dispatcher", or one vehicle's messages.
 */
public class ConnectorMessages extends Connector {
    private final Messages target;

    public ConnectorMessages(Messages target, String kind, String vehicleId) {
        super("messages");
        this.target = target;
        addParam("kind", kind);
        // Sent even when empty; ScreenAllMessages passes "", which goes out as "vehicle=".
        addParam("vehicle", vehicleId);
    }

    @Override
    protected void onResult(JSONObject json) throws JSONException {
        ArrayList<Message> messages = new ArrayList<>();
        // getJSONArray, getInt and getLong throw when a key is missing, so both arrays and each
        // message's id, type and date are required. The opt* fields fall back to empty text, 0 or
        // false.
        JSONArray array = json.getJSONArray("messages");
        for (int i = 0; i < array.length(); i++) {
            JSONObject m = array.getJSONObject(i);
            Message message = new Message();
            message.id.setValue(m.getInt("id"));
            message.type.setValue(m.getInt("type"));
            message.setViewType(message.type.getValue());
            message.name.setValue(m.optString("name"));
            message.nameId.setValue(m.optString("nameId"));
            message.nameType.setValue(m.optInt("nameType"));
            message.receiver.setValue(m.optString("receiver"));
            message.receiverId.setValue(m.optString("receiverId"));
            message.receiverType.setValue(m.optInt("receiverType"));
            message.date.setValue(m.getLong("date"));
            message.content.setValue(m.optString("content"));
            message.attachmentPath.setValue(m.optString("attachmentPath"));
            message.attachmentLabel.setValue(m.optString("attachmentLabel"));
            message.attachmentFileName.setValue(m.optString("attachmentFileName"));
            message.isReadable.setValue(m.optBoolean("isReadable"));
            messages.add(message);
        }
        // Reverses Message's own ordering; an empty array just leaves the list empty.
        Collections.sort(messages, Collections.reverseOrder());

        ArrayList<Entity> recipients = new ArrayList<>();
        array = json.getJSONArray("recipients");
        for (int i = 0; i < array.length(); i++) recipients.add(Entity.fromJson(array.getJSONObject(i)));

        // The target changes only after both arrays have parsed, so an answer that throws earlier
        // leaves the previous messages and recipients untouched.
        target.setMessages(messages);
        target.recipients = recipients;
        // A missing "unread" sets 0, which makes the messages tab show its bare label.
        ScreenApplication.messagesCount = json.optInt("unread");
    }
}
