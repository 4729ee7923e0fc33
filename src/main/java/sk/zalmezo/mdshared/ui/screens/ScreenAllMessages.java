/*
 * Shows a message list under kind links and a recipient spinner, with the MessageSender input in
 * the bottom area. Subclasses change only the shared Messages container, the kind string and the
 * title. onShowing and onRefresh start a ConnectorMessages for that kind, and onDrawing rebuilds
 * everything from whatever the container holds at that moment. The scroll position is kept per
 * container and the chosen recipient in Messages, so both outlast redraws and new screen
 * instances.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import sk.zalmezo.framework.ui.components.Link;
import sk.zalmezo.framework.ui.components.LinkHolder;
import sk.zalmezo.framework.ui.components.List;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.ApplicationMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.containers.Messages;
import sk.zalmezo.mdshared.items.Entity;
import sk.zalmezo.mdshared.items.Message;
import sk.zalmezo.mdshared.requester.ConnectorMessages;
import sk.zalmezo.mdshared.ui.components.MessageSender;

/**
 * All messages, newest first, with a recipient picker and the message input. Its subclasses show
 * the messages of one kind of recipient, or of one vehicle.
 */
public class ScreenAllMessages extends ScreenApplication {

    protected Messages getMessages() {
        return Messages.allMessages;
    }

    protected String getKind() {
        return "all";
    }

    protected int getTitleId() {
        return R.string.title_messages;
    }

    protected void load() {
        // The vehicle id is empty because these screens list by kind, not by one vehicle.
        new ConnectorMessages(getMessages(), getKind(), "").start();
    }

    @Override
    public void onShowing() {
        super.onShowing();
        setTitle(ApplicationMD.getApplication().getString(getTitleId()));
        // The tabs exist only after super.onShowing has created them, so this must follow it.
        tabAllMessages.activate();
        hideBottomTabs();
        // hideBottomTabs has just emptied the bottom area, so repeated showings don't stack
        // MessageSender views.
        new MessageSender().getView(getBottom());
        Message.animateView = getBottom();
        // ConnectorMessages does not turn on the refresh indicator itself, unlike
        // ConnectorVehicles, so it is turned on here.
        ActivityMD.startRefreshing();
        load();
        // Draws the container's cached contents at once; the server's answer arrives later on the
        // worker thread.
        draw();
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // super.onRefresh has already turned on the indicator; this only sends the request again.
        load();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leads to the vehicle list from this screen and from every subclass.
        new ScreenVehicles().show();
    }

    @Override
    public void onDrawing() {
        super.onDrawing();
        // For example, "MESSAGES VEHICLE" in ScreenAllMessagesVehicle.
        ApplicationMD.trackScreen("MESSAGES " + getKind().toUpperCase());
        // Set by the last ConnectorMessages or ConnectorVehicles answer; 0 shows the bare label.
        tabAllMessages.setCounter(messagesCount);

        LinearLayout content = ActivityMD.getContentView();
        // Cleared because each redraw rebuilds the kind links, the spinner and the list from
        // scratch.
        content.removeAllViews();
        drawKinds(content);
        drawRecipients(content);

        final Messages messages = getMessages();
        List list = new List(messages.getMessages());
        list.getView(content);
        ListView listView = list.getListView();
        // Restores the first visible row saved by the listener below; otherwise the rebuilt list
        // would start at row 0.
        listView.setSelection(messages.lastScrollPosition);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Saved on the static, shared container, so the position carries over to later
                // instances of the screen.
                messages.lastScrollPosition = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
    }

    /**
     * Links to the messages of each kind of recipient.
     */
    protected void drawKinds(LinearLayout content) {
        // Every screen, subclasses included, shows all three links.
        LinkHolder kinds = new LinkHolder();
        kinds.links.add(kindLink(R.string.kind_vehicles, ScreenAllMessagesVehicle.class));
        kinds.links.add(kindLink(R.string.kind_drivers, ScreenAllMessagesDriver.class));
        kinds.links.add(kindLink(R.string.kind_dispatchers, ScreenAllMessagesDispatcher.class));
        kinds.getView(content);
    }

    private Link kindLink(int text, final Class<? extends ScreenAllMessages> screen) {
        Link link = new Link() {
            @Override
            public void onClick() {
                try {
                    // newInstance needs a no-argument constructor, which the three subclasses have
                    // implicitly; a failure is only printed and no screen opens.
                    screen.newInstance().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        link.setText(ActivityMD.getActivity().getString(text));
        link.setImageId(R.drawable.ic_messages);
        return link;
    }

    /**
     * The recipient picker; it keeps the chosen recipient when the list is redrawn, else takes the
     * first.
     */
    private void drawRecipients(LinearLayout content) {
        // The recipients from the latest ConnectorMessages answer for this container.
        final java.util.List<Entity> recipients = getMessages().recipients;
        Spinner spinner = new Spinner(content.getContext(), Spinner.MODE_DROPDOWN);
        spinner.setId(R.id.recipients);
        spinner.setAdapter(new ArrayAdapter<>(content.getContext(), android.R.layout.simple_spinner_item, recipients));
        int selected = 0;
        Entity current = Messages.getCurrentEntity();
        // Matches on id_2 and code together. For example, current id_2 "7" with code "3" matches
        // vehicle 7 but not a driver with id_2 "7" and code "1". The last match wins; with no
        // match, or no current entity, index 0 stays.
        for (int i = 0; current != null && i < recipients.size(); i++) {
            if (recipients.get(i).id_2.getValue().equals(current.id_2.getValue())
                    && recipients.get(i).code.getValue().equals(current.code.getValue())) selected = i;
        }
        // Written back so the current entity matches what the spinner shows before the user
        // touches it; an empty list clears it.
        Messages.setCurrentEntity(recipients.isEmpty() ? null : recipients.get(selected));
        // Set before the listener is attached; if the spinner still reports this initial
        // selection, the listener only sets the same entity again.
        spinner.setSelection(selected);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same recipients list the adapter shows.
                Messages.setCurrentEntity(recipients.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        content.addView(spinner);
    }
}
