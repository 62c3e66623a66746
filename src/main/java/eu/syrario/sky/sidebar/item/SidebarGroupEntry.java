/*
 * Non-selectable sidebar heading whose view shows a title and an optional separator; its enabled
 * flag is fixed at false.
 */
package eu.syrario.sky.sidebar.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.syrario.sky.R;

public class SidebarGroupEntry implements SidebarEntry {
	private final int titleRes;
	private final boolean showSeparator;

	public SidebarGroupEntry(int titleRes, boolean showSeparator) {
		this.titleRes = titleRes;
		this.showSeparator = showSeparator;
	}

	@Override
	public View createView(LayoutInflater inflater, Context context, View convertView, ViewGroup parent) {
		// A fresh view is inflated on every call, and convertView is ignored.
		View v = inflater.inflate(R.layout.sidebar_group_item, null);

		TextView tv = (TextView) v.findViewById(R.id.sidebar_item_text);

		tv.setText(titleRes);

		if(!showSeparator)
			v.findViewById(R.id.sidebar_item_separator).setVisibility(View.GONE);

		v.setOnClickListener(null);

		return v;
	}

	@Override
	public void setEnabled(boolean enabled) {
		/** no-op */
	}

	@Override
	public boolean isEnabled() {
		// Always false, so when the selection moves away from a heading, SidebarAdapter.select
		// calls the no-op setEnabled(true).
		return false;
	}
}
