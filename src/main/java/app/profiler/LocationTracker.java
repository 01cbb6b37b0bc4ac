/*
 * Reads the device position once, in the constructor, and keeps it in three fields that the
 * getters only return. Each address getter runs its own Geocoder lookup on those coordinates, so
 * calling getAddress, getCity and getCountry makes three lookups, and any failed or empty lookup
 * gives "".
 */
package app.profiler;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * Position of the device: the newest last known location over the enabled providers of the
 * platform's LocationManager, and the address found for it by the Geocoder.
 */
public class LocationTracker {
    private boolean enabled;
    private double latitude, longitude;

    public LocationTracker(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            // The |= keeps the flag true once any enabled provider other than the passive one is
            // seen, even if that provider has no fix; the passive provider alone leaves it false.
            enabled |= !LocationManager.PASSIVE_PROVIDER.equals(provider);
            // A SecurityException, as when location permission is missing, skips only this
            // provider, and the loop goes on with the rest.
            try {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix wins: a GPS fix at time 1000 and a network fix at time 2000 give
                // the network fix.
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // With no fix from any provider, both coordinates keep their default of 0.0.
        if (best != null) {
            latitude = best.getLatitude();
            longitude = best.getLongitude();
        }
    }

    // true when a provider is on; the position stays 0.0, 0.0 until one has a fix
    public boolean hasLocation() {
        return enabled;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress(Context context) {
        Address address = findAddress(context);
        // A negative highest line index means the address has no lines, so "" is returned rather
        // than calling getAddressLine(0).
        return address == null || address.getMaxAddressLineIndex() < 0 ? "" : address.getAddressLine(0);
    }

    public String getCity(Context context) {
        Address address = findAddress(context);
        return address == null || address.getLocality() == null ? "" : address.getLocality();
    }

    public String getCountry(Context context) {
        Address address = findAddress(context);
        return address == null || address.getCountryName() == null ? "" : address.getCountryName();
    }

    private Address findAddress(Context context) {
        try {
            // Asks for at most one result; any exception from the lookup, including a missing
            // Geocoder backend, falls to the catch and gives null.
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
