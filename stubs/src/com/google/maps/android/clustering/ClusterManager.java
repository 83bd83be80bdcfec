// Stand-in for android-maps-utils' ClusterManager: groups the items lying in one grid cell (a cell is
// about 100 screen dp at the map's zoom), has the renderer draw them on the map, and passes marker
// clicks back as cluster or item clicks. Clustering runs at once, not in the background.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

	public interface OnClusterClickListener<T extends ClusterItem> {
		boolean onClusterClick(Cluster<T> cluster);
	}

	public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
		void onClusterInfoWindowClick(Cluster<T> cluster);
	}

	public interface OnClusterItemClickListener<T extends ClusterItem> {
		boolean onClusterItemClick(T item);
	}

	public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
		void onClusterItemInfoWindowClick(T item);
	}

	private final GoogleMap map;
	private final List<T> items = new ArrayList<T>();
	private DefaultClusterRenderer<T> renderer;
	private float clusteredZoom = Float.NaN;
	private OnClusterClickListener<T> clusterClickListener;
	private OnClusterInfoWindowClickListener<T> clusterInfoWindowClickListener;
	private OnClusterItemClickListener<T> clusterItemClickListener;
	private OnClusterItemInfoWindowClickListener<T> clusterItemInfoWindowClickListener;

	public ClusterManager(Context context, GoogleMap map) {
		this.map = map;
		renderer = new DefaultClusterRenderer<T>(context, map, this);
	}

	/**
	 * Only swaps the renderer, so the old renderer's markers stay on the map until cluster() runs,
	 * whereas the library's setRenderer removes them and clusters again at once.
	 */
	public void setRenderer(DefaultClusterRenderer<T> renderer) {
		this.renderer = renderer;
	}

	public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
		clusterClickListener = listener;
	}

	public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
		clusterInfoWindowClickListener = listener;
	}

	public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
		clusterItemClickListener = listener;
	}

	public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
		clusterItemInfoWindowClickListener = listener;
	}

	public void addItems(Collection<T> items) {
		this.items.addAll(items);
	}

	/** Groups the items by grid cell at the current zoom and renders the groups. */
	public void cluster() {
		clusteredZoom = map.getCameraPosition().zoom;
		// World coordinates run 0..1 across the Mercator square; the world is 256 dp wide at zoom 0.
		double cell = 100 / (256 * Math.pow(2, Math.floor(clusteredZoom)));
		Map<String, Cluster<T>> cells = new LinkedHashMap<String, Cluster<T>>();
		for (T item : items) {
			LatLng p = item.getPosition();
			double x = (p.longitude + 180) / 360;
			double sin = Math.sin(Math.toRadians(p.latitude));
			double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
			String key = (long) Math.floor(x / cell) + ":" + (long) Math.floor(y / cell);
			if (!cells.containsKey(key)) {
				cells.put(key, new Cluster<T>());
			}
			cells.get(key).add(item);
		}
		renderer.render(cells.values());
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		if (position.zoom != clusteredZoom) {
			cluster();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		Cluster<T> cluster = renderer.getCluster(marker);
		if (cluster != null) {
			return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
		}
		T item = renderer.getClusterItem(marker);
		return item != null && clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		Cluster<T> cluster = renderer.getCluster(marker);
		T item = renderer.getClusterItem(marker);
		if (cluster != null && clusterInfoWindowClickListener != null) {
			clusterInfoWindowClickListener.onClusterInfoWindowClick(cluster);
		} else if (item != null && clusterItemInfoWindowClickListener != null) {
			clusterItemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
		}
	}
}
