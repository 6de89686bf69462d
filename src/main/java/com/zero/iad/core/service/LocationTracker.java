package com.zero.iad.core.service;

import android.app.Service;
import android.location.Location;
import android.location.LocationManager;

import com.transsion.core.AppContext;
import com.zero.iad.core.utils.Logger;

/**
 * Reads the last known location once, at construction. The fields change only when getLocation is
 * called again.
 */
public class LocationTracker {

    // flag for network provider status
    private boolean networkEnabled = false;
    // Location Accuracy
    private int accuracy = 0;
    // Type used
    private int type = 3;

    private double latitude;

    private double longitude;

    private String countryName = "";

    private String countryCode = "";

    private String adminArea = "";

    private String locality = "";

    // Declaring a Location Manager
    protected LocationManager locationManager;


    private Location lastLocation;

    public LocationTracker() {
        getLocation();
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getType() {
        return type;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAdminArea() {
        return adminArea;
    }

    public String getLocality() {
        return locality;
    }

    /**
     * Function to get the user's last known location
     *
     * @return the last known location, or null if none is available
     */
    public Location getLocation() {

        try {
            if (AppContext.getContext() == null) {
                return null;
            }
            locationManager = (LocationManager) AppContext.getContext()
                    .getSystemService(Service.LOCATION_SERVICE);

            // getting GPS status
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // type ends as 0 when no provider is enabled, 1 for a GPS fix and 2 for a network fix.
            // It keeps its previous value when a provider is enabled but has no fix.
            if (!isGPSEnabled && !networkEnabled) {
                // no network provider is enabled
                type = 0;
            } else {


                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {
                    if (locationManager != null) {
                        lastLocation = locationManager.getLastKnownLocation(
                                LocationManager.GPS_PROVIDER);
                    }
                    if (lastLocation != null) {
                        type = 1;
                    }
                }

                // Fall back to the Network Provider
                if (networkEnabled) {
                    // The network provider is queried only when GPS is off or produced no fix.
                    if (!isGPSEnabled || lastLocation == null) {
                        Logger.getInstance().d("GPSTracker", "Positioning through the network");
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        if (lastLocation != null) {
                            type = 2;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.getInstance().e("GPSTracker", e.getMessage());
            Logger.getInstance().e("GPSTracker",
                    "Error : Location Impossible to connect to LocationManager");
        }

        // When neither provider is enabled, a location from an earlier call is kept, reapplied and
        // returned.
        if (lastLocation != null) {
            updateLocation(lastLocation);
        }
        return lastLocation;
    }

    /**
     * Update all attributes with the location
     *
     * @param location the location to read coordinates and accuracy from
     */
    private void updateLocation(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            // Accuracy in metres is truncated, so 12.8 becomes 12.
            accuracy = (int) location.getAccuracy();
        }
    }

}
