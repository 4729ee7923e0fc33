package sk.zalmezo.mdshared.containers;

import java.util.ArrayList;

import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.Message;

/**
 * A list of messages with the recipients it offers and where it was scrolled to. The static part
 * holds what a new message takes: the pending attachment and the chosen recipient.
 */
public class Messages {
    public static Messages allMessages = new Messages();
    public static Messages allMessagesVehicles = new Messages();
    public static Messages allMessagesDrivers = new Messages();
    public static Messages allMessagesDispatchers = new Messages();

    private static String attachmentName = "";
    private static Entity currentEntity;

    private ArrayList<Message> messages = new ArrayList<>();
    public ArrayList<Entity> recipients = new ArrayList<>();
    public int lastScrollPosition = 0;

    public ArrayList<Message> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.messages = messages;
    }

    /**
     * The path of the file to send with the next message; "" when there is none.
     */
    public static String getAttachmentName() {
        return attachmentName;
    }

    public static void setAttachmentName(String name) {
        attachmentName = name;
    }

    public static Entity getCurrentEntity() {
        return currentEntity;
    }

    public static void setCurrentEntity(Entity entity) {
        currentEntity = entity;
    }
}
