/*
 * Draws the 27 labels of ALPHAS stacked in equal slices of the view's height and maps a touch's y
 * to the slice under it; choose holds the highlighted slice between onTouchEvent and onDraw, and
 * the listener hears each new slice the finger enters.
 */
package net.quarora.crm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside the contact lists ("#" and A to Z): touching or sliding over a letter
 * tells the listener the letter and its index.
 */
public class AlphaView extends View {

	public interface OnAlphaChangedListener {
		void OnAlphaChanged(String s, int index);
	}

	private static final String[] ALPHAS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private OnAlphaChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Index of the highlighted letter, or -1 while no finger is down.
	 */
	private int choose = -1;

	public AlphaView(Context context) {
		super(context);
		init();
	}

	public AlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		if (height == 0) return;
		// Each letter gets an equal slice; a 540 px bar gives 20 px per letter, and the baseline
		// sits at the slice's middle plus a third of the text size, which roughly centres the
		// glyph.
		float single = (float) height / ALPHAS.length;
		for (int i = 0; i < ALPHAS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#2D8CF0") : Color.parseColor("#666666"));
			float y = single * i + single / 2 + paint.getTextSize() / 3;
			canvas.drawText(ALPHAS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same slicing as onDraw: y 45 on a 540 px bar gives 45 / 540 * 27 = 2.25, index 2, "B".
		// Touches above or below the bar fall outside 0..26 and are ignored below.
		int index = (int) (event.getY() / getHeight() * ALPHAS.length);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// The listener fires only on a change of letter, so sliding within one slice
				// reports it once.
				if (index != choose && index >= 0 && index < ALPHAS.length) {
					choose = index;
					if (listener != null) {
						listener.OnAlphaChanged(ALPHAS[index], index);
					}
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting or cancelling the touch clears the highlight.
				choose = -1;
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}
}
