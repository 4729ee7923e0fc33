/*
 * Sends setRead with read "0"; once answered, isReadable becomes true.
 */
package sk.zalmezo.mdshared.requester;

import sk.zalmezo.mdshared.items.Message;

public class ConnectorSetMessageAsUnread extends ConnectorSetMessageAsRead {

    public ConnectorSetMessageAsUnread(Message message) {
        super(message, false);
    }
}
