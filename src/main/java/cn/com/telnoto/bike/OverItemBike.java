/*
 * A map overlay whose markers come from the public list mGeoList. Callers fill the list and then
 * call updateOverlay, which makes the base class rebuild its items through size() and createItem
 * and then redraws BikeSiteMap's static map view. A tap anywhere on the map first hides
 * BikeSiteMap's static pop-up view and then lets the base class look for a marker under the tap.
 * If a marker is hit, onTap(int) moves the pop-up to that item's point, fills it with the item's
 * title and snippet, and shows it again.
 */
package cn.com.telnoto.bike;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;

import java.util.ArrayList;
import java.util.List;

// 站点图层: 点击站点时在站点处弹出mPopView
public class OverItemBike extends ItemizedOverlay<OverlayItem> {
	static String CLASS_TAG = "OverItemBike";
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	/**
	 * The context and iType arguments are ignored; only the marker drawable is passed on.
	 */
	public OverItemBike(Drawable marker, Context context, int iType) {
		super(marker);
	}

	/**
	 * Must run after every change to mGeoList, because the base class keeps its own copy of the
	 * items. Until this runs, added stations are neither drawn nor tappable.
	 */
	public void updateOverlay() {
		populate();
		BikeSiteMap.mMapView.invalidate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	@Override
	protected boolean onTap(int i) {
		OverlayItem item = mGeoList.get(i);
		BikeSiteMap.mMapView.updateViewLayout(BikeSiteMap.mPopView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
						item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		((TextView) BikeSiteMap.mPopView.findViewById(R.id.TextView03)).setText(item.getTitle());
		((TextView) BikeSiteMap.mPopView.findViewById(R.id.TextView04)).setText(item.getSnippet());
		BikeSiteMap.mPopView.setVisibility(View.VISIBLE);
		// Returning true tells the base class the tap was handled.
		return true;
	}

	// 点击地图其他位置时关闭mPopView
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Hiding comes before super so that a tap on another marker ends with the pop-up shown at
		// the new station, while a tap on empty map leaves it hidden.
		BikeSiteMap.mPopView.setVisibility(View.GONE);
		return super.onTap(p, mapView);
	}
}
