/*
 * Gives a new SettingsStore on each call, built from the application context rather than the
 * caller's.
 */
package eu.syrario.sky.core;

import android.app.Application;
import android.content.Context;

import eu.syrario.sky.settings.SettingsStore;

public class MoonApp extends Application {

    public static SettingsStore getPreferences(Context context) {
        return new SettingsStore(context.getApplicationContext());
    }
}
