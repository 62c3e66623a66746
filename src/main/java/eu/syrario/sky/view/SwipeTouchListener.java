/*
 * Touch listener that feeds events to a gesture detector and reports horizontal flings as left or
 * right swipes through hooks that subclasses override and that do nothing by default.
 */
package eu.syrario.sky.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Distances are in pixels and speeds in pixels per second. A dX of -150 and a dY of 40
            // at 300 px/s count as a left swipe, while a 90-pixel drag is ignored.
            float dX = e2.getX() - e1.getX();
            float dY = e2.getY() - e1.getY();
            boolean processed = false;

            // horizontal swipe that is long and fast enough
            if ((Math.abs(dX) > Math.abs(dY)) && (Math.abs(dX) > 100.0F) &&
                    (Math.abs(velocityX) > 100.0F)) {
                processed = true;

                if (dX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
            }
            return processed;
        }
    }
}
