/*
 * DayAdapter backs a calendar grid with an array of ReminderSettings. getView draws positions
 * below the number of weekday names (seven) as header cells showing only a label. Later positions
 * become day cells with a label, an image, optional backgrounds and a text color.
 * fillWeekdayHeaders fills the leading header slots, and setItems swaps the array and notifies
 * observers so the grid redraws.
 */
package eu.syrario.sky.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.syrario.sky.R;
import eu.syrario.sky.model.ReminderSettings;

/**
 * Day adapter
 */
public class DayAdapter extends BaseAdapter {
	/**
	 * The length (7) sets both how many slots fillWeekdayHeaders fills and the position where
	 * getView switches from header cells to day cells.
	 */
	protected static String[] DAY_NAMES = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

	protected ReminderSettings[] items;
	protected final Context context;

	public DayAdapter(Context context, ReminderSettings[] itemsArray) {
		this.items = itemsArray;
		this.context = context;
	}

	public void setItems(ReminderSettings[] items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * The array must have at least seven slots; slots 0 to 6 are overwritten with new entries
	 * carrying only a day name.
	 */
	protected static void fillWeekdayHeaders(final ReminderSettings[] items) {
		final int len = DAY_NAMES.length;
		for (int i = 0; i < len; i++) {
			items[i] = new ReminderSettings();
			items[i].label = DAY_NAMES[i];
		}
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow slots rather than particular dates once
		// setItems replaces the array.
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// For example, position 3 gives the "Wed" header and position 7 gives the first day cell.
		return (position < DAY_NAMES.length ? getHeaderView(position, convertView, parent) : getDayView(position, convertView, parent));
	}

	/**
	 * Get header view
	 *
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return header view
	 */
	protected View getHeaderView(final int position, final View convertView, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.calendar_header, null);
		final ReminderSettings item = items[position];

		final TextView dayLabel = (TextView) view.findViewById(R.id.calendar_header);
		dayLabel.setText(item.label);

		return view;
	}

	/**
	 * Get day view
	 *
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return day view
	 */
	protected View getDayView(final int position, final View convertView, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.grid_item, null);
		final ReminderSettings item = items[position];

		final TextView dayLabel = (TextView) view.findViewById(R.id.calendar_date_label);
		final ImageView moonImage = (ImageView) view.findViewById(R.id.calendar_moon_image);

		dayLabel.setText(item.label);
		moonImage.setImageResource(item.imageRes);
		// Backgrounds are only ever set, never cleared, which holds up because every call inflates
		// a fresh view.
		if (item.inMonth) {
			dayLabel.setBackgroundResource(R.drawable.calendar_label);
		}
		if (item.phaseDay) {
			view.setBackgroundResource(R.drawable.calendar_event);
		}

		// 0 leaves the layout's default text color.
		if (item.textColorRes != 0) {
			dayLabel.setTextColor(ContextCompat.getColor(context, item.textColorRes));
		}

		return view;
	}

}
