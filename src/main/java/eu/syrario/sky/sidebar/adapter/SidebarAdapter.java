/*
 * Lets each SidebarEntry build its own row and tracks a single selected entry by disabling it.
 */
package eu.syrario.sky.sidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import eu.syrario.sky.sidebar.item.SidebarEntry;

public class SidebarAdapter extends ArrayAdapter<SidebarEntry> {
	private final Context context;
	private SidebarEntry selectedItem;

	private final LayoutInflater inflater;

	public SidebarAdapter(Context context) {
		super(context, 0);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SidebarEntry entry = getItem(position);
		return entry.createView(inflater, context, convertView, parent);
	}

	public void select(SidebarEntry entry) {
		// The previous selection is re-enabled before the new one is disabled; a null entry throws
		// at setEnabled, and rows only redraw when getView runs again.
		if(selectedItem != null && !selectedItem.isEnabled())
			selectedItem.setEnabled(true);

		selectedItem = entry;
		selectedItem.setEnabled(false);
	}
}
