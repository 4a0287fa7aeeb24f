/*
 * Stand-in for Baidu's map SDK MapView (com.baidu.mapapi.map, not served): a plain view holding a
 * BaiduMap. It draws the markers (icon or dot, and title) on a plain background; a long press
 * tells the map's listener the point under the finger.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GestureDetector gestures;

	public MapView(Context context) {
		super(context);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		SDKInitializer.initialize(context);
		// No map tiles are drawn in this stub, unlike Baidu's MapView; only this colour and the
		// markers are drawn.
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
		setLongClickable(true);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (map.longClickListener != null) {
					map.longClickListener.onMapLongClick(map.fromScreen(e.getX() - getWidth() / 2f, e.getY() - getHeight() / 2f));
				}
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Here the view is only shown or hidden; Baidu's MapView resumes and pauses its rendering
	 * instead.
	 */
	public void onResume() {
		setVisibility(VISIBLE);
	}

	public void onPause() {
		setVisibility(INVISIBLE);
	}

	public void onDestroy() {
		map.clear();
		map.longClickListener = null;
	}

	/**
	 * Only long presses act here; drags and pinches neither pan nor zoom, unlike Baidu's MapView.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		for (Overlay overlay : map.overlays) {
			if (!(overlay.options instanceof MarkerOptions) || ((MarkerOptions) overlay.options).position == null) {
				continue;
			}
			MarkerOptions marker = (MarkerOptions) overlay.options;
			float[] p = map.toScreen(marker.position);
			float x = cx + p[0], y = cy + p[1];
			Drawable icon = marker.icon == null ? null : getResources().getDrawable(marker.icon.resourceId, null);
			float top = y;
			if (icon != null && icon.getIntrinsicWidth() > 0) {
				int w = icon.getIntrinsicWidth(), h = icon.getIntrinsicHeight();
				icon.setBounds((int) (x - w / 2f), (int) (y - h), (int) (x + w / 2f), (int) y);
				icon.draw(canvas);
				top = y - h;
			} else {
				paint.setColor(Color.rgb(0xE0, 0x40, 0x30));
				canvas.drawCircle(x, y - 8 * density, 8 * density, paint);
				top = y - 16 * density;
			}
			if (marker.title != null) {
				paint.setColor(Color.BLACK);
				canvas.drawText(marker.title, x, top - 4 * density, paint);
			}
		}
	}
}
