/*
 * Robolectric tests of the main screen, launched through MoonScreen. They check that today's moon
 * data fills every label, and that swipes, toolbar actions, the date picker and a phases-calendar
 * result change the shown day. They check that a load overtaken by a newer one leaves the screen
 * unchanged. They also cover the side menu with its ad dialog, the options menu, the double back
 * press and the rate prompt. Days are compared as the "dd MMM, yyyy" text of label_current_date in
 * the default locale.
 */
package eu.syrario.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import eu.syrario.sky.activity.MoonActivity;
import eu.syrario.sky.activity.PhasesCalendarActivity;
import eu.syrario.sky.activity.SettingsActivity;
import eu.syrario.sky.activity.SignsCalendarActivity;
import eu.syrario.sky.dialog.AboutDialog;
import eu.syrario.sky.settings.SettingsStore;

import hotchemi.android.rate.AppRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MoonActivityTest {
    /**
     * Every text label of the day's data; each must be non-empty and stays unchanged when a stale
     * load ends.
     */
    private static final int[] LABELS = {R.id.label_current_date, R.id.labelTimeOffset, R.id.lblMoonPhase,
            R.id.lblMoonAge, R.id.lblMoonLit, R.id.lblMoonSign, R.id.labelMoonRise, R.id.labelMoonSet};
    /**
     * The date label, time label and image of each upcoming-phase row; four rows.
     */
    private static final int[][] PHASE_ROWS = {{R.id.labelPhaseOne, R.id.labelPhaseOneTime, R.id.imgPhaseOne},
            {R.id.labelPhaseTwo, R.id.labelPhaseTwoTime, R.id.imgPhaseTwo},
            {R.id.labelPhaseTree, R.id.labelPhaseTreeTime, R.id.imgPhaseTree},
            {R.id.labelPhaseFour, R.id.labelPhaseFourTime, R.id.imgPhaseFour}};

    private static String day(Calendar calendar) {
        return new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(calendar.getTime());
    }

    /**
     * Now, moved by shift days, keeping the time of day.
     */
    private static Calendar today(int shift) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, shift);
        return calendar;
    }

    @Test
    public void mainScreenShowsTheMoonDataOfToday() {
        MoonActivity activity = MoonScreen.launch();
        for (int id : LABELS) {
            assertFalse(MoonScreen.text(activity, id).isEmpty());
        }
        assertEquals(day(today(0)), MoonScreen.text(activity, R.id.label_current_date));
        // The offset label starts with UTC, and the lit label puts a whole percentage on its
        // second line. Rise shows HH:mm or --:--, which formatTime gives for a missing event.
        assertTrue(MoonScreen.text(activity, R.id.labelTimeOffset).startsWith("UTC"));
        assertTrue(MoonScreen.text(activity, R.id.lblMoonLit).matches("(?s)Lit:\n\\d+%"));
        assertTrue(MoonScreen.text(activity, R.id.labelMoonRise).matches("\\d\\d:\\d\\d|--:--"));
        for (int[] row : PHASE_ROWS) {
            // Phase rows show a "yyyy-MM-dd" date and an HH:mm time.
            assertTrue(MoonScreen.text(activity, row[0]).matches("\\d{4}-\\d\\d-\\d\\d"));
            assertTrue(MoonScreen.text(activity, row[1]).matches("\\d\\d:\\d\\d"));
            assertNotNull(((ImageView) activity.findViewById(row[2])).getDrawable());
        }
        assertNotNull(((ImageView) activity.findViewById(R.id.imgMoon)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.imgSign)).getDrawable());
    }

    /**
     * Feeds down, move and up events straight to the layout's touch listener along y = 300 within
     * 40 ms; fromX above toX makes a leftward swipe.
     */
    private static void swipe(Activity activity, float fromX, float toX) {
        View layout = activity.findViewById(R.id.swipe_layout);
        View.OnTouchListener listener = shadowOf(layout).getOnTouchListener();
        long t = SystemClock.uptimeMillis();
        listener.onTouch(layout, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        listener.onTouch(layout, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        listener.onTouch(layout, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void swipesAndToolbarActionsChangeTheShownDay() {
        MoonActivity activity = MoonScreen.launch();
        // A leftward swipe shows the next day and each rightward one the previous day, so these
        // three swipes end at yesterday.
        swipe(activity, 600, 100);
        MoonScreen.awaitData(activity);
        assertEquals(day(today(1)), MoonScreen.text(activity, R.id.label_current_date));
        swipe(activity, 100, 600);
        swipe(activity, 100, 600);
        MoonScreen.awaitData(activity);
        assertEquals(day(today(-1)), MoonScreen.text(activity, R.id.label_current_date));

        // Toolbar action 0 returns to today; action 1 opens a DatePickerDialog, and the date it
        // confirms is shown.
        MoonScreen.clickAction(activity, 0);
        MoonScreen.awaitData(activity);
        assertEquals(day(today(0)), MoonScreen.text(activity, R.id.label_current_date));

        MoonScreen.clickAction(activity, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, Calendar.MARCH, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        MoonScreen.awaitData(activity);
        Calendar chosen = Calendar.getInstance();
        chosen.set(2027, Calendar.MARCH, 5);
        assertEquals(day(chosen), MoonScreen.text(activity, R.id.label_current_date));
    }

    @Test
    public void aLoadOvertakenByASecondSwipeIsNotShown() throws Exception {
        MoonActivity activity = MoonScreen.launch();
        // The first load after this waits for the test inside getTimeZoneOffset.
        CountDownLatch release = new CountDownLatch(1);
        AtomicReference<Thread> held = new AtomicReference<>();
        SettingsStore settings = new SettingsStore(activity) {
            @Override
            public float getTimeZoneOffset() {
                // compareAndSet lets only the first caller block; every later call, including the
                // second load's, passes straight through.
                if (held.compareAndSet(null, Thread.currentThread())) {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return super.getTimeZoneOffset();
            }
        };
        // Puts the instance into MoonActivity's private settingsStore, so the next loads call it.
        java.lang.reflect.Field field = MoonActivity.class.getDeclaredField("settingsStore");
        field.setAccessible(true);
        field.set(activity, settings);

        swipe(activity, 600, 100);
        // Spins until the first load is held, so it is still running when the second swipe starts
        // another.
        while (held.get() == null) {
            Thread.sleep(5);
        }
        swipe(activity, 600, 100);
        // The second load ends on today + 2 while the first is still blocked.
        MoonScreen.awaitData(activity);
        String[] shown = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            shown[i] = MoonScreen.text(activity, LABELS[i]);
        }
        assertEquals(day(today(2)), shown[0]);

        // Releases the first load, waits for its thread to end and runs the main looper so any
        // result it posted is delivered; every label must still show the newer day.
        release.countDown();
        held.get().join();
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < LABELS.length; i++) {
            assertEquals(shown[i], MoonScreen.text(activity, LABELS[i]));
        }
    }

    /** Clicks a side-menu entry and returns what was started 200 ms later. */
    private static Intent clickMenuEntry(MoonActivity activity, int position) {
        // Opens the side menu through the toolbar's menu image.
        activity.findViewById(R.id.toolbar_menu_image).performClick();
        ListView list = activity.findViewById(R.id.menu_sidebar);
        assertTrue(list.isShown());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // 200 ms of main-looper time lets the menu close and any delayed start happen;
        // getNextStartedActivity gives null when nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(list.isShown());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sideMenuEntriesStartTheirScreensAndTheSecondCalendarTapShowsTheAd() {
        MoonActivity activity = MoonScreen.launch();
        // Entry 1 starts the phases calendar. The next tap on entry 2 starts nothing and shows an
        // AlertDialog instead, and the tap after it starts the signs calendar.
        assertEquals(PhasesCalendarActivity.class.getName(), clickMenuEntry(activity, 1).getComponent().getClassName());
        // The interstitial has loaded, so the second calendar tap shows it instead.
        assertNull(clickMenuEntry(activity, 2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(SignsCalendarActivity.class.getName(), clickMenuEntry(activity, 2).getComponent().getClassName());
        // Entries 4, 6 and 7 start settings, a chooser and a send intent.
        assertEquals(SettingsActivity.class.getName(), clickMenuEntry(activity, 4).getComponent().getClassName());
        // While nothing resolves the market search intent, entry 5 starts nothing. Once a store is
        // registered for it, the entry opens the app's market details page.
        assertNull(clickMenuEntry(activity, 5));
        assertEquals(Intent.ACTION_CHOOSER, clickMenuEntry(activity, 6).getAction());
        assertEquals(Intent.ACTION_SEND, clickMenuEntry(activity, 7).getAction());

        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "store.example";
        market.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=foo")), market);
        assertEquals(Uri.parse("market://details?id=eu.syrario.sky"), clickMenuEntry(activity, 5).getData());
    }

    @Test
    public void pickedPhaseCalendarDayIsShown() {
        MoonActivity activity = MoonScreen.launch();
        clickMenuEntry(activity, 1);
        // The phases calendar was started for a result. A RESULT_OK reply with a DATE extra, the
        // shape PhasesCalendarActivity returns, moves the main screen to that day.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(request);
        Calendar picked = Calendar.getInstance();
        picked.set(2027, Calendar.JANUARY, 20);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("DATE", picked.getTimeInMillis()));
        MoonScreen.awaitData(activity);
        assertEquals(day(picked), MoonScreen.text(activity, R.id.label_current_date));
    }

    @Test
    public void optionsMenuOpensSettingsForAResultAndAbout() {
        MoonActivity activity = MoonScreen.launch();
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Even a cancelled settings result starts a reload, shown by the progress indicator,
        // before awaitData waits for it.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressIndicator).getVisibility());
        MoonScreen.awaitData(activity);

        // The About item opens AboutDialog.
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void secondBackPressLeaves() {
        MoonActivity activity = MoonScreen.launch();
        // The first back press only shows a toast; the second finishes the activity.
        activity.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratePromptShowsAtTheFifthLaunchFiveDaysAfterTheFirst() throws Exception {
        // The library keeps one instance per process; Robolectric makes a new application per test.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // Backdates the library's stored install date by six days, past the five days the test
        // requires, so only the launch count holds the prompt back.
        RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 6 * DateUtils.DAY_IN_MILLIS)
                .commit();
        // Four launches show no dialog; the fifth shows the rate prompt.
        for (int launch = 1; launch < 5; launch++) {
            MoonScreen.launch();
        }
        assertNull(ShadowDialog.getLatestDialog());
        MoonScreen.launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
