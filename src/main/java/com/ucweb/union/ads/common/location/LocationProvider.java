package com.ucweb.union.ads.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known network location; empty values when none or not permitted. */
public final class LocationProvider {
  public final String latitude;
  public final String longitude;

  private LocationProvider(String latitude, String longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public static LocationProvider get(Context context) {
    Location location = null;
    try {
      LocationManager manager =
          (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    } catch (RuntimeException e) {
      // no permission or no location service
    }
    return location == null ? new LocationProvider("", "")
        : new LocationProvider(String.valueOf(location.getLatitude()),
            String.valueOf(location.getLongitude()));
  }
}
