/*
 * Month grid of zodiac signs, opened from MoonActivity's menu. refresh fills the adapter for the
 * shown month. Picking an entry only shows its payload in a toast and never sets a result, so
 * MoonActivity receives RESULT_CANCELED and keeps its day.
 */
package eu.syrario.sky.activity;

import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.Toast;

import eu.syrario.sky.R;
import eu.syrario.sky.adapter.ZodiacAdapter;
import eu.syrario.sky.model.ReminderSettings;

import java.text.SimpleDateFormat;

public class SignsCalendarActivity extends CalendarActivity {
    @Override
    protected Object createAdapter() {
        return createSignsAdapter();
    }

    @Override
    public void onEntitySelected(Object entity) {
        showDateToast((ReminderSettings) entity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_calendar);
        setTitle(R.string.sidebar_menu_sign_calendar);
    }

    protected ZodiacAdapter createSignsAdapter() {
        // Starts empty; refresh supplies the items.
        return new ZodiacAdapter(this,new ReminderSettings[0]);
    }

    public void showDateToast(ReminderSettings entity) {
        Object data=entity.payload;
        // Entries without a payload are ignored.
        if (data!=null) {
            Toast.makeText(getApplicationContext(), data.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void refresh() {
        // The month name follows the device's default locale.
        SimpleDateFormat dateFormat=new SimpleDateFormat("MMM, yyyy");
        dateText.setText(dateFormat.format(date.getTimeInMillis()));

        ((ZodiacAdapter)adapter).setItems(
                ZodiacAdapter.buildZodiacMonth(
                        date.getYear(), date.getMonth(), preferences.getTimeZoneOffset())
        );
        grid.setAdapter((ListAdapter) adapter);
        grid.scrollBy(0, 0);
    }
}
