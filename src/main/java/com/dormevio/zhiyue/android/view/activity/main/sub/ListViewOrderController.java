/*
 * Turns taps on a radio-group order bar into an order code for product lists and tells the handler
 * when the order changes. The default, sales and price choices switch the code at once and call
 * handle(). The distance choice first calls beginLocation(), then takes a network location fix,
 * either the last known one or the next update. Only once a fix arrives does it store the
 * coordinates and switch to the distance code. onDestroy must be called to drop any pending
 * location request.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.dormevio.zhiyue.android.R;

import java.util.Locale;

public class ListViewOrderController {

    public interface OrderChangeHandler {
        void handle();

        void beginLocation();
    }

    /**
     * Order codes returned by getOrderType(); the field starts at ORDER_DEFAULT until the bar
     * changes.
     */
    static final String ORDER_DEFAULT = "0", ORDER_SOLD = "1", ORDER_PRICE = "2", ORDER_DISTANCE = "3";

    final OrderChangeHandler handler;
    final LocationManager locationManager;
    String orderType = ORDER_DEFAULT;
    /**
     * Stays null until the first location fix; afterwards it holds "latitude,longitude".
     */
    String lbs;

    final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Unregisters on the first update, so each locate() request delivers at most one fix.
            locationManager.removeUpdates(this);
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public ListViewOrderController(Context context, View orderBar, boolean isLbs, OrderChangeHandler handler) {
        this.handler = handler;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        orderBar.findViewById(R.id.order_distance).setVisibility(isLbs ? View.VISIBLE : View.GONE);
        ((RadioGroup) orderBar).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Drops any pending location request first, so a late fix cannot switch the order
                // to distance after the user has picked another option.
                locationManager.removeUpdates(locationListener);
                if (checkedId == R.id.order_distance) {
                    locate();
                } else {
                    orderType = checkedId == R.id.order_sold ? ORDER_SOLD
                            : checkedId == R.id.order_price ? ORDER_PRICE : ORDER_DEFAULT;
                    handler.handle();
                }
            }
        });
    }

    void locate() {
        handler.beginLocation();
        // A cached network fix is used at once even if it is old; only when none exists does it
        // wait for a fresh update.
        Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            onFix(last);
        } else {
            // Zero minimum time and distance takes the first update available; the main looper
            // makes onLocationChanged run on the UI thread.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener,
                    Looper.getMainLooper());
        }
    }

    void onFix(Location location) {
        // Locale.US keeps a dot as the decimal mark on every device; %f prints six decimals, e.g.
        // 31.2304,121.4737 becomes "31.230400,121.473700".
        lbs = String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
        // Until this point getOrderType still returns the order chosen before the distance tap.
        orderType = ORDER_DISTANCE;
        handler.handle();
    }

    public String getOrderType() {
        return orderType;
    }

    public String getLbs() {
        return lbs;
    }

    public void onDestroy() {
        locationManager.removeUpdates(locationListener);
    }
}
