package eu.syrario.sky.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import eu.syrario.sky.R;

/**
 * Names the app and its version; the version must match the one MoonActivity shows.
 */
public class AboutDialog extends AlertDialog {
    public AboutDialog(Context context) {
        super(context);
        setMessage(String.format("%s v%s", context.getString(R.string.app_name), "2.0.1"));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
    }
}
