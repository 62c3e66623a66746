package eu.syrario.sky.fragment;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import eu.syrario.sky.R;

public class SettingsFragment extends PreferenceFragment {
	/**
	 * One listener is shared by all bound preferences. Returning true lets every new value be
	 * saved.
	 */
	private static Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			String stringValue = value.toString();

			if (preference instanceof ListPreference) {
				// For list preferences, look up the correct display value in
				// the preference's 'entries' list.
				ListPreference listPreference = (ListPreference) preference;
				// Gives -1 when the value is not among the list values, which clears the summary.
				int index = listPreference.findIndexOfValue(stringValue);

				// Set the summary to reflect the new value.
				preference.setSummary(
						index >= 0
								? listPreference.getEntries()[index]
								: null);

			} else {
				// For all other preferences, set the summary to the value's
				// simple string representation.
				preference.setSummary(stringValue);
			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.fragment_preference);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Each key must exist in fragment_preference. findPreference would return null, and
		// bindSummary would throw. Binding on every start refreshes the summaries.
		String[] keys = new String[]{"notification_offset_value", "location_latitude", "location_longitude", "user_zone_offset"};
		for (String key : keys) {
			bindSummary(findPreference(key));
		}
	}

	/**
	 * Reads the current value with getString, so these keys must hold strings; any other stored
	 * type throws ClassCastException.
	 */
	private static void bindSummary(Preference preference) {
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(changeListener);

		// Trigger the listener immediately with the preference's
		// current value.

		changeListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));

	}
}
