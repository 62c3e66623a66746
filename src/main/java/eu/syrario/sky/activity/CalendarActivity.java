package eu.syrario.sky.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import eu.syrario.sky.R;
import eu.syrario.sky.core.MoonApp;
import eu.syrario.sky.fragment.ToolbarFragment;
import eu.syrario.sky.settings.CalendarDate;
import eu.syrario.sky.settings.SettingsStore;
import eu.syrario.sky.view.ExpandableGridView;

/**
 * Base of the month calendars. It starts at the DATE extra (now when absent), binds the month text
 * and grid once the subclass sets its layout, and steps months with the toolbar actions.
 */
public abstract class CalendarActivity extends BaseActivity {
    private static final int PREVIOUS_MONTH = 1;
    private static final int NEXT_MONTH = 2;

    protected CalendarDate date;
    protected SettingsStore preferences;
    protected TextView dateText;
    protected ExpandableGridView grid;
    protected Object adapter;

    protected abstract Object createAdapter();

    protected abstract void refresh();

    public abstract void onEntitySelected(Object entity);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        date = new CalendarDate(getIntent().getLongExtra("DATE", System.currentTimeMillis()));
        preferences = MoonApp.getPreferences(this);
        adapter = createAdapter();
    }

    /**
     * Runs when the subclass calls setContentView.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        dateText = findTypedView(R.id.calendar_date);
        grid = findTypedView(R.id.calendar_grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onEntitySelected(adapterView.getItemAtPosition(position));
            }
        });
        setToolbarIcon(R.drawable.ic_chevron_left);
        refresh();
    }

    @Override
    public ToolbarFragment.ToolbarAction[] createToolbarActions(ToolbarFragment toolbarFragment) {
        return new ToolbarFragment.ToolbarAction[] {
                new ToolbarFragment.ToolbarAction(PREVIOUS_MONTH, getString(R.string.previous_month), R.drawable.ic_navigate_before, 0),
                new ToolbarFragment.ToolbarAction(NEXT_MONTH, getString(R.string.next_month), R.drawable.ic_navigate_next, 0)
        };
    }

    @Override
    public void onToolbarAction(ToolbarFragment toolbarFragment, ToolbarFragment.ToolbarAction action) {
        // Day 1 first, so that stepping from the 31st does not skip a shorter month.
        date.setDayOfMonth(1);
        date.setMonth(date.getMonth() + (action.getId() == PREVIOUS_MONTH ? -1 : 1));
        refresh();
    }

    @Override
    public void onNavigationClick(ToolbarFragment toolbarFragment) {
        finish();
    }
}
