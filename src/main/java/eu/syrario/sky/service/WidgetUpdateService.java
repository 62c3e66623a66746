/*
 * Redraws the app's home-screen widgets on a background thread and re-arms itself every six hours.
 * Update requests add widget ids to a static queue shared by all instances. The lock guards that
 * queue and the running flag, so at most one worker thread drains it at a time. The worker builds
 * views by provider class, then schedules the next UPDATE_ALL alarm and stops the service unless a
 * newer worker has taken over.
 */
package eu.syrario.sky.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.format.Time;
import android.widget.RemoteViews;

import eu.syrario.sky.widget.MediumWidget;
import eu.syrario.sky.widget.SmallWidget;

import java.util.LinkedList;
import java.util.Queue;

public class WidgetUpdateService extends Service implements Runnable {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private static Queue<Integer> pendingWidgetIds = new LinkedList<>();
	private static boolean running = false;
	private static Object lock = new Object();

	public static void enqueueWidgetIds(int[] appWidgetIds) {
		synchronized (lock) {
			for (int id : appWidgetIds) {
				pendingWidgetIds.add(id);
			}
		}
	}

	/**
	 * Clearing running in the same locked step that sees an empty queue means a request arriving
	 * just after starts a fresh worker, so its ids are not left waiting.
	 */
	private static boolean hasPendingWidgets() {
		boolean result;
		synchronized (lock) {
			result = !pendingWidgetIds.isEmpty();
			if (!result) running = false;
		}
		return result;
	}

	private static int pollWidgetId() {
		synchronized (lock) {
			// Returns 0 on an empty queue; only the draining worker removes ids, so the preceding
			// non-empty check keeps that from happening.
			return pendingWidgetIds.peek() == null ? 0 : pendingWidgetIds.poll();
		}
	}

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) handleUpdateRequest(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleUpdateRequest(intent, startId);
        return START_NOT_STICKY;
    }

	void handleUpdateRequest(Intent intent, int startId) {
		// Only the UPDATE_ALL action gathers the ids of both widget providers; any other intent
		// just wakes a worker for ids already queued.
		if ("org.example.sky.UPDATE_ALL".equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			enqueueWidgetIds(manager.getAppWidgetIds(new ComponentName(this, MediumWidget.class)));
			enqueueWidgetIds(manager.getAppWidgetIds(new ComponentName(this, SmallWidget.class)));
		}
		synchronized (lock) {
			if (!running) {
				running = true;
				new Thread(this).start();
			}
		}
	}

    @SuppressWarnings("deprecation")
	@Override
    public void run() {
        AppWidgetManager widgetMan = AppWidgetManager.getInstance(this);

		while (hasPendingWidgets()) {
			// An exception for one widget only ends that widget's pass; the loop continues with
			// the next id.
			try {

				int widgetId = pollWidgetId();
				AppWidgetProviderInfo info = widgetMan.getAppWidgetInfo(widgetId);
				RemoteViews views = null;

				// Pick style for next widget and build picture
				String providerClass = info.provider.getClassName();
				if (providerClass.equals(MediumWidget.class.getName())) {
					views = MediumWidget.buildMediumViews(this);
				} else if (providerClass.equals(SmallWidget.class.getName())) {
					views = SmallWidget.buildSmallViews(this);
				}

				// Trigger update for this widget
				if (views != null) {
					widgetMan.updateAppWidget(widgetId, views);
				}
			} catch (Exception e) {

			}
		}

        Time time = new Time();
        long interval = 6 * 3600 *1000; // update each 6 hours, in millis
        // At 13:30, adding 6 h 10 min gives 19:40, and rounding the hour down to a multiple of six
        // gives 18:00. Subtracting 10 min sets the alarm for 17:50, ten minutes before the next
        // six-hour mark.
        time.set(System.currentTimeMillis() + interval + 600000);
        time.hour -= (time.hour % 6);
        time.minute = 0;
        time.second = 0;
        long triggerAtTime = time.toMillis(false) - 600000;
        long now = System.currentTimeMillis();
		// At 17:45 the same steps give 17:50, only five minutes away, so this floor moves it to
		// 18:15.
		if (triggerAtTime - now < 3600 * 1000 / 2) {
			// never schedule the next update sooner than half an hour from now
            triggerAtTime = now + 3600 * 1000 / 2;
		}

        Intent updateIntent = new Intent("org.example.sky.UPDATE_ALL");
        updateIntent.setClass(this, WidgetUpdateService.class);
        // The same action, class and request code yield a matching pending intent each time, so
        // this alarm replaces the previous one instead of stacking; RTC_WAKEUP fires even while
        // the device sleeps.
        PendingIntent alarmIntent = PendingIntent.getService(this, 0, updateIntent, 0);
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtTime, alarmIntent);

		// A request that came after the queue emptied has started a new worker, which stops the
		// service when it is done.
		synchronized (lock) {
			if (!running) stopSelf();
		}
    }
}
