package net.quarora.crm.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A user's picture cut to a circle; loading and the preview on tap are those of IconImageView.
 */
public class CircleImageView extends IconImageView {

	private final Path clip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius comes from the shorter side. A 100x60 view gets a circle of radius 30 centred
		// at (50, 30).
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// The path is rebuilt on every draw because the view's size can change between draws.
		clip.reset();
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		// restore undoes the clip, so drawing after this view is not cut to the circle.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
