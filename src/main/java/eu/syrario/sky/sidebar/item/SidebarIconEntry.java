/*
 * Selectable sidebar row with an icon and a title; its view reflects the enabled flag and an
 * optional background colour set on the entry.
 */
package eu.syrario.sky.sidebar.item;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.syrario.sky.R;

public class SidebarIconEntry implements SidebarEntry {
	private final int iconRes;
	private final int titleRes;
	private final int id;
	private final int tintColor;
	private boolean enabled = true;
	private boolean checkable = true;

	/**
	 * Integer.MAX_VALUE marks that no colour was set; setBackgroundColor with any other value
	 * overrides the default row background.
	 */
	private int backgroundColor = Integer.MAX_VALUE;

	public SidebarIconEntry(int id, int titleRes, int iconRes, int tintColor, boolean checkable) {
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.tintColor = tintColor;
		this.id = id;
		this.checkable = checkable;
	}

	public int getId() {
		return id;
	}

	@Override
	@SuppressWarnings("deprecation")
	public View createView(LayoutInflater inflater, Context context, View convertView, ViewGroup parent) {
		// A new view is inflated on each call, so changes to enabled or backgroundColor show up on
		// the next getView.
		View v = inflater.inflate(R.layout.sidebar_item, null);

		TextView tv = (TextView) v.findViewById(R.id.sidebar_item_text);

		tv.setText(titleRes);

		ImageView iv = (ImageView) v.findViewById(R.id.sidebar_item_icon);

		iv.setImageResource(iconRes);

		// A zero icon resource skips the tint.
		if (iconRes != 0) {
			iv.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
		}

		if (!enabled) {
			v.setEnabled(false);
			// Disabled rows, which SidebarAdapter uses for the current selection, get a fixed
			// colour and no click listener.
			v.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.gossamer, null));
			v.setOnClickListener(null);
		}

		// Applied after the disabled colour, so an explicit colour wins even on the selected row.
		if (backgroundColor != Integer.MAX_VALUE)
			v.setBackgroundColor(backgroundColor);

		return v;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public boolean isCheckable() {
		return checkable;
	}
}
