// Stands in for androidbrowserhelper's locationdelegation LocationDelegationExtraCommandHandler (not served). It serves
// the browser's location commands from the platform LocationManager; the permission check reports the current grant
// instead of showing the library's permission request screen.
package com.google.androidbrowserhelper.locationdelegation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.browser.trusted.TrustedWebActivityCallbackRemote;
import androidx.core.content.ContextCompat;

import com.google.androidbrowserhelper.trusted.ExtraCommandHandler;

public class LocationDelegationExtraCommandHandler implements ExtraCommandHandler {
    static final String CHECK_LOCATION_PERMISSION_COMMAND_NAME = "checkAndroidLocationPermission";
    static final String START_LOCATION_COMMAND_NAME = "startLocation";
    static final String STOP_LOCATION_COMMAND_NAME = "stopLocation";
    private LocationListener mListener;

    @Override
    public Bundle handleExtraCommand(Context context, String commandName, Bundle args, TrustedWebActivityCallbackRemote callback) {
        Bundle result = new Bundle();
        result.putBoolean(EXTRA_COMMAND_SUCCESS, false);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        switch (commandName) {
            case CHECK_LOCATION_PERMISSION_COMMAND_NAME: {
                if (callback == null) break;
                Bundle granted = new Bundle();
                granted.putBoolean("locationPermissionResult",
                        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                send(callback, CHECK_LOCATION_PERMISSION_COMMAND_NAME, granted);
                result.putBoolean(EXTRA_COMMAND_SUCCESS, true);
                break;
            }
            case START_LOCATION_COMMAND_NAME: {
                if (callback == null) break;
                stop(lm);
                String provider = args.getBoolean("enableHighAccuracy") ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                mListener = location -> send(callback, "onNewLocationAvailable", toBundle(location));
                try {
                    lm.requestLocationUpdates(provider, 0L, 0f, mListener, Looper.getMainLooper());
                } catch (RuntimeException e) {
                    // No permission (SecurityException) or no such provider on this device.
                    Bundle error = new Bundle();
                    error.putString("message", String.valueOf(e.getMessage()));
                    send(callback, "onNewErrorAvailable", error);
                }
                result.putBoolean(EXTRA_COMMAND_SUCCESS, true);
                break;
            }
            case STOP_LOCATION_COMMAND_NAME:
                stop(lm);
                result.putBoolean(EXTRA_COMMAND_SUCCESS, true);
                break;
        }
        return result;
    }

    private void stop(LocationManager lm) {
        if (mListener != null) lm.removeUpdates(mListener);
        mListener = null;
    }

    private static Bundle toBundle(Location location) {
        Bundle b = new Bundle();
        b.putDouble("latitude", location.getLatitude());
        b.putDouble("longitude", location.getLongitude());
        b.putLong("timeStamp", location.getTime());
        if (location.hasAltitude()) b.putDouble("altitude", location.getAltitude());
        if (location.hasAccuracy()) b.putDouble("accuracy", location.getAccuracy());
        if (location.hasBearing()) b.putDouble("bearing", location.getBearing());
        if (location.hasSpeed()) b.putDouble("speed", location.getSpeed());
        return b;
    }

    private static void send(TrustedWebActivityCallbackRemote callback, String name, Bundle args) {
        try {
            callback.runExtraCallback(name, args);
        } catch (Exception e) {
            // The browser went away; nothing to report to.
        }
    }
}
