/*
 * Month grid of moon phases, opened by MoonActivity with CALENDAR_ACTIVITY_REQUEST. The base class
 * calls createAdapter and refresh, and refresh fills the adapter for the shown month. Picking an
 * entry with a payload returns that payload as the "DATE" extra with RESULT_OK and closes the
 * screen.
 */
package eu.syrario.sky.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;

import eu.syrario.sky.R;
import eu.syrario.sky.adapter.SolarMonthAdapter;
import eu.syrario.sky.model.ReminderSettings;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PhasesCalendarActivity extends CalendarActivity {
    @Override
    protected Object createAdapter() {
        return createPhasesAdapter();
    }

    @Override
    public void onEntitySelected(Object entity) {
        selectEntity((ReminderSettings) entity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phase_calendar);
        setTitle(R.string.sidebar_menu_phase_calendar);
    }

    protected SolarMonthAdapter createPhasesAdapter() {
        // Starts empty; refresh supplies the items.
        return new SolarMonthAdapter(this,new ReminderSettings[0]);
    }

    public void selectEntity(ReminderSettings entity) {
        Intent intent=new Intent();
        // An entry without a payload does nothing and the screen stays open; the payload must be a
        // Long of milliseconds, which MoonActivity reads with getLongExtra.
        if (entity.payload!=null) {
            intent.putExtra("DATE",(Long) entity.payload);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void refresh() {
        SimpleDateFormat dateFormat=new SimpleDateFormat("MMM, yyyy", Locale.getDefault());
        dateText.setText(dateFormat.format(date.getTimeInMillis()));

        ((SolarMonthAdapter)adapter).setItems(
                SolarMonthAdapter.buildSolarMonth(
                        date.getYear(), date.getMonth(), preferences.getTimeZoneOffset())
        );
        // The adapter is set again after its items change.
        grid.setAdapter((ListAdapter) adapter);
        grid.scrollBy(0, 0);
    }
}
