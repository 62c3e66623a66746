// A small replacement written for this app, standing in for a sliding side-menu library.
// Opening and closing are immediate; there is no drag gesture.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A side menu: the menu lies behind the content, which moves right to reveal it,
 * leaving the behind offset of itself in view.
 */
public class SlidingMenu extends FrameLayout {
    /** The menu's side, for setMode. */
    public static final int LEFT = 0;
    /** Touch mode: a drag from the content's edge opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Slide style: the menu takes the activity's content, not its title bar. */
    public static final int SLIDING_CONTENT = 1;

    /** Told the open fraction (0 closed, 1 open); the canvas is a blank one. */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int offset;
    private boolean open;
    private CanvasTransformer transformer;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        above = new FrameLayout(context);
        // Added last, so the content is drawn above the menu.
        addView(behind, new LayoutParams(-1, -1));
        addView(above, new LayoutParams(-1, -1));
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setFadeEnabled(boolean enabled) {
    }

    /** Sets how many pixels of the content stay in view while the menu is open. */
    public void setBehindOffset(int px) {
        offset = px;
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.rightMargin = px;
        behind.setLayoutParams(lp);
    }

    public void setBehindCanvasTransformer(CanvasTransformer t) {
        transformer = t;
    }

    public void setOnClosedListener(OnClosedListener l) {
        closedListener = l;
    }

    /** Moves the activity's laid-out content into this menu and puts the menu in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        while (root.getChildCount() > 0) {
            View child = root.getChildAt(0);
            root.removeViewAt(0);
            above.addView(child, child.getLayoutParams());
        }
        root.addView(this, new LayoutParams(-1, -1));
    }

    /** Inflates the menu layout into the holder behind the content. */
    public void setMenu(int layoutRes) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, behind, true);
    }

    /** Opens the menu. */
    public void showMenu(boolean animate) {
        setOpen(true);
    }

    /** Closes the menu. */
    public void showContent() {
        if (setOpen(false) && closedListener != null)
            closedListener.onClosed();
    }

    /** Returns whether the menu is open. */
    public boolean isMenuShowing() {
        return open;
    }

    private boolean setOpen(boolean o) {
        boolean changed = open != o;
        open = o;
        behind.setVisibility(o ? VISIBLE : INVISIBLE);
        place();
        if (transformer != null)
            transformer.transformCanvas(new Canvas(), o ? 1 : 0);
        return changed;
    }

    private void place() {
        above.setTranslationX(open ? Math.max(0, getWidth() - offset) : 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        place();
    }

    /** While open, a tap on the content still in view closes the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onContent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean hit = onContent(ev);
        if (hit && ev.getActionMasked() == MotionEvent.ACTION_UP)
            showContent();
        return hit;
    }

    private boolean onContent(MotionEvent ev) {
        return open && ev.getX() >= above.getTranslationX();
    }
}
