/*
 * Sidebar row contract: an entry builds its own view and keeps an enabled flag that marks the
 * selection.
 */
package eu.syrario.sky.sidebar.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface SidebarEntry {
	View createView(LayoutInflater inflater, Context context, View convertView, ViewGroup parent);
	void setEnabled(boolean enabled);
	boolean isEnabled();
}
