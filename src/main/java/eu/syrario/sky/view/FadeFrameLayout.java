/*
 * Frame layout that, after drawing its children, can cover itself with a black layer whose opacity
 * comes from the fade degree and the open percent.
 */
package eu.syrario.sky.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FadeFrameLayout extends FrameLayout {

	private final Paint fadePaint = new Paint();
	private boolean fadeEnabled;
	private float fadeDegree;
	private float openPercent;

	public FadeFrameLayout(Context context) {
		super(context);
	}

	public FadeFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FadeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (fadeEnabled) {
			// Alpha is fadeDegree × 255 × |openPercent|, truncated, so a degree of 0.5 and a
			// percent of -0.4 give 51. The setters do not invalidate, so new values appear on the
			// next redraw.
			int alpha = (int) (fadeDegree * 0xFF * Math.abs(openPercent));
			fadePaint.setColor(Color.argb(alpha, 0, 0, 0));
			canvas.drawRect(0, 0, getWidth(), getHeight(), fadePaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setOpenPercent(float openPercent) {
		this.openPercent = openPercent;
	}

}
