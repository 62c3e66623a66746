/*
 * Asks for a second back press before exiting. shouldExit shows a toast and returns false when
 * more than ten seconds have passed since the last recorded press, and returns true otherwise.
 */
package eu.syrario.sky.service;

import android.content.Context;
import android.widget.Toast;

public class BackExitGuard {

	private final Context context;

	private final long exitIntervalMillis = 10000;

	private long lastBackPressMillis = 0;

	public BackExitGuard(Context context) {
		this.context = context;
	}

	public boolean shouldExit() {
		boolean shouldExit = true;
		long currentBackPressMillis = System.currentTimeMillis();

		// The stamp moves only on a refused press, so every press within ten seconds of it returns
		// true.
		if (currentBackPressMillis - lastBackPressMillis > exitIntervalMillis) {
			lastBackPressMillis = currentBackPressMillis;
			Toast.makeText(context, "Please click BACK again to exit", Toast.LENGTH_LONG).show();
			shouldExit = false;
		}
		return shouldExit;
    }

}
