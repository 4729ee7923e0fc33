/*
 * Sends the message text, the recipient and the attachment's bare file name as query parameters.
 * On its own thread it reads the attachment file into the request body before Connector's run
 * sends it.
 */
package sk.zalmezo.mdshared.requester;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import sk.zalmezo.framework.helpers.Logger;

/**
 * Sends a message; an attachment goes as the request body, under its file name.
 */
public class ConnectorSendMessage extends Connector {
    private final String attachmentName;

    public ConnectorSendMessage(String text, String attachmentName, String receiverId, int receiverType) {
        super("sendMessage");
        this.attachmentName = attachmentName;
        addParam("text", text);
        addParam("receiverId", receiverId);
        addParam("receiverType", String.valueOf(receiverType));
        // With no attachment the name is "", and getName() gives "", so the parameter goes out
        // empty.
        addParam("attachment", new File(attachmentName).getName());
    }

    @Override
    public void run() {
        // An empty body, which is not null, still makes Connector send a POST, both without an
        // attachment and when reading the file fails.
        body = new byte[0];
        if (!attachmentName.equals("")) {
            try {
                body = Files.readAllBytes(new File(attachmentName).toPath());
            } catch (IOException e) {
                Logger.log("Attachment not read: " + e);
            }
        }
        super.run();
    }

    @Override
    protected void onResult(JSONObject json) {
    }
}
