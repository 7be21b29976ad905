// Stand-in for the map SDK's map view (a renderer is not rebuilt here): no tiles, only a plain background
// for map or satellite mode, the overlays drawn through a plain projection from centre and zoom, children
// placed at their GeoPoint, built-in zoom controls, and each tap offered as a GeoPoint to the overlays.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	private final MapController controller = new MapController();
	private final Projection projection = new Projection();
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;
	private boolean satellite;
	private ZoomControls zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(v -> controller.setZoom(zoom + 1));
			zoomControls.setOnZoomOutClickListener(v -> controller.setZoom(zoom - 1));
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
					Gravity.BOTTOM | Gravity.RIGHT));
		}
		if (zoomControls != null) {
			zoomControls.setVisibility(on ? VISIBLE : GONE);
		}
	}

	/**
	 * Ignored in this stub, which draws overlays on every pass; the SDK's view uses the flag to
	 * decide whether overlays are drawn during a zoom.
	 */
	public void setDrawOverlayWhenZooming(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// a child with a GeoPoint stands at its point, one without at the view's bottom right corner
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point pt = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (lp.point != null) {
				projection.toPixels(lp.point, pt);
			} else {
				pt.set(r - l, b - t);
			}
			int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int x = pt.x - (horizontal == Gravity.RIGHT ? w : horizontal == Gravity.CENTER_HORIZONTAL ? w / 2 : 0);
			int y = pt.y - (vertical == Gravity.BOTTOM ? h : 0);
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(40, 70, 40) : Color.rgb(235, 230, 220));
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Unlike the SDK's view, a drag never pans the map here, and every lifted finger, even
		// after a drag, is offered to the overlays as a tap.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint p = projection.fromPixels((int) event.getX(), (int) event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}

	public class MapController {
		public void setCenter(GeoPoint point) {
			center = point;
			requestLayout();
			invalidate();
		}

		public int setZoom(int zoomLevel) {
			// Stored with no range check, unlike the SDK, which keeps the level within those it
			// supports.
			zoom = zoomLevel;
			requestLayout();
			invalidate();
			return zoom;
		}

		public void animateTo(GeoPoint point) {
			// Jumps at once, where the SDK's controller animates the move.
			setCenter(point);
		}
	}

	// equirectangular: 256 * 2^zoom pixels span 360 degrees
	public class Projection {
		private double pixelsPerE6() {
			return 256 * Math.pow(2, zoom) / 360e6;
		}

		public Point toPixels(GeoPoint p, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.set(getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerE6()),
					getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerE6()));
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / pixelsPerE6()),
					center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / pixelsPerE6()));
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		GeoPoint point;
		int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
