/*
 * Shows one route as a summary line plus a drawing of its points. onDrawing empties the content
 * layout, adds the formatted summary text and a RouteView that fills the remaining room. RouteView
 * works out the latitude and longitude bounds of every point once, in its constructor, and maps
 * each point into the view's current size on every draw. Back shows the parent screen given at
 * construction.
 */
package sk.zalmezo.mdshared.ui.screens;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

import sk.zalmezo.framework.ui.Screen;
import sk.zalmezo.framework.ui.components.Text;
import sk.zalmezo.mdshared.ActivityMD;
import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Route;

/**
 * A route file's route: its points as text, and drawn on a plain view (no map tiles): the path in
 * blue, the start green, via points orange, the end red. Back returns to the screen it came from.
 */
public class ScreenRoute extends ScreenApplication {
    private final Route route;
    private final Screen parent;

    public ScreenRoute(Route route, Screen parent) {
        this.route = route;
        this.parent = parent;
    }

    @Override
    public void onShowing() {
        super.onShowing();
        setTitle(ActivityMD.getActivity().getString(R.string.title_route));
        hideBottomTabs();
        draw();
    }

    @Override
    public void onDrawing() {
        super.onDrawing();
        LinearLayout content = ActivityMD.getContentView();
        // The content layout comes from the activity and may still hold earlier views, so it is
        // emptied before the route is added.
        content.removeAllViews();
        new Text(ActivityMD.getActivity().getString(R.string.route_summary, toText(route.start),
                route.viapoints.size(), toText(route.end), route.getPath().size())).getView(content);
        RouteView view = new RouteView(content.getContext(), route);
        view.setId(R.id.route_view);
        // Height 0 with weight 1 gives the view whatever room the layout has left after the
        // summary text.
        content.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    private static String toText(LatLng point) {
        // Locale.US keeps a decimal point whatever the device locale, and five decimals turn
        // 48.1481627 into "48.14816".
        return String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base handling, the screen given at construction is shown again.
        parent.show();
    }

    /**
     * Fits all the route's points into the view, north up.
     */
    static class RouteView extends View {
        private final Route route;
        private final ArrayList<LatLng> path;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private double minLat, maxLat, minLng, maxLng;

        RouteView(Context context, Route route) {
            super(context);
            this.route = route;
            this.path = route.getPath();
            ArrayList<LatLng> all = new ArrayList<>(path);
            all.add(route.start);
            all.add(route.end);
            all.addAll(route.viapoints);
            // The bounds start at the start point, so they are valid even when the path is empty;
            // the loop then widens them over the path, start, end and via points.
            minLat = maxLat = route.start.latitude;
            minLng = maxLng = route.start.longitude;
            for (LatLng p : all) {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
            }
        }

        float x(LatLng p) {
            float margin = 20;
            // Example: longitudes 17.0 to 17.2 and a width of 440 put 17.1 at 20 + 0.5 * 400 =
            // 220. The 1e-9 floor keeps a zero span from dividing by zero, and every point then
            // lands on the left margin.
            return (float) (margin + (p.longitude - minLng) / Math.max(maxLng - minLng, 1e-9) * (getWidth() - 2 * margin));
        }

        float y(LatLng p) {
            float margin = 20;
            // Latitude is measured down from maxLat, so the northernmost point sits at the top
            // margin; each axis is scaled to its own view size.
            return (float) (margin + (maxLat - p.latitude) / Math.max(maxLat - minLat, 1e-9) * (getHeight() - 2 * margin));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(4);
            // Starting at 1 joins each point to the one before it; a path of fewer than two points
            // draws no line.
            for (int i = 1; i < path.size(); i++) {
                canvas.drawLine(x(path.get(i - 1)), y(path.get(i - 1)), x(path.get(i)), y(path.get(i)), paint);
            }
            // Via points, then the start, then the end are drawn after the path, so the markers
            // sit on top of it and the end covers the start when they coincide.
            paint.setColor(Color.rgb(245, 124, 0));
            for (LatLng p : route.viapoints) canvas.drawCircle(x(p), y(p), 8, paint);
            paint.setColor(Color.rgb(46, 125, 50));
            canvas.drawCircle(x(route.start), y(route.start), 10, paint);
            paint.setColor(Color.RED);
            canvas.drawCircle(x(route.end), y(route.end), 10, paint);
        }
    }
}
