/*
 * Gets a device position from the GPS provider for an Activity context. getLocation returns the
 * last known GPS fix when there is one. When there is none it registers this object for updates
 * and returns null, and onLocationChanged then stores the first fix and unregisters. getLatitude
 * and getLongitude copy coordinates from the stored fix into cached fields, so they keep returning
 * the last values read, or 0.0 before any fix. checkPermission and isLocationEnabled let callers
 * check the permission and the system location switch before asking for a position.
 */
package com.solrabex.qdmsv2.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class LocationTracker implements LocationListener {

    private final Context context;

    protected LocationManager locationManager;
    /**
     * Last fix seen. getLocation overwrites it, possibly with null, and onLocationChanged sets it
     * when an update arrives.
     */
    private Location location;
    /**
     * Cached coordinates that keep their last values even after location is reset to null.
     */
    private double latitude; // latitude
    private double longitude; // longitude

    public LocationTracker(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns true only if fine location is already granted. Otherwise it starts a permission
     * request and returns false at once; the answer arrives later in the Activity's permission
     * result callback with request code 99 from either branch. The context must be an Activity, or
     * the cast throws ClassCastException.
     */
    public boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            } else {
                // This branch asks for fine and coarse location together, while the rationale
                // branch asks for fine alone.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        99);
            }
            return false;
        } else
            return true;

    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        // With no fix yet this returns the field default 0.0, or the value cached from an earlier
        // fix.
        if (location != null) {
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    @Override
    public void onLocationChanged(Location loc) {
        location = loc;
        // Updates are only asked for while there is no fix, so the first one ends them.
        locationManager.removeUpdates(this);
        // Copies the new fix into the cached fields, and the return values are not used. For
        // example, if getLocation later sets location to null, getLatitude still returns this
        // fix's latitude.
        getLatitude();
        getLongitude();
    }

    public Location getLocation() {
        Log.d("Location Connect", "getLocation");
        // Either fine or coarse permission passes this check. If neither is granted,
        // checkPermission asks for them and the previously stored location, possibly null, is
        // returned.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Only the GPS provider is queried. With no fix, updates are requested every 10 metres
            // at any rate until the first fix arrives, and this call returns null.
            Location mLastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (mLastLocation == null) {
                Log.d("Location Connect", "mLastLocation IS NULL");
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, (float) 10, this);
            }
            // Replaced even when the last known location is null, so this call returns null until
            // a later call finds a fix.
            location = mLastLocation;
        } else {
            checkPermission();
        }
        return location;
    }

    /**
     * Any location mode other than off counts as enabled. If the setting cannot be found, the
     * stack trace is printed and false is returned.
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;
        boolean isEnabled;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            isEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
            return isEnabled;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
