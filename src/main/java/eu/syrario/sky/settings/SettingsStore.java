/*
 * Reads and writes the default SharedPreferences under fixed keys for location, time zone,
 * notification and first-run settings. Numeric settings are stored as strings, so the getters
 * parse them: the location getters fall back to defaults on any failure, while the others let
 * parse errors propagate. getTimeZoneOffset combines the system offset, cached in static fields
 * shared by all instances, with an optional user-chosen zone. updateLocation copies a last known
 * position from an enabled provider into the same preferences through saveLocation.
 */
package eu.syrario.sky.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import eu.syrario.sky.R;

import java.util.List;

public class SettingsStore {
    public static float timeZoneOffset;
    /**
     * Loaded by the first constructor and then shared by all instances; the stored
     * user_zone_offset is an index into this array.
     */
    private static String[] zoneOffsetValues = null;
    public static boolean offsetLoaded = false;
    private final Context context;
    private SharedPreferences prefs;

    /**
     * One editor per instance, shared by saveLocation and setFirstRun; commit writes synchronously
     * and reports whether it succeeded.
     */
    private SharedPreferences.Editor editor = null;

    public SettingsStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
        editor = prefs.edit();
        if (zoneOffsetValues == null) {
            zoneOffsetValues = context.getResources().getStringArray(R.array.pref_zone_offset_values);
        }
    }

    public void updateLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the list to enabled providers; with none enabled, no location is
        // saved.
        List<String> providers = locationManager.getProviders(true);

        Location location = null;

        /** loop over the providers backwards and stop at the first one with a last known location */
        for (int i = providers.size() - 1; i >= 0; i--) {
            location = locationManager.getLastKnownLocation(providers.get(i));
            if (location != null) break;
        }

        // When no provider has a last known location, the stored position is kept.
        if (location != null) {
            saveLocation(location.getLatitude(), location.getLongitude());
        }
    }

    public boolean saveLocation(double latitude, double longitude) {
        editor.putString("location_latitude", Double.toString(latitude));
        editor.putString("location_longitude", Double.toString(longitude));
        // Both coordinates go out in a single commit, so they are written together or not at all.
        return editor.commit();
    }

    public float getTimeZoneOffset() {
        // offsetLoaded is not set in this class, so the system offset is recomputed on each call.
        // Example: a zone offset of 330 minutes gives 5.5 hours. Daylight saving is included.
        if (!offsetLoaded) {
            CalendarDate now = new CalendarDate();
            timeZoneOffset = (float) now.getZoneOffsetMinutes() / 60;
        }

        float retOffset = 0.0f;
        if (prefs.getBoolean("use_system_time_zone", true)) {
            retOffset = timeZoneOffset;
        } else {
            // The stored value is a position in zoneOffsetValues; -1, also the default when the
            // key is missing, falls back to the system offset. If the entry at that index is 5.5,
            // the method returns 5.5 hours. Non-numeric text throws NumberFormatException.
            int selectedZone = Integer.parseInt(prefs.getString("user_zone_offset", "-1"));
            if (selectedZone == -1) {
                retOffset = timeZoneOffset;
            } else {
                retOffset = Float.parseFloat(zoneOffsetValues[selectedZone]);
            }
        }

        return retOffset;
    }

    public double getLatitude() {
        double ret = 42.90f;
        // Any exception, including one from a non-numeric stored string, keeps the built-in
        // default.
        try {
            String value = prefs.getString("location_latitude", "42.9");
            ret = Double.parseDouble(value);
        } catch (Exception ignored) {
        }
        return ret;
    }

    public double getLongitude() {
        double ret = 24.45f;
        try {
            String value = prefs.getString("location_longitude", "24.45");
            ret = Double.parseDouble(value);
        } catch (Exception ignored) {
        }
        return ret;
    }

    public boolean is12HourMode() {
        return prefs.getBoolean("use_12_hours_mode", false);
    }

    public boolean isFirstRun() {
        return prefs.getBoolean("app_first_run", true);
    }

    public void setFirstRun(boolean value) {
        editor.putBoolean("app_first_run", value);
        editor.commit();
    }

    public long getNotificationOffset() {
        // Unlike the location getters, a non-numeric stored value throws NumberFormatException
        // here.
        return Long.parseLong(prefs.getString("notification_offset_value", "0"));
    }

    public boolean isNotificationDisabled() {
        // The preference stores an enabled flag, which is inverted here; a missing key counts as
        // enabled, so the method returns false.
        return !prefs.getBoolean("notification_enabled", true);
    }

    public boolean isNewPhaseEnabled() {
        return prefs.getBoolean("notification_phase_new", false);
    }

    public boolean isFirstQuarterEnabled() {
        return prefs.getBoolean("notification_phase_1stq", false);
    }

    public boolean isFullPhaseEnabled() {
        return prefs.getBoolean("notification_phase_full", false);
    }

    public boolean isThirdQuarterEnabled() {
        return prefs.getBoolean("notification_phase_3rdq", false);
    }

}
