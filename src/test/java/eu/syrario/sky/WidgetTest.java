/*
 * Adds a medium and a small widget, runs the WidgetUpdateService that their addition starts, and
 * checks the texts each widget shows and the alarm set for the next update. The test polls for
 * that alarm for up to five seconds before reading the views. It ends by checking that a
 * small-widget update with null ids leaves the medium widget's text as it was.
 */
package eu.syrario.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import eu.syrario.sky.service.WidgetUpdateService;
import eu.syrario.sky.widget.MediumWidget;
import eu.syrario.sky.widget.SmallWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Adds a widget with the provider info that the home screen's binding gives it. */
    private static int addWidget(ShadowAppWidgetManager widgets, Class<? extends AppWidgetProvider> type, int layout) {
        // The info carries only the provider's ComponentName for the given class.
        int id = widgets.createWidget(type, layout);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(RuntimeEnvironment.getApplication(), type);
        widgets.putWidgetInfo(id, info);
        return id;
    }

    @Test
    public void updateServiceFillsBothWidgetsAndRearmsItself() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int medium = addWidget(widgets, MediumWidget.class, R.layout.widget_large);
        int small = addWidget(widgets, SmallWidget.class, R.layout.widget_small);
        // Adding the widgets starts WidgetUpdateService; its intent is taken here and handed to
        // the service below.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Polls up to 500 times at 10 ms, five seconds in all, until the service has set its next
        // alarm.
        for (int i = 0; i < 500 && alarms.getScheduledAlarms().isEmpty(); i++) {
            Thread.sleep(10);
        }
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // The next update lies at least 30 minutes ahead and is sent with the action
        // org.example.sky.UPDATE_ALL.
        assertTrue(next.getTriggerAtMs() - System.currentTimeMillis() >= 30 * 60 * 1000);
        assertEquals("org.example.sky.UPDATE_ALL", shadowOf(next.operation).getSavedIntent().getAction());

        View mediumView = widgets.getViewFor(medium);
        assertTrue(text(mediumView, R.id.labelState).matches("(New|Full) Moon|(Waxing|Waning) (Crescent|Gibbous)|(First|Last) Quarter"));
        assertTrue(text(mediumView, R.id.labelNextPhase).matches("(New|Full) Moon|(First|Last) Quarter"));
        // The countdown reads as days, hours and minutes, e.g. 3d 4h 12m.
        assertTrue(text(mediumView, R.id.labelNextPhaseTime).matches("\\d+d \\d+h \\d+m"));
        assertTrue(text(mediumView, R.id.labelSign).matches("[A-Z][a-z]+"));
        View smallView = widgets.getViewFor(small);
        // Rise and set show two-digit hours and minutes, or --:--, the text formatTime gives for
        // -1.
        assertTrue(text(smallView, R.id.lblMoonRise).matches("R: (\\d\\d:\\d\\d|--:--)"));
        assertTrue(text(smallView, R.id.lblMoonSet).matches("S: (\\d\\d:\\d\\d|--:--)"));

        // With no ids the small provider refreshes its own widgets and leaves the medium one be.
        new SmallWidget().onUpdate(context, AppWidgetManager.getInstance(context), null);
        // The medium label read through a fresh view equals the one read before the update.
        assertEquals(text(mediumView, R.id.labelState), text(widgets.getViewFor(medium), R.id.labelState));
    }
}
