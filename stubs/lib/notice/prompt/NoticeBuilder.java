// A small replacement written for this app, standing in for a rate-this-app prompt library.
package lib.notice.prompt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the user to rate the app once enough days and launches have passed. Rate and
 * No thanks end it for good; Later asks again after the remind interval.
 */
public final class NoticeBuilder {
    private static final long DAY = 86400000L;
    private static final String FIRST = "first_launch", COUNT = "launches", LATER = "later_at", DONE = "done";
    private static NoticeBuilder current;

    private final SharedPreferences prefs;
    private int daysDelay, launchCount, remindInterval;
    private boolean cancelable = true, debug;
    private ProgressListener listener;

    private NoticeBuilder(Context context) {
        prefs = context.getSharedPreferences("notice_prompt", Context.MODE_PRIVATE);
    }

    /** Starts a new configuration, which showIfNeeded then uses. */
    public static NoticeBuilder with(Context context) {
        return current = new NoticeBuilder(context);
    }

    public NoticeBuilder setDaysDelay(int days) {
        daysDelay = days;
        return this;
    }

    public NoticeBuilder setLaunchCount(int n) {
        launchCount = n;
        return this;
    }

    public NoticeBuilder setRemindInterval(int days) {
        remindInterval = days;
        return this;
    }

    public NoticeBuilder setCancelable(boolean c) {
        cancelable = c;
        return this;
    }

    /** With debug on, the prompt shows at every call. */
    public NoticeBuilder setDebug(boolean d) {
        debug = d;
        return this;
    }

    public NoticeBuilder setListener(ProgressListener l) {
        listener = l;
        return this;
    }

    /** Stores the first launch's time once and counts this launch. */
    public void monitor() {
        SharedPreferences.Editor e = prefs.edit();
        if (!prefs.contains(FIRST))
            e.putLong(FIRST, System.currentTimeMillis());
        e.putInt(COUNT, prefs.getInt(COUNT, 0) + 1).apply();
    }

    /** Shows the prompt when it is due; returns whether it was shown. */
    public static boolean showIfNeeded(final Activity activity) {
        final NoticeBuilder nb = current;
        if (nb == null || !(nb.debug || nb.isDue()))
            return false;
        DialogInterface.OnClickListener click = (dialog, which) -> {
            SharedPreferences.Editor e = nb.prefs.edit();
            if (which == DialogInterface.BUTTON_NEUTRAL)
                e.putLong(LATER, System.currentTimeMillis());
            else
                e.putBoolean(DONE, true);
            e.apply();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Intent market = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()));
                if (market.resolveActivity(activity.getPackageManager()) != null)
                    activity.startActivity(market);
            }
            if (nb.listener != null)
                nb.listener.onAction(which);
        };
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks!")
                .setCancelable(nb.cancelable)
                .setPositiveButton("Rate", click)
                .setNeutralButton("Later", click)
                .setNegativeButton("No thanks", click)
                .show();
        return true;
    }

    private boolean isDue() {
        long now = System.currentTimeMillis();
        return !prefs.getBoolean(DONE, false)
                && prefs.getInt(COUNT, 0) >= launchCount
                && now - prefs.getLong(FIRST, now) >= daysDelay * DAY
                && now - prefs.getLong(LATER, 0) >= remindInterval * DAY;
    }
}
