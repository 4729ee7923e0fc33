package sk.zalmezo.mdshared.ui.screens;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;

/**
 * A screen of the app: it sets the title, marks its tab and owns the area under the content.
 */
public class ScreenApplication extends Screen {
    /**
     * Unread messages and open events, shown on their tabs.
     */
    public static int messagesCount = 0;
    public static int eventsCount = 0;

    protected Tab tabVehicles;
    protected Tab tabAllMessages;
    /**
     * This app has no events screen, so it has no events tab.
     */
    protected Tab tabAllEvents;

    /**
     * A tab in the title bar: a tap shows its screen.
     */
    public static class Tab {
        private final TextView view;
        private final int label;

        Tab(int viewId, int label, final Class<? extends Screen> screen) {
            this.view = (TextView) ActivityMD.getActivity().findViewById(viewId);
            this.label = label;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        screen.newInstance().show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Marks this tab as the current one and the other tabs of its bar as not.
         */
        public void activate() {
            LinearLayout bar = (LinearLayout) view.getParent();
            for (int i = 0; i < bar.getChildCount(); i++) bar.getChildAt(i).setSelected(false);
            view.setSelected(true);
        }

        public void setCounter(int count) {
            String text = view.getContext().getString(label);
            view.setText(count > 0 ? text + " (" + count + ")" : text);
        }
    }

    @Override
    public void onShowing() {
        super.onShowing();
        tabVehicles = new Tab(R.id.tab_vehicles, R.string.tab_vehicles, ScreenVehicles.class);
        tabAllMessages = new Tab(R.id.tab_messages, R.string.tab_messages, ScreenAllMessages.class);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        ActivityMD.startRefreshing();
    }

    public void setTitle(String title) {
        ((TextView) ActivityMD.getActivity().findViewById(R.id.title)).setText(title);
    }

    /**
     * Empties the area under the content, which each screen fills with what it needs there.
     */
    public void hideBottomTabs() {
        getBottom().removeAllViews();
    }

    protected LinearLayout getBottom() {
        return (LinearLayout) ActivityMD.getActivity().findViewById(R.id.applicationBottom);
    }
}
