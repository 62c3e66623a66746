package eu.syrario.sky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.syrario.sky.activity.MoonActivity;

import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Starts the main screen as the launcher does and waits for its worker thread's data.
 */
final class MoonScreen {
    static MoonActivity launch() {
        MoonActivity activity = Robolectric.buildActivity(MoonActivity.class).setup().get();
        awaitData(activity);
        return activity;
    }

    /** Runs the main looper until the progress indicator is hidden again. */
    static void awaitData(Activity activity) {
        View progress = activity.findViewById(R.id.progressIndicator);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (progress.getVisibility() != View.VISIBLE && text(activity, R.id.label_current_date).length() > 0) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("moon data not loaded");
    }

    /** A zone of whole hours where it is now between 18:00 and 19:00, past noon. */
    static TimeZone eveningZone() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        return TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", (30 - hour) % 24 - 12));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the toolbar action icon at the given index. */
    static void clickAction(Activity activity, int index) {
        ViewGroup holder = activity.findViewById(R.id.toolbar_action_icon_holder);
        holder.getChildAt(index).findViewById(R.id.toolbar_item_icon).performClick();
    }
}
