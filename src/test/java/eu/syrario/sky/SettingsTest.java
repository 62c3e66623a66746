/*
 * Tests the settings screen and SettingsStore: preference summaries and the toolbar, a chosen zone
 * offset reaching the main screen's offset label and moon sign, how the offset switches between
 * the system zone and a chosen one, and location updates. The zone list stores the index of an
 * offset in pref_zone_offset_values, which zoneIndex computes, and restoreZone resets the default
 * zone after each test.
 */
package eu.syrario.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import eu.syrario.sky.activity.MoonActivity;
import eu.syrario.sky.activity.SettingsActivity;
import eu.syrario.sky.settings.SettingsStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Read when the test instance is built, before a test changes the default zone, so restoreZone
     * can put it back.
     */
    private final TimeZone system = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(system);
    }

    /** Index of an offset in pref_zone_offset_values, as the zone list stores it. */
    private String zoneIndex(String offset) {
        // Gives the position as a string, e.g. "2" if "5.5" were the third value; an offset not in
        // the list gives "-1".
        return Integer.toString(java.util.Arrays.asList(context.getResources()
                .getStringArray(R.array.pref_zone_offset_values)).indexOf(offset));
    }

    @Test
    public void summariesFollowTheStoredValues() {
        prefs.edit().putString("location_latitude", "51.5").putString("notification_offset_value", "60")
                .putString("user_zone_offset", zoneIndex("5.5")).commit();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings);
        assertEquals("51.5", fragment.findPreference("location_latitude").getSummary().toString());
        // An offset of 60 minutes reads as "1 hour before", and the stored index for 5.5 as
        // UTC+05:30.
        assertEquals("1 hour before", fragment.findPreference("notification_offset_value").getSummary().toString());
        assertEquals("UTC+05:30", fragment.findPreference("user_zone_offset").getSummary().toString());
        assertEquals("Settings", MoonScreen.text(activity, R.id.toolbar_text_view));

        // Calling the change listener by hand updates the summary to the new value.
        fragment.findPreference("location_longitude").getOnPreferenceChangeListener()
                .onPreferenceChange(fragment.findPreference("location_longitude"), "-0.12");
        assertEquals("-0.12", fragment.findPreference("location_longitude").getSummary().toString());

        activity.findViewById(R.id.toolbar_menu_image).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenZoneOffsetChangesTheMainScreen() {
        // The evening zone makes local time 18:xx, so the picked day's time of day is known;
        // offset -3 is then chosen over the system zone.
        TimeZone.setDefault(MoonScreen.eveningZone());
        prefs.edit().putBoolean("use_system_time_zone", false).putString("user_zone_offset", zoneIndex("-3")).commit();
        MoonActivity activity = MoonScreen.launch();
        // The label ends in a line break; replacing the platform separator keeps the check the
        // same on any host.
        assertEquals("UTC-3:00\n", MoonScreen.text(activity, R.id.labelTimeOffset).replace(System.lineSeparator(), "\n"));

        // The picked day keeps the time of day, 18:xx here, which is 21:xx UTC: the Moon has left
        // Capricorn, where it was in the morning.
        MoonScreen.clickAction(activity, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here, so this is 4 March 2027.
        picker.updateDate(2027, Calendar.MARCH, 4);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Choosing a date reloads the data, so the test waits again before reading the sign.
        MoonScreen.awaitData(activity);
        assertEquals("Aquarius", MoonScreen.text(activity, R.id.lblMoonSign));
    }

    @Test
    public void zoneOffsetFollowsTheSystemUnlessAnOffsetIsChosen() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        SettingsStore store = new SettingsStore(context);
        assertEquals(5.5f, store.getTimeZoneOffset(), 0);
        // Turning off the system zone with no chosen offset still gives the system's 5.5.
        prefs.edit().putBoolean("use_system_time_zone", false).commit();
        assertEquals(5.5f, store.getTimeZoneOffset(), 0);
        // Only once an offset is stored does the store return it, here -3.
        prefs.edit().putString("user_zone_offset", zoneIndex("-3")).commit();
        assertEquals(-3f, store.getTimeZoneOffset(), 0);
        prefs.edit().putBoolean("use_system_time_zone", true).commit();
        assertEquals(5.5f, store.getTimeZoneOffset(), 0);
        // Summer time counts; one of these two zones is on it on any day of the year.
        for (String id : new String[] {"Europe/Berlin", "Australia/Sydney"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            // The expected value is the zone's current offset in hours, e.g. 7,200,000 ms in
            // Berlin summer time gives 2.0.
            assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f, store.getTimeZoneOffset(), 0);
        }
    }

    @Test
    public void updateLocationSavesTheLastKnownLocation() {
        SettingsStore store = new SettingsStore(context);
        store.saveLocation(51.5, -0.12);
        // Before any location is simulated, updateLocation keeps the saved 51.5 and -0.12.
        store.updateLocation();
        assertEquals(51.5, store.getLatitude(), 1e-9);
        assertEquals(-0.12, store.getLongitude(), 1e-9);

        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.2);
        location.setLongitude(16.37);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
        // Once GPS is enabled with a simulated fix, updateLocation saves that fix's coordinates.
        store.updateLocation();
        assertEquals(48.2, store.getLatitude(), 1e-9);
        assertEquals(16.37, store.getLongitude(), 1e-9);
    }
}
