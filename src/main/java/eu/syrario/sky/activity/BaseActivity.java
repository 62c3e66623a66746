package eu.syrario.sky.activity;

import android.app.Activity;
import android.view.View;

import eu.syrario.sky.R;
import eu.syrario.sky.fragment.ToolbarFragment;

/**
 * Base of every screen. It listens to the ToolbarFragment of its layout (id toolbar), shows the
 * activity title there and hands the toolbar's clicks to the overridable hooks below.
 */
public class BaseActivity extends Activity implements ToolbarFragment.ToolbarListener {

    /**
     * The toolbar fragment of the current layout, or null before setContentView.
     */
    private ToolbarFragment getToolbar() {
        return (ToolbarFragment) getFragmentManager().findFragmentById(R.id.toolbar);
    }

    /**
     * No actions by default.
     */
    public ToolbarFragment.ToolbarAction[] createToolbarActions(ToolbarFragment toolbarFragment) {
        return null;
    }

    public void onToolbarAction(ToolbarFragment toolbarFragment, ToolbarFragment.ToolbarAction action) {
    }

    public void onNavigationClick(ToolbarFragment toolbarFragment) {
    }

    @Override
    public ToolbarFragment.ToolbarAction[] getActions(ToolbarFragment fragment) {
        return createToolbarActions(fragment);
    }

    @Override
    public void onActionClicked(ToolbarFragment fragment, ToolbarFragment.ToolbarAction action) {
        onToolbarAction(fragment, action);
    }

    @Override
    public void onMenuClicked(ToolbarFragment fragment) {
        onNavigationClick(fragment);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        ToolbarFragment toolbar = getToolbar();
        if (toolbar != null && toolbar.getView() != null) {
            toolbar.setTitle(title);
        }
    }

    /**
     * Sets the toolbar's navigation image.
     */
    public void setToolbarIcon(int resId) {
        ToolbarFragment toolbar = getToolbar();
        if (toolbar != null) {
            toolbar.setMenuImage(resId);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findTypedView(int id) {
        return (T) findViewById(id);
    }
}
