/*
 * Shows the moon data for one selected day, held in a Calendar field. loadMoonData hands a copy of
 * that day to a worker thread, which computes age, illumination, phase, zodiac sign, rise and set
 * times and the month's phase list into a fresh MoonInfo. The worker posts that MoonInfo through a
 * UI-thread Handler to updateMoonViews. Toolbar actions, a date picker, swipes and results from
 * the calendar screens change the day and reload it. A sliding side menu built from the
 * SidebarItem enum opens the other screens, sometimes showing a loaded interstitial ad instead.
 * onCreate must set the content view, bind the views and create the SettingsStore before the first
 * load, because loadMoonData and its worker use them.
 */
package eu.syrario.sky.activity;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import eu.syrario.sky.R;
import eu.syrario.sky.core.MoonCalculator;
import eu.syrario.sky.dialog.AboutDialog;
import eu.syrario.sky.fragment.ToolbarFragment;
import eu.syrario.sky.service.AdRequestFactory;
import eu.syrario.sky.service.AlarmService;
import eu.syrario.sky.service.BackExitGuard;
import eu.syrario.sky.service.ShareIntents;
import eu.syrario.sky.settings.SettingsStore;
import eu.syrario.sky.sidebar.adapter.SidebarAdapter;
import eu.syrario.sky.sidebar.item.SidebarGroupEntry;
import eu.syrario.sky.sidebar.item.SidebarIconEntry;
import eu.syrario.sky.util.MoonImages;
import eu.syrario.sky.util.Zodiac;
import eu.syrario.sky.view.FadeFrameLayout;
import eu.syrario.sky.view.SwipeTouchListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class MoonActivity extends BaseActivity {
    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; the
     * worker in loadMoonData relies on this to run updateMoonViews on the UI thread.
     */
    private final Handler handler = new Handler();
    // Sliding side menu.
    private SlidingMenu slidingMenu;
    // Decides whether a back press exits this activity.
    private BackExitGuard backPressGuard;
    /**
     * The day being shown, including its time of day; only the UI thread edits it, and each load
     * gives its worker a clone.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Set by the ad listener once an interstitial has loaded and cleared when it is shown, so each
     * loaded ad is shown at most once.
     */
    private AtomicBoolean adsReady = new AtomicBoolean(false);
    private InterstitialAd interstitialAd;
    /**
     * Static, so it survives activity recreation in the same process and AlarmService is started
     * from onCreate only until one start succeeds.
     */
    private static boolean serviceStarted = false;

    /**
     * Bundle key under which adsCounter survives recreation.
     */
    private final String adsCounterKey = "state:ads_counter";
    /**
     * Counts menu clicks that found an ad ready; showInterstitialIfReady shows an ad only once
     * this passes 1.
     */
    private int adsCounter = 0;

    /**
     * Saves adsCounter so a rotation or recreation does not restart the count that
     * showInterstitialIfReady checks.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(adsCounterKey,adsCounter);
    }

    /**
     * Restores adsCounter only when the bundle holds the key; otherwise it keeps its current
     * value.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState!=null && savedInstanceState.containsKey(adsCounterKey)) {
            adsCounter=savedInstanceState.getInt(adsCounterKey);
        }
    }

    /**
     * Creates the interstitial and starts a load; the listener logs a "loaded" analytics event and
     * marks the ad ready for showInterstitialIfReady.
     */
    private void initAds() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "loaded");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Interstitial");
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ads");
                // analytics is assigned in onCreate before initAds runs, so it is set when this
                // callback fires.
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                adsReady.set(true);
            }
        });
        interstitialAd.loadAd(AdRequestFactory.createRequestBuilder(this).build());
    }

    /**
     * Returns true only when an ad was shown. Because && short-circuits, the counter rises only
     * while an ad is ready: the first such call takes adsCounter to 1 and shows nothing, and the
     * second takes it to 2 and shows the ad. Callers that open a screen treat true as "do not open
     * it on this click".
     */
    private boolean showInterstitialIfReady() {
        if (adsReady.get() && ++adsCounter>1) {
            // Cleared before showing, so another click while the ad is up cannot show the same ad
            // again.
            adsReady.set(false);

            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "show");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Interstitial");
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ads");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

            interstitialAd.show();
            return true;
        }
        else {
            return false;
        }
    }

    /* -------------------- Sliding menu handling -------------------- */

    @Override
    protected void onStart() {
        super.onStart();
        // Logs APP_OPEN with empty parameters on every onStart, so coming back from another screen
        // counts as well.
        Bundle params = new Bundle();
        analytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
    }

    @Override
    public ToolbarFragment.ToolbarAction[] createToolbarActions(ToolbarFragment toolbarFragment) {
        // Ids 1 and 2 are the values onToolbarAction switches on.
        return new ToolbarFragment.ToolbarAction[] {
                new ToolbarFragment.ToolbarAction(1, getString(R.string.today), R.drawable.ic_today, 0),
                new ToolbarFragment.ToolbarAction(2, getString(R.string.calendar), R.drawable.ic_event_available, 0)
        };
    }

    @Override
    public void onToolbarAction(ToolbarFragment toolbarFragment, ToolbarFragment.ToolbarAction action) {
        switch(action.getId()) {
            case 1: // today
                // Resets both the date and the time of day to the current moment, then reloads.
                calendar.setTime(new Date());
                loadMoonData();
                break;
            case 2: // calendar
                // The picker opens on the shown day; Calendar.MONTH is zero-based, as
                // DatePickerDialog expects, so it passes through unchanged.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int date = calendar.get(Calendar.DATE);
                new DatePickerDialog(this, dateSetListener, year, month, date).show();
                break;
        }
    }

    @Override
    public void onNavigationClick(ToolbarFragment toolbarFragment) {
        slidingMenu.showMenu(true);
    }
    /**
     * Calculate screen height in dp.
     *
     * @return calculated height in dp.
     */
    private int getScreenHeightDp() {
        final Resources resources = getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        // Divides physical pixels by the density factor; for example 1920 px at density 3.0 gives
        // 640 dp.
        return (int)(metrics.heightPixels / metrics.density);
    }

    /**
     * Initialize and setup sliding menu used in drawer mode.
     *
     */
    private void setupSlidingMenu() {
        final FadeFrameLayout contentLayout = (FadeFrameLayout)findViewById(R.id.content);
        contentLayout.setFadeEnabled(true);
        contentLayout.setFadeDegree(0.7f);

        // Only the part of the height above 360 dp becomes the offset: a 640 dp screen gives 640 -
        // min(640, 360) = 280, and any screen of 360 dp or less gives 0.
        final int heightDp = getScreenHeightDp();
        final int iconViewMinHeightDp = 360; // Height in dp for which menu layout will have no offset.
        final int iconViewActualHeightDp = Math.min(heightDp, iconViewMinHeightDp);
        final int menuOffsetPx = heightDp - iconViewActualHeightDp;

        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMode(SlidingMenu.LEFT);
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        slidingMenu.setBehindOffset(menuOffsetPx);
        // The library's own menu fading is off because the transformer below fades the content
        // layout instead.
        slidingMenu.setFadeEnabled(false);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        // Fade the content layout while the menu opens.
        slidingMenu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {
            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // percentOpen runs from 0 when closed to 1 when fully open; the layout receives
                // it, and invalidate redraws it with the new value at each step.
                contentLayout.setOpenPercent(percentOpen);
                contentLayout.invalidate();
            }
        });

        // The menu layout must be set before setupMenuItems, which looks up the sidebar list and
        // the version label inside it.
        slidingMenu.setMenu(R.layout.sliding_menu);
        setupMenuItems(slidingMenu);
    }

    @Override
    public void onBackPressed() {
        // Only a true answer from the guard lets the default handling finish the activity;
        // otherwise the press is consumed.
        if (backPressGuard.shouldExit()) {
            super.onBackPressed();
        }
    }

    /**
     * Define sidebar menu items.
     */
    private enum SidebarItem {
        //Items
        OVERVIEW(R.string.sidebar_menu_overview, R.drawable.weather_night, R.color.vulcan, false),
        PHASE_CALENDAR(R.string.sidebar_menu_phase_calendar, R.drawable.cisco_webex, R.color.vulcan, false),
        SIGN_CALENDAR(R.string.sidebar_menu_sign_calendar, R.drawable.aries_symbol, R.color.vulcan, false),
        //Labels
        GROUP_SEPARATOR_1(R.string.sidebar_menu_actions),
        //Items
        SETTINGS(R.string.sidebar_menu_settings, R.drawable.ic_settings, R.color.vulcan, false),
        RATE(R.string.sidebar_menu_rate, R.drawable.ic_star, R.color.vulcan, false),
        FEEDBACK(R.string.sidebar_menu_feedback, R.drawable.ic_feedback, R.color.vulcan, false),
        SHARE(R.string.sidebar_menu_share, R.drawable.ic_share, R.color.vulcan, false);

        /**
         * Declaration order matters: setupMenuItems uses each ordinal as the entry id, the click
         * handler maps ids back through values(), and the list shows items in this order.
         * Separators keep icon and color at 0, and those values are never resolved, because
         * separators become group entries.
         */
        final int labelRes;
        final boolean isSeparator;
        final boolean checkable;
        final int iconRes;
        final int colorRes;

        /**
         * Create item of separator type (not clickable) with no check-abilities.
         *
         * @param labelRes label resource that will be used.
         */
        SidebarItem(int labelRes) {
            this.checkable = false;
            this.isSeparator = true;
            this.labelRes = labelRes;
            this.iconRes = 0;
            this.colorRes = 0;
        }

        /**
         * Create clickable item with title, icon, background color and check-ability.
         *
         * @param labelRes label resource that will be used.
         * @param iconRes icon resource that will be used.
         * @param colorRes color resource of the item.
         * @param checkable is item should be checkable.
         */
        SidebarItem(int labelRes, int iconRes, int colorRes, boolean checkable) {
            this.checkable = checkable;
            this.isSeparator = false;
            this.labelRes = labelRes;
            this.iconRes = iconRes;
            this.colorRes = colorRes;
        }
    }

    /**
     * Shared by both calendar screens; onActivityResult reads a "DATE" extra for it.
     */
    private static final int CALENDAR_ACTIVITY_REQUEST = 1;
    /**
     * Used by the options menu path; any result for it triggers a reload.
     */
    private static final int SETTINGS_ACTIVITY_REQUEST = 2;

    /**
     * Prepare sidebar menu items, set their listeners.
     *
     * @param slidingMenu sliding menu, which view contains menu layout with sidebar listview.
     */
    private void setupMenuItems(SlidingMenu slidingMenu) {
        // Every lookup goes through slidingMenu, because the list and label live in the menu
        // layout rather than in the activity content.
        final ListView sidebarList = (ListView)slidingMenu.findViewById(R.id.menu_sidebar);

        final TextView appVersionTextView = (TextView)slidingMenu.findViewById(R.id.sidebar_app_name_version);
        // The shown version is this literal, not read from the package; the feedback subject below
        // repeats it.
        final String title = String.format("%s v%s", getString(R.string.app_name), "2.0.1");
        appVersionTextView.setText(title);

        final SidebarAdapter adapter = new SidebarAdapter(this);
        // Refreshes the rows after each close so that selection changes made by clicks are drawn.
        slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                adapter.notifyDataSetChanged();
            }
        });
        // Add all menu items (based on enum) in the list adapter and eventually setup their resources.
        SidebarIconEntry firstItem = null;
        // Each non-separator item becomes an icon entry whose id is its enum ordinal, and the
        // click handler converts that id back to the enum constant.
        for (SidebarItem item : SidebarItem.values()) {
            if (item.isSeparator) {
                adapter.add(new SidebarGroupEntry(item.labelRes, true));
            }
            else {
                final Resources resources = getResources();
                // The color resource is resolved to a color value without a theme.
                final int tintColor = ResourcesCompat.getColor(resources, item.colorRes, null);
                final SidebarIconEntry sidebarItem =
                        new SidebarIconEntry(item.ordinal(), item.labelRes, item.iconRes, tintColor, item.checkable);
                // OVERVIEW stands for this screen: it is disabled, drawn on the slate background
                // and kept so it can be selected after the loop.
                if (SidebarItem.OVERVIEW.equals(item)) {
                    sidebarItem.setEnabled(false);
                    sidebarItem.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.slate, null));
                    firstItem = sidebarItem;
                }
                adapter.add(sidebarItem);
            }
        }
        // Selected before the adapter is attached, so the first draw already shows it.
        if (firstItem != null) {
            adapter.select(firstItem);
        }
        sidebarList.setAdapter(adapter);

        final MoonActivity activity = this;
        sidebarList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads the row's entry and, only if it is enabled, turns its id (an ordinal) back
                // into the enum constant.
                final SidebarIconEntry item = (SidebarIconEntry)adapterView.getItemAtPosition(position);
                if (item.isEnabled()) {
                    final SidebarItem type = SidebarItem.values()[item.getId()];

                    Intent intent = null;
                    // -1 means no result is expected: the launcher below then uses startActivity
                    // instead of startActivityForResult.
                    int requestCode = -1;
                    Bundle params = new Bundle();
                    params.putString("item_id", type.toString());
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "menu");
                    // Every enabled click is logged with the constant's name before anything else
                    // happens.
                    analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                    switch (type) {
                        case OVERVIEW:
                            // For OVERVIEW only an ad may be shown; there is no screen to open.
                            showInterstitialIfReady();
                            break;
                        case PHASE_CALENDAR:
                            // If an ad is shown, the calendar does not open on this click and has
                            // to be chosen again. Otherwise it opens at the shown day, and its
                            // result returns through CALENDAR_ACTIVITY_REQUEST.
                            if (!showInterstitialIfReady()) {
                                intent = new Intent(activity, PhasesCalendarActivity.class);
                                intent.putExtra("DATE", calendar.getTimeInMillis());
                                requestCode = CALENDAR_ACTIVITY_REQUEST;
                            }
                            break;
                        case SIGN_CALENDAR:
                            if (!showInterstitialIfReady()) {
                                intent = new Intent(activity, SignsCalendarActivity.class);
                                intent.putExtra("DATE", calendar.getTimeInMillis());
                                requestCode = CALENDAR_ACTIVITY_REQUEST;
                            }
                            break;
                        // Opened without a request code, so returning from here does not reach the
                        // SETTINGS_ACTIVITY_REQUEST reload in onActivityResult.
                        case SETTINGS:
                            intent = new Intent(activity, SettingsActivity.class);
                            break;
                        case RATE:
                            intent = ShareIntents.createRateIntent(activity);
                            break;
                        case FEEDBACK:
                            // The subject is the app name plus the fixed version, the body is
                            // empty and the chooser title is the contact string.
                            intent = ShareIntents.createEmailIntent(
                                    new ShareIntents.ShareContent()
                                            .setSubject(getString(R.string.app_name) + " v2.0.1")
                                            .setEmail("developer@mail.example")
                                            .setText("")
                                            .setTitle(getString(R.string.contact_us))
                            );
                            break;
                        case SHARE:
                            intent = ShareIntents.createShareAppIntent();
                            break;
                        default:
                            break;
                    }
                    // Close sliding menu when any item is clicked.
                    if (slidingMenu.isMenuShowing()) {
                        slidingMenu.showContent();
                    }
                    // Mark the clicked item as selected.
                    if (item.isCheckable()) {
                        // Every enum constant is declared non-checkable, so this branch does not
                        // run with the current items.
                        adapter.select(item);
                    }
                    // Start the activity that matches the clicked item.
                    if (intent != null) {
                        // Copied into finals so the anonymous Runnable can capture them.
                        final int finalRequestCode = requestCode;
                        final Intent finalIntent = intent;
                        // The launch waits 200 ms on the menu view's queue, after showContent
                        // above has started closing the menu.
                        slidingMenu.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (finalRequestCode > -1) {
                                    startActivityForResult(finalIntent, finalRequestCode);
                                }
                                else {
                                    startActivity(finalIntent);
                                }
                            }
                        }, 200);
                    }
                }
            }
        });
    }

    /* -------------------- Swipe listener -------------------- */

    /**
     * Install swipe listener on the layout containing main content.
     */
    private void setupSwipeListener() {
        final LinearLayout swipeLayout = findTypedView(R.id.swipe_layout);
        swipeLayout.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                // A left swipe moves one day forward and a right swipe one day back; the time of
                // day stays the same.
                shiftDate(+1);
            }

            @Override
            public void onSwipeRight() {
                shiftDate(-1);
            }
        });
    }

    private void setupRatePrompt() {
        // AppRate's monitor counts launches. The dialog is offered once the app has been installed
        // for 5 days and launched 5 times, and again 2 days after "remind later". The button
        // listener only logs which button was pressed.
        AppRate.with(this)
                .setInstallDays(5)
                .setLaunchTimes(5).setRemindInterval(2)
                .setCancelable(true).setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MoonActivity.class.getName(), Integer.toString(which));
                    }
                }).monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /* -------------------- Activity lifecycle events -------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from starting the service is printed and ignored so the screen still
        // builds; serviceStarted then stays false and the next onCreate tries again.
        try {
            if (!serviceStarted) {
                getApplicationContext().startService(new Intent(getApplicationContext(), AlarmService.class));
                serviceStarted = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        backPressGuard = new BackExitGuard(this);
        // The layout must be set before setupSlidingMenu and bindViews look up views in it.
        setContentView(R.layout.activity_moon);
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        setupRatePrompt();
        setTitle(R.string.title_activity_moon_summary);
        setupSlidingMenu();
        setupSwipeListener();
        // Created before loadMoonData, whose worker reads the time zone, clock format and location
        // from it.
        settingsStore = new SettingsStore(getApplicationContext());
        // Views are bound before the first load because loadMoonData shows the progress indicator
        // straight away.
        bindViews();
        loadMoonData();
        initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_moon, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opened here use SETTINGS_ACTIVITY_REQUEST, so the data reloads on return; other
        // items go to the base class.
        switch (item.getItemId()) {
            case R.id.menu_settings:
                startActivityForResult(new Intent(this, SettingsActivity.class), SETTINGS_ACTIVITY_REQUEST);
                break;
            case R.id.menu_about:
                AboutDialog aboutDialog = new AboutDialog(this);
                aboutDialog.setTitle("About this app");
                aboutDialog.show();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private TextView currentDateLabel;
    private TextView timeOffsetLabel;
    private TextView moonPhaseLabel;
    private TextView moonAgeLabel;
    private TextView phaseOneLabel;
    private TextView phaseTwoLabel;
    private TextView phaseThreeLabel;
    private TextView phaseFourLabel;
    private TextView moonLitLabel;
    private TextView moonSignLabel;
    private TextView moonRiseLabel;
    private TextView moonSetLabel;
    private TextView phaseOneTimeLabel;
    private TextView phaseTwoTimeLabel;
    private TextView phaseThreeTimeLabel;
    private TextView phaseFourTimeLabel;
    private ImageView phaseOneImage;
    private ImageView phaseTwoImage;
    private ImageView phaseThreeImage;
    private ImageView phaseFourImage;
    private ProgressBar progressIndicator;
    private ImageView moonImage;
    private ImageView signImage;
    /**
     * Filled by bindViews with four entries each, in phase order one to four; updateMoonViews
     * indexes all three with the same row counter.
     */
    private TextView [] phaseLabels=null;
    private TextView [] phaseTimeLabels=null;
    private ImageView [] phaseImages=null;

    private SettingsStore settingsStore;

    private FirebaseAnalytics analytics;

    /**
     * Binds every moon view once; it runs after setContentView and before the first loadMoonData.
     */
    private void bindViews() {
        currentDateLabel=findTypedView(R.id.label_current_date);
        phaseOneTimeLabel=(TextView) findViewById(R.id.labelPhaseOneTime);
        phaseTwoTimeLabel=(TextView) findViewById(R.id.labelPhaseTwoTime);
        phaseThreeTimeLabel=(TextView) findViewById(R.id.labelPhaseTreeTime);
        phaseFourTimeLabel=(TextView) findViewById(R.id.labelPhaseFourTime);
        phaseOneImage=(ImageView) findViewById(R.id.imgPhaseOne);
        phaseTwoImage=(ImageView) findViewById(R.id.imgPhaseTwo);
        phaseThreeImage=(ImageView) findViewById(R.id.imgPhaseTree);
        phaseFourImage=(ImageView) findViewById(R.id.imgPhaseFour);
        timeOffsetLabel=(TextView) findViewById(R.id.labelTimeOffset);
        moonPhaseLabel=(TextView) findViewById(R.id.lblMoonPhase);
        moonAgeLabel=(TextView) findViewById(R.id.lblMoonAge);
        phaseOneLabel=(TextView) findViewById(R.id.labelPhaseOne);
        phaseTwoLabel=(TextView) findViewById(R.id.labelPhaseTwo);
        phaseThreeLabel=(TextView) findViewById(R.id.labelPhaseTree);
        phaseFourLabel=(TextView) findViewById(R.id.labelPhaseFour);
        moonLitLabel=(TextView) findViewById(R.id.lblMoonLit);
        moonSignLabel=(TextView) findViewById(R.id.lblMoonSign);
        moonRiseLabel=(TextView) findViewById(R.id.labelMoonRise);
        moonSetLabel=(TextView) findViewById(R.id.labelMoonSet);

        signImage=(ImageView) findViewById(R.id.imgSign);
        moonImage=(ImageView) findViewById(R.id.imgMoon);
        progressIndicator=(ProgressBar) findViewById(R.id.progressIndicator);

        phaseLabels=new TextView[]{phaseOneLabel,phaseTwoLabel,phaseThreeLabel,phaseFourLabel};
        phaseTimeLabels=new TextView[]{phaseOneTimeLabel,phaseTwoTimeLabel,phaseThreeTimeLabel,phaseFourTimeLabel};
        phaseImages=new ImageView[]{phaseOneImage,phaseTwoImage,phaseThreeImage,phaseFourImage};

        // Hidden until loadMoonData shows it; updateMoonViews hides it again.
        progressIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Holder for one day's computed texts and image resources, filled on a worker thread and then
     * handed to the UI thread as a whole. data holds rows of date, time and phase code, and a row
     * may be null.
     */
    private static final class MoonInfo {
        public Object [][] data;
        public String currentDateText;
        public String timeOffsetText;
        public String moonAgeText;
        public String moonPhaseText;
        public String moonSignText;
        public String moonRiseText;
        public String moonSetText;
        public int moonImageRes;
        public int signImageRes;
        public String moonLitText;
    }
    /**
     * Starts empty so the field is never null; updateMoonViews reads it only after a worker has
     * replaced it.
     */
    private MoonInfo moonInfo=new MoonInfo();
    // Counts loads on the UI thread; a worker's result is shown only while its load is the newest.
    private int loadCount=0;

    private void updateMoonViews() {
        // Only the phase times use the 12-hour setting here; the worker has already formatted the
        // rise and set texts.
        boolean is12hour=settingsStore.is12HourMode();

        // Parses the joined date, time and "UTC+0" strings; the output formatters below are fixed
        // to UTC so the device time zone does not shift the result a second time.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-M-dd kk:mm Z");
        float timeOffset=settingsStore.getTimeZoneOffset();
        String format = is12hour ? "h:mm a" : "kk:mm";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        int i=0;
        for (Object [] row:moonInfo.data) {
            String phaseDate="";
            String phaseTime="";
            int imageResource;
            if (row!=null) {
                // Each row holds date, time and phase code in that order; the time passes through
                // MoonCalculator.formatTime before it is joined for parsing.
                String date = row[0].toString();
                String time = MoonCalculator.formatTime(row[1].toString(), false);
                String phase = row[2].toString();
                String dateTime = String.format("%s %s UTC+0", date, time);
                try {
                    Date dt = df.parse(dateTime);
                    // Shift the parsed UTC time by the configured offset.
                    dt.setTime(dt.getTime() + (int)(timeOffset * 60 * 60 * 1000));
                    // For an offset of 5.5 hours the shift is 5.5 × 3,600,000 = 19,800,000 ms, so
                    // a phase at 22:00 UTC is shown at 03:30 on the next day.
                    phaseDate = dateFormat.format(dt);
                    phaseTime = timeFormat.format(dt);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // A parse failure shows "?" for both the date and the time of that row only.
                    phaseTime=phaseDate="?";
                }
                // Matching ignores case, and any unrecognized code keeps the moon_0_20 default,
                // the same image as "new".
                imageResource = R.drawable.moon_0_20;
                if ("new".compareToIgnoreCase(phase)==0) {
                    imageResource = R.drawable.moon_0_20;
                }
                else if ("1stq".compareToIgnoreCase(phase)==0) {
                    imageResource = R.drawable.moon_6_20;
                }
                else if ("full".compareToIgnoreCase(phase)==0) {
                    imageResource = R.drawable.moon_13_20;
                }
                else if ("3rdq".compareToIgnoreCase(phase)==0) {
                    imageResource = R.drawable.moon_21_20;
                }
                phaseImages[i].setImageResource(imageResource);
            }

            // A null row gets empty labels but keeps its earlier image; i still advances, so rows
            // stay aligned with their label positions.
            phaseLabels[i].setText(phaseDate);
            phaseTimeLabels[i++].setText(phaseTime);
        }

        currentDateLabel.setText(moonInfo.currentDateText);
        timeOffsetLabel.setText(moonInfo.timeOffsetText);
        moonAgeLabel.setText(moonInfo.moonAgeText);
        moonPhaseLabel.setText(moonInfo.moonPhaseText);
        moonLitLabel.setText(moonInfo.moonLitText);
        moonSignLabel.setText(moonInfo.moonSignText);
        signImage.setImageResource(moonInfo.signImageRes);
        moonImage.setImageResource(moonInfo.moonImageRes);

        moonRiseLabel.setText(moonInfo.moonRiseText);
        moonSetLabel.setText(moonInfo.moonSetText);
        // Hides the indicator shown by loadMoonData once every view is filled.
        progressIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Only year, month and day change; the hour and minute already in calendar are kept and feed
     * the zodiac calculation.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DATE, dayOfMonth);
            loadMoonData();
        }
    };

    // Computes the moon data on a worker thread and posts the view update to the UI thread.
    private void loadMoonData() {
        // Shown on the UI thread before the worker starts; only the newest load's result hides it
        // again.
        progressIndicator.setVisibility(View.VISIBLE);
        // The worker reads its own copy of the day and fills its own MoonInfo, so a later load
        // cannot change either halfway through.
        final Calendar calendar=(Calendar) this.calendar.clone();
        // loadCount is read and written only on the UI thread, here and in the posted Runnable, so
        // it needs no synchronization.
        final int load=++loadCount;
        Thread worker=new Thread() {
            @Override
            public void run() {
                final MoonInfo moonInfo=new MoonInfo();
                // Settings are read on the worker at computation time, so a settings change made
                // after this point shows only with the next load.
                boolean is12hour=settingsStore.is12HourMode();
                Locale locale=Locale.getDefault();
                String strDate = new SimpleDateFormat("dd MMM, yyyy", locale).format(calendar.getTime());
                moonInfo.currentDateText =strDate;

                final int year=calendar.get(Calendar.YEAR);
                // Calendar months are zero-based, so 1 is added and the calculators receive 1 to
                // 12, for example March as 3.
                final int month=calendar.get(Calendar.MONTH)+1;
                final int day=calendar.get(Calendar.DATE);
                final int hour=calendar.get(Calendar.HOUR_OF_DAY);
                final int minute=calendar.get(Calendar.MINUTE);

                // Offset from UTC in hours, possibly fractional, such as 5.5.
                final float timeZoneOffset=getTimeOffset();
                final double latitude=settingsStore.getLatitude();
                final double longitude=settingsStore.getLongitude();

                final double seconds=0;
                final int zodiacIndex= Zodiac.zodiacSignIndex(day,month,year,hour,minute,seconds,timeZoneOffset);

                final double moonAge= MoonCalculator.moonAge(year,month,day,timeZoneOffset);
                final double illumination= MoonCalculator.illumination(year, month, day, timeZoneOffset);

                // Only positive offsets get an explicit "+", negative ones carry their own minus
                // from the number, and 0.0 yields "UTC00:00".
                String sign=timeZoneOffset>0?"+":"";
                // Examples: 3.0 becomes "UTC+03:00", 5.5 "UTC+05:30" and -3.0 "UTC-3:00". The %n
                // adds a line separator at the end.
                String timeZone=String.format(Locale.ENGLISH, "%02d:%02d%n", (int) timeZoneOffset, Math.round(Math.abs(timeZoneOffset) * 60) % 60);
                moonInfo.timeOffsetText =String.format(locale,"UTC%s%s",sign,timeZone);
                // Age and illumination are rounded to whole numbers: 14.6 days shows as "15 days",
                // and 99.7 lit shows as "100%".
                moonInfo.moonAgeText =String.format(locale,"%.0f days",moonAge);
                moonInfo.moonLitText=String.format(locale,"Lit:\n%.0f%%",illumination);
                moonInfo.moonSignText=Zodiac.getZodiacName(zodiacIndex);
                moonInfo.moonPhaseText=MoonCalculator.getMoonPhaseText(year,month,day,timeZoneOffset);
                // The phase list is computed from the date alone; updateMoonViews applies the time
                // zone offset when it shows each row.
                moonInfo.data=MoonCalculator.getPhaseList(year, month, day);
                moonInfo.moonImageRes=MoonImages.getMoonImage(moonAge, MoonImages.ImageSize.BIG);
                moonInfo.signImageRes=Zodiac.getZodiacIcon(zodiacIndex);

                // riseSet[0] is the rise time and riseSet[1] the set time, and each is formatted
                // according to the 12-hour setting.
                double[] riseSet=MoonCalculator.riseAndSet(year, month, day, timeZoneOffset, latitude, longitude);
                moonInfo.moonRiseText =MoonCalculator.formatTime(riseSet[0],is12hour);
                moonInfo.moonSetText =MoonCalculator.formatTime(riseSet[1],is12hour);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread, so the newest-load check and the field swap
                        // cannot race with a new load.
                        if (load==loadCount) {
                            MoonActivity.this.moonInfo=moonInfo;
                            updateMoonViews();
                        }
                    }
                });
            }
        };
        worker.start();
    }

    /**
     * Hours from UTC, as stored in the settings.
     */
    private float getTimeOffset() {
        return settingsStore.getTimeZoneOffset();

    }

    private void shiftDate(int direction) {
        final int date=calendar.get(Calendar.DATE);
        // Calendar is lenient by default, so day 32 rolls into the next month and day 0 into the
        // last day of the previous month.
        calendar.set(Calendar.DATE,date+direction);
        loadMoonData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calendar screens report a chosen day in the "DATE" extra, and the current value is kept
        // if the extra is missing; a cancelled result leaves the day unchanged.
        if (requestCode==CALENDAR_ACTIVITY_REQUEST) {
            if (resultCode == RESULT_OK) {
                long timeMillis = data.getLongExtra("DATE", calendar.getTimeInMillis());
                calendar.setTimeInMillis(timeMillis);
                loadMoonData();
            }
        }
        else if (requestCode==SETTINGS_ACTIVITY_REQUEST) {
            loadMoonData();
        }
    }
}
