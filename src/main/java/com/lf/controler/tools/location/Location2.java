/*
 * Finds the device location once and reports it to the app by broadcast. start() checks the
 * location permissions, picks a provider, hands any last known fix to onLocation() and registers
 * mListener, which removes itself on its first fix, so updates stop after one reading.
 * onLocation() stores the fix in mLocation at once, looks up its address on a new thread and posts
 * back to the main thread, where mAddress is set and getAction() is broadcast to this package
 * only. Each fix passed to onLocation() sends its own broadcast, so a last known fix followed by a
 * fresh one gives two.
 */
package com.lf.controler.tools.location;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * One-shot location of the device: start() asks the system for a fix, then looks up its address
 * and broadcasts getAction(). mLocation and mAddress stay null until known.
 */
public class Location2 {

    /**
     * Created by the first getInstance() call, and the context of that first call is the one kept.
     */
    private static Location2 mInstance;

    public Location mLocation;
    /**
     * Replaced only when an address lookup finds one, so after a failed lookup it still holds the
     * address of an earlier fix.
     */
    public Address mAddress;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True while mListener is registered, so repeated start() calls do not register it again.
     * stopUpdates() clears it, and so does a failed registration.
     */
    private boolean mRequesting;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            stopUpdates();
            onLocation(location);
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

    private Location2(Context context) {
        // Keeps the application context so the singleton does not hold on to the Activity that
        // first asked for it.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Location2 getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Location2(context);
        }
        return mInstance;
    }

    public String getAction() {
        // Prefixed with the package name so the action differs from app to app; receivers must
        // register for this same string.
        return mContext.getPackageName() + ".location2.LOCATION";
    }

    /**
     * Without a location permission or an enabled provider nothing happens.
     */
    public void start() {
        boolean fine = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return;
        }
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        String provider = null;
        // The network provider is tried first and needs only the coarse permission. GPS needs the
        // fine permission, so with only coarse granted and the network provider off, nothing is
        // requested.
        if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (fine && lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider == null) {
            return;
        }
        try {
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) {
                onLocation(last);
            }
            if (!mRequesting) {
                mRequesting = true;
                lm.requestLocationUpdates(provider, 0, 0, mListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Reached when the permission is revoked between the check and the call; clearing the
            // flag lets a later start() try to register again.
            mRequesting = false;
        }
    }

    private void stopUpdates() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null) {
            lm.removeUpdates(mListener);
        }
        mRequesting = false;
    }

    private void onLocation(final Location location) {
        mLocation = location;
        // Geocoder.getFromLocation blocks while it looks up the address, so it runs off the
        // calling thread. Any failure leaves address null and only the location is reported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address address = null;
                try {
                    if (Geocoder.isPresent()) {
                        List<Address> list = new Geocoder(mContext, Locale.CHINA).getFromLocation(
                                location.getLatitude(), location.getLongitude(), 1);
                        if (list != null && !list.isEmpty()) {
                            address = list.get(0);
                        }
                    }
                } catch (Exception e) {
                    // no address service: the location alone is reported
                }
                final Address found = address;
                // The field write and the broadcast both run on the main thread through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (found != null) {
                            mAddress = found;
                        }
                        Intent intent = new Intent(getAction());
                        intent.setPackage(mContext.getPackageName());
                        mContext.sendBroadcast(intent);
                    }
                });
            }
        }).start();
    }
}
