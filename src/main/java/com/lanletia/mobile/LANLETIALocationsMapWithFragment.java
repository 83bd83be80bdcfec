/*
 * Shows a map of locations read from a JSON cache kept by the session and groups them into cluster
 * markers. When a position is known, it also marks the user's position and the nearest location,
 * with a route between them. startFragment reads an optional starting point from the arguments,
 * then loads the cache, draws the map markers and builds the clusters, in that order. When the
 * cache can't be read, PreFetchLocation fetches a page from the server in the background, appends
 * it to the cached JSON, then reloads the list and rebuilds the clusters. GetRouteDirection
 * fetches directions off the UI thread and leaves the encoded polyline in a field that
 * loadRoutePolyPoints decodes and draws.
 */
package com.lanletia.mobile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.lanletia.common.LocationItem;
import com.lanletia.common.MultiDrawable;
import com.lanletia.common.SessionManager;
import com.lanletia.network.SessionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for all four ClusterManager click events; only the cluster click has a
 * body, the item click keeps the map's default behaviour and the two info window clicks do
 * nothing.
 */
public class LANLETIALocationsMapWithFragment extends BaseMapActivity implements
		ClusterManager.OnClusterClickListener<LocationItem>,
		ClusterManager.OnClusterInfoWindowClickListener<LocationItem>,
		ClusterManager.OnClusterItemClickListener<LocationItem>,
		ClusterManager.OnClusterItemInfoWindowClickListener<LocationItem> {

	private ArrayList<LatLng> markerPoints;
	/**
	 * startingPosition comes from the fragment arguments or falls back to nearestLocation;
	 * currentLocation is the session's stored position and nearestLocation the first location
	 * after sorting by distance.
	 */
	private LatLng startingPosition = null,currentLocation=null,nearestLocation = null;
	private ArrayList<LocationItem> locations = null;
	private String polylinepoints,routedirections;
	/**
	 * False only when reading the arguments throws, for example when there are none; initMap then
	 * centres the camera on the nearest location instead.
	 */
	private boolean startingpositionisset = true;
	/**
	 * Paging state: offSet is the count of cached items and is sent as the offset of the next
	 * server request, totalServerItems mirrors the cache's totalitems value, and currentPage is
	 * recomputed only once the cache holds more than perPage items.
	 */
	private int perPage=30,totalServerItems=30,currentPage = 1,offSet = 0;
	/**
	 * Parsed form of the session cache, shaped as an object with a totalitems count and an items
	 * array of location objects.
	 */
	private JSONObject cachedItemsObject;

	private Context appContext;
	/**
	 * The fixed seed makes position() produce the same sequence of points on every run.
	 */
	private Random mRandom = new Random(1984);

	private ClusterManager<LocationItem> mClusterManager;
	private SessionManager session;
	private Activity activityContext;
	private View view;
	private MapView mMapView;

	@Override
	protected void startFragment() {
		activityContext =  getActivityContext();
		session = new SessionManager(activityContext.getApplicationContext());

		try {
			// A Bundle without these keys yields 0.0 for each, so the starting point becomes 0,0
			// with the flag still true; only a thrown exception, such as from a null bundle,
			// clears the flag.
			Bundle extras = getArguments(); 
	       double latitude = extras.getDouble("latitude");
	       double longitude = extras.getDouble("longitude");
			Toast.makeText(activityContext,"You have selected lat:" + latitude + " lng:" +longitude, Toast.LENGTH_SHORT).show();
			Log.i("Bundle", "You have selected lat:" + latitude + " lng:" +longitude);
			startingPosition = new LatLng(latitude, longitude);
			startingpositionisset = true;
		} catch (Exception ex) {
			startingpositionisset = false;
		}

		// attempt data access from cached data
		loadCachedLocations();
		// loadCachedLocations must run first: it assigns locations, which initMap reads and sorts,
		// and loadClusterManager then adds the same list to the new cluster manager.
		initMap();
		loadClusterManager();
	}

	@SuppressWarnings("unused")
	class GetRouteDirection extends AsyncTask<String, String, String> {

		/**
		 * Endpoints of the route, sent to the directions request as "latitude,longitude" strings,
		 * so 1.5 and 2.25 become "1.5,2.25".
		 */
		LatLng origin, destination;

		public GetRouteDirection(LatLng origin, LatLng destination) {
			this.origin = origin;
			this.destination = destination;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Log.i("Map", "Getting Directions");
		}

		/**
		 * Fetches the route and extracts its overview polyline points
		 * */
		@Override
		protected String doInBackground(String... args) {
			try {
				Log.i("Map", "Getting route points");
				// Cleared first so that any failure below, such as a response with no routes,
				// leaves it null and onPostExecute draws nothing.
				polylinepoints = null;
				SessionModel sModel = new SessionModel();
				routedirections = sModel.getRouteDirections(origin.latitude + "," + origin.longitude,(destination.latitude + "," + destination.longitude));
				JSONObject jRoutesObj = new JSONObject(routedirections);
				JSONArray jRoutes = jRoutesObj.getJSONArray("routes");
				// Only the first route is used; its overview_polyline.points holds the whole path
				// in the encoded polyline format.
				JSONObject jRoute0 = jRoutes.getJSONObject(0);
				JSONObject jRoute0OverViewPolyLine = jRoute0.getJSONObject("overview_polyline");
				polylinepoints = jRoute0OverViewPolyLine.getString("points");

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result travels through the polylinepoints field rather than the return value.
			return null;
		}

		/**
		 * Draws the route on the map
		 * **/
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// This runs on the UI thread, so the polyline is added to the map here rather than in
			// doInBackground.
			loadRoutePolyPoints();
		}
	}

	/**
	 * Async task that fetches a page of locations from the server and adds them to the cache.
	 * */
	private class PreFetchLocation extends AsyncTask<Void, Void, Integer> {
		/**
		 * The defaults are replaced by the constructor arguments; loadCachedLocations passes
		 * perPage and offSet.
		 */
		private int perpage = 100, offset = 0;
		private JSONObject responseObject = null;

		public PreFetchLocation(int perpage, int offset) {
			super();
			this.perpage = perpage;
			this.offset = offset;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("Pagination", "currentPage =" + currentPage + ", offSet="+ offSet + " perPage=" + perPage);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int returnCode = -1;
			JSONArray items = new JSONArray();
			try {
				SessionModel sModel = new SessionModel();
				// String.valueOf sends plain digits in any locale, so 1000 is sent as "1000".
				responseObject = sModel.getLocations(session.getLatitude(),session.getLongitude(), String.valueOf(perpage),String.valueOf(offset));

				// If the request or parsing throws, items stays the empty array created above and
				// the task ends with code 3.
				totalServerItems = responseObject.getInt("totalitems");
				items = responseObject.getJSONArray("items");
			} catch (Exception e) {
				e.printStackTrace();
			}

			JSONArray cacheditems;
			try {
				// The existing cache is read again so new items are appended to it; an unreadable
				// or missing cache is replaced by an empty object and array.
				cachedItemsObject = new JSONObject(session.getGeoLocations());
				cacheditems = cachedItemsObject.getJSONArray("items");
			} catch (Exception ex) {
				cachedItemsObject = new JSONObject();
				cacheditems = new JSONArray();
			}

			if (items.length() > 0) {
				try {
					cachedItemsObject.put("totalitems", totalServerItems);
					// Until onPostExecute reloads the full cached list, pageLocations holds only this
					// page.
					ArrayList<LocationItem> pageLocations = new ArrayList<LocationItem>();
					// load locations
					for (int incr = 0; incr < items.length(); incr++) {
						JSONObject obj = items.getJSONObject(incr);

						String id = obj.getString("id");
						String description = obj.getString("description");
						String address = obj.getString("address");
						int locationtypeid = obj.getInt("locationtypeid");
						String locationtype = obj.getString("locationtype");
						Double latitude = obj.getDouble("latitude");
						Double longitude = obj.getDouble("longitude");
						int provinceid = obj.getInt("provinceid");
						String province = obj.getString("province");

						LocationItem location = new LocationItem(id,
								description, address, locationtypeid,
								locationtype, latitude, longitude, provinceid,
								province);
						pageLocations.add(location);
						// The raw server object is cached unchanged, so its distance field, if
						// present, is read back later by loadCachedLocations; ids are not compared
						// with those already cached, so a page fetched twice is stored twice.
						cacheditems.put(obj);
					}
					cachedItemsObject.put("items", cacheditems);
					session.setGeoLocations(cachedItemsObject.toString());
					returnCode = 1;
					Log.i("Pagination", "size =" + pageLocations.size());
				} catch (Exception ex) {
					returnCode = 0;
					ex.printStackTrace();
				}
			} else {
				returnCode = 3;
			}
			// Codes: 1 when the page was merged and saved, 0 when an item failed to parse before
			// anything was saved, 3 when the server returned no items.
			return returnCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Rebuilds locations from the saved cache and creates a fresh cluster manager holding
			// them; the result code is not read, the markers and route from initMap are not
			// redrawn, and if the cache still can't be read loadCachedLocations starts another
			// fetch.
			loadCachedLocations();
			loadClusterManager();
		}
	}

	

	private void initMap() {
		Log.i("Map", "Showing Map");
		getMap().setMapType(GoogleMap.MAP_TYPE_NORMAL);
		getMap().setMyLocationEnabled(true);
		// Coordinates of exactly zero are taken as no known position, and then nothing here is
		// drawn; nor is it when no location is loaded, as the sort and get(0) need one.
		if (session.getLatitude() != 0 && session.getLongitude() != 0 && !locations.isEmpty()) {
			
			//sort markers by distance from user's position
			Collections.sort(locations,new Comparator<Object>() {
				@Override
					public int compare(Object lhs, Object rhs) {
						// A missing distance was stored as NaN by optDouble, and Double.compareTo
						// orders NaN after every number, so such items come first only if all are
						// NaN.
						Double distance1 = ((LocationItem) lhs).getDistance();
						Double distance2 = ((LocationItem) rhs).getDistance();
						return distance1.compareTo(distance2);
					}
				});
			LocationItem nearestItem = locations.get(0);
			//set user current position marker
			currentLocation = new LatLng(session.getLatitude(),session.getLongitude());
			this.nearestLocation = new LatLng(nearestItem.getLatitude(),nearestItem.getLongitude());

			// The user's marker is titled with the value from getSubscriberIdentity.
			getMap().addMarker(new MarkerOptions().position(currentLocation)
					.title(getSubscriberIdentity()).snippet("You are here")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_maker)));

			IconGenerator iconGenerator = new IconGenerator(activityContext);
			// IconGenerator renders the description as a text bubble bitmap, which sets the
			// nearest location apart from the image markers drawn by the cluster renderer.
			Bitmap bmp = iconGenerator.makeIcon(nearestItem.getDescription());
			getMap().addMarker(new MarkerOptions().position(this.nearestLocation)
					.title(nearestItem.getDescription()).snippet(nearestItem.getAddress())
					.icon(BitmapDescriptorFactory.fromBitmap(bmp)));
			// Position the map's camera at the starting position, or the nearest location if none was given
			if(!startingpositionisset) startingPosition = this.nearestLocation;
			getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(startingPosition, 10));				
			// get route directions
			GetRouteDirection grd = new GetRouteDirection(currentLocation,this.nearestLocation);
			// The directions request runs in the background; the route appears only when it
			// finishes.
			grd.execute();		
		}
	}

	public String getSubscriberIdentity() {
		return session.getMSISDN();
	}

	private void loadCachedLocations() {
		// A new list is assigned on every call, so a parse failure partway leaves only the items
		// read before it.
		locations = new ArrayList<LocationItem>();
		try {
			cachedItemsObject = new JSONObject(session.getGeoLocations());
			totalServerItems = cachedItemsObject.getInt("totalitems");
			JSONArray items = cachedItemsObject.getJSONArray("items");
			// load locations
			for (int incr = 0; incr < items.length(); incr++) {
				JSONObject obj = items.getJSONObject(incr);

				String id = obj.getString("id");
				String description = obj.getString("description");
				String address = obj.getString("address");
				int locationtypeid = obj.getInt("locationtypeid");
				String locationtype = obj.getString("locationtype");
				Double latitude = obj.getDouble("latitude");
				Double longitude = obj.getDouble("longitude");
				int provinceid = obj.getInt("provinceid");
				String province = obj.getString("province");

				LocationItem location = new LocationItem(id,description, address, locationtypeid,locationtype, latitude, longitude, provinceid,province);
				// optDouble returns NaN rather than throwing when the cached object has no
				// distance.
				location.setDistance(obj.optDouble("distance"));
				location.setMarkerImage(R.drawable.ic_map_maker_lanletia_office);
				locations.add(location);
			}

			// Integer division happens before rounding: 75 items with perPage 30 give 75 / 30 = 2,
			// so currentPage becomes 2.
			if (items.length() > perPage)
				currentPage = Math.round(locations.size() / perPage);
			// offSet counts every cached item, so the next fetch asks the server for items after
			// those already stored.
			offSet = items.length();
			Log.i("Pagination", "locations size =" + locations.size());			
		} catch (Exception ex) {
			// Any failure, including no cache at all, starts a background fetch at the current
			// offset; its onPostExecute calls this method again.
			new PreFetchLocation(perPage, offSet).execute();
			ex.printStackTrace();
		}
	}

	private void loadRoutePolyPoints() {
		Log.i("Map", "Decoding points");
		// This reads the field that GetRouteDirection last stored, null when no route was found.
		if (polylinepoints == null) return;
		List<LatLng> list = PolyUtil.decode(polylinepoints);
		getMap().addPolyline(new PolylineOptions().addAll(list).width(5).color(Color.BLUE));
	}

	private void loadClusterManager() {

		getMap().setOnCameraChangeListener(mClusterManager);
		getMap().setOnMarkerClickListener(mClusterManager);

		// A new manager replaces the previous one on every call and receives the current locations
		// list; the map listeners below are pointed at it so camera and marker events reach the
		// newest manager.
		mClusterManager = new ClusterManager<LocationItem>(this, getMap());
		// The renderer's constructor reads mClusterManager, so the manager has to be assigned
		// before the renderer is created.
		mClusterManager.setRenderer(new LocationItemsRenderer());
		getMap().setOnCameraChangeListener(mClusterManager);
		getMap().setOnMarkerClickListener(mClusterManager);
		getMap().setOnInfoWindowClickListener(mClusterManager);
		mClusterManager.setOnClusterClickListener(this);
		mClusterManager.setOnClusterInfoWindowClickListener(this);
		mClusterManager.setOnClusterItemClickListener(this);
		mClusterManager.setOnClusterItemInfoWindowClickListener(this);

		mClusterManager.addItems(locations);
		// cluster() groups the added items for the current camera and renders them.
		mClusterManager.cluster();
	}

	/**
	 * Draws a single location as its marker image and a group as a collage of up to four images
	 * labelled with the group size.
	 */
	private class LocationItemsRenderer extends DefaultClusterRenderer<LocationItem> {
		private final IconGenerator mIconGenerator = new IconGenerator(getApplicationContext());
		private final IconGenerator mClusterIconGenerator = new IconGenerator(getApplicationContext());
		private final ImageView mImageView;
		private final ImageView mClusterImageView;
		/**
		 * Side in pixels of the square images, taken from a dimension resource and shared by item
		 * and cluster icons.
		 */
		private final int mDimension;

		public LocationItemsRenderer() {
			super(getApplicationContext(), getMap(), mClusterManager);

			// The cluster icon is drawn from this inflated layout, whose image view receives the
			// collage.
			View multiCluster = getLayoutInflater().inflate(R.layout.map_multi_cluster, null);
			mClusterIconGenerator.setContentView(multiCluster);
			mClusterImageView = (ImageView) multiCluster.findViewById(R.id.image);

			mImageView = new ImageView(getApplicationContext());
			mDimension = (int) getResources().getDimension(R.dimen.custom_location_cluster_image);
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(mDimension, mDimension));
			int padding = (int) getResources().getDimension(R.dimen.custom_location_cluster_padding);
			mImageView.setPadding(padding, padding, padding, padding);
			mIconGenerator.setContentView(mImageView);
		}

		@Override
		protected void onBeforeClusterItemRendered(LocationItem locationitem, MarkerOptions markerOptions) {
			// Draw a single location.
			// Set the info window to show its description.
			mImageView.setImageResource(locationitem.getMarkerImage());
			// mImageView is shared by every item, so its image is set just before makeIcon turns
			// it into a bitmap.
			Bitmap icon = mIconGenerator.makeIcon();
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(
					locationitem.getDescription()).snippet("Guaranteed Social Security");
		}

		@Override
		protected void onBeforeClusterRendered(Cluster<LocationItem> cluster, MarkerOptions markerOptions) {
			// Draw multiple locations.
			// Note: this method runs on the UI thread.
			List<Drawable> locationitemsImages = new ArrayList<Drawable>(Math.min(4, cluster.getSize()));
			int width = mDimension;
			int height = mDimension;

			for (LocationItem p : cluster.getItems()) {				
				// Draw 4 at most.
				if (locationitemsImages.size() == 4) break;
				Drawable drawable = getResources().getDrawable(p.getMarkerImage());
				drawable.setBounds(0, 0, width, height);
				locationitemsImages.add(drawable);
			}
			MultiDrawable multiDrawable = new  MultiDrawable(locationitemsImages);
			multiDrawable.setBounds(0, 0, width, height);

			mClusterImageView.setImageDrawable(multiDrawable);
			// For a group of 7, four images form the collage and the icon is labelled "7".
			Bitmap icon = mClusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()));
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
		}

		@Override
		protected boolean shouldRenderAsCluster(Cluster cluster) {
			// Two or more items form a cluster; a lone item is drawn by
			// onBeforeClusterItemRendered.
			return cluster.getSize() > 1;
		}

	}

	@Override
	public void onClusterInfoWindowClick(Cluster<LocationItem> cluster) {

	}

	@Override
	public boolean onClusterItemClick(LocationItem item) {
		// Returning false lets the map apply its default marker click behaviour, such as showing
		// the info window.
		return false;
	}

	@Override
	public void onClusterItemInfoWindowClick(LocationItem item) {

	}

	@Override
	public boolean onClusterClick(Cluster<LocationItem> cluster) {
		// Cluster markers need more than one item, per shouldRenderAsCluster, so next() always has
		// an element here.
		String firstDescription = cluster.getItems().iterator().next().getDescription();
		Toast.makeText(this,
				cluster.getSize() + " (including " + firstDescription + ")",
				Toast.LENGTH_SHORT).show();
        // Returning true marks the click as handled, so the map skips its default marker
        // behaviour.
        return true;
	}

	private LatLng position() {
		// Picks a point inside the box bounded by these two latitudes and two longitudes; random
		// accepts its bounds in either order.
		return new LatLng(random(51.6723432, 51.38494009999999),
				random(0.148271, -0.3514683));
	}

	private double random(double min, double max) {
		// With min 51.6723432 and max 51.3849401 the span is about -0.2874, so a nextDouble of 0.5
		// gives about 51.5286; the result always lies between the two bounds.
		return mRandom.nextDouble() * (max - min) + min;
	}

}
