package sk.zalmezo.mdshared.arrayadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sk.zalmezo.mdshared.R;
import sk.zalmezo.mdshared.items.Vehicle;
import sk.zalmezo.mdshared.ui.screens.ScreenVehicleMessages;

/**
 * Vehicle rows: registration number, driver and unread messages; a tap opens the vehicle's
 * messages.
 */
public class ArrayAdapterVehicle extends ArrayAdapter<Vehicle> {
    private final int resource;

    public ArrayAdapterVehicle(Context context, int resource, ArrayList<Vehicle> vehicles) {
        super(context, resource, vehicles);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final Vehicle vehicle = getItem(position);
        ((TextView) row.findViewById(R.id.ecv)).setText(vehicle.ecv.getValue());
        ((TextView) row.findViewById(R.id.driver)).setText(vehicle.driver.getValue());
        ((TextView) row.findViewById(R.id.unread)).setText(vehicle.unread.getValue() > 0 ? String.valueOf(vehicle.unread.getValue()) : "");
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Vehicle.setCurrentVehicle(vehicle);
                new ScreenVehicleMessages().show();
            }
        });
        return row;
    }
}
