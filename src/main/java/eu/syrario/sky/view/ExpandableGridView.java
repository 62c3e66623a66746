package eu.syrario.sky.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Grid view with no scrollbar
 */
public class ExpandableGridView extends GridView {

    boolean measured = false;

    public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerLayoutListener();
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerLayoutListener();
    }

    public ExpandableGridView(Context context) {
        super(context);
        registerLayoutListener();
    }

    private void registerLayoutListener() {

        // This fires on every layout pass, including the one setLayoutParams causes; measured
        // stops resizing after the first success.
        getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(!measured)
                    measured = updateHeightToContent();
            }
        });
    }

    private boolean updateHeightToContent() {
        boolean result = false;

        ListAdapter listAdapter = getAdapter();
        if (listAdapter != null) {
            // Items form rows of `columns` by index; each row is as tall as its tallest item, and
            // the rows' heights are summed once the next row starts and after the last one.
            int columns = getNumColumns();
            int totalItems = listAdapter.getCount();

            int heightSum = 0;
            int heightMaxElement = 0;

            for (int i = 0; i < totalItems; i++) {
                if (i > 0 && i % columns == 0) {
                    heightSum += heightMaxElement;
                    heightMaxElement = 0;
                }
                View view = listAdapter.getView(i, null, this);
                // 0 is an UNSPECIFIED spec for both axes, so each item reports its natural size.
                view.measure(0, 0);
                heightMaxElement = Math.max(heightMaxElement, view.getMeasuredHeight());
            }
            heightSum += heightMaxElement;
            // With no items this stays 0, so there is no resize and the next layout pass retries.
            if (heightSum != 0) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = heightSum;
                setLayoutParams(params);
                result = true;
            }
        }
        return result;
    }

}
