/*
 * Shows the settings layout with a left chevron in the toolbar; tapping it finishes the screen and
 * returns to whichever screen opened it.
 */
package eu.syrario.sky.activity;

import android.os.Bundle;

import eu.syrario.sky.R;
import eu.syrario.sky.fragment.ToolbarFragment;

public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setToolbarIcon(R.drawable.ic_chevron_left);
        setTitle(R.string.sidebar_menu_settings);
    }

    @Override
    public void onNavigationClick(ToolbarFragment toolbarFragment) {
        finish();
    }
}
