/*
 * Shows office locations on a Google Maps MapView, marks the office nearest the user, draws a
 * driving route to it and runs a short camera animation. showMap reads the office list from the
 * session cache. When that cache is expired or unreadable it starts PreFetchLocation, which
 * downloads the offices, adds a driving distance and duration for each, rewrites the cache and
 * then calls showMap again. The list is kept sorted by distance, so its first entry is the nearest
 * office. The map code, the background tasks and two broadcast receivers all share locations,
 * markers, nearestmarker and locationroute; the receivers re-pick the nearest office after a large
 * move and refresh distances on a provider change while GPS is on.
 */
package com.lanletia.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.lanletia.common.AppConfigHelper;
import com.lanletia.common.LocationItem;
import com.lanletia.common.MyDialog;
import com.lanletia.common.SessionManager;
import com.lanletia.network.SessionModel;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a LocationListener by getLocation for GPS updates, and removed from the
 * LocationManager in onDestroy.
 */
public class LANLETIALocationsMapWithMapView extends Fragment implements LocationListener {

	private Context appContext;
	private Activity activityContext;
	private View view;

	/**
	 * Filled from the fragment arguments in onCreateView; when there are no arguments,
	 * getStartingPositionLocation chooses it instead and startingpositionisset stays false.
	 */
	private LatLng startingPosition = null;
	private boolean startingpositionisset = true;
	/**
	 * Read from the session coordinates, not from the map, and used as the start of the routes
	 * drawn by showMap and by marker taps.
	 */
	private LatLng currentLocation = null;
	/**
	 * Reference point for the move check in LocationUpdateReceiver; it changes only when
	 * getCurrentLocation runs.
	 */
	private LatLng priorLocation = null;
	private LatLng nearestLocation = null;
	private Marker subscribermarker;
	/**
	 * The one marker carrying the nearest-office icon; each recomputation removes it from the map
	 * before adding a new one.
	 */
	private Marker nearestmarker;
	private LinearLayout activityHeader;
	private LinearLayout progressBarWrapper;
	private ProgressWheel preloader;
	private TextView activityStatus;
	private Button tryAgainButton;

	private PolylineOptions routePolylineOptions;
	/**
	 * At most one route line is kept: drawRouteToNearestLocation and GetRouteDirection both remove
	 * the old line before a new one appears.
	 */
	private Polyline locationroute;
	/**
	 * polylinepoints and routedirections are written by GetRouteDirection on its worker thread and
	 * read back in its onPostExecute.
	 */
	private List<LatLng> routepolylinepoints;
	private String polylinepoints;
	private String routedirections;
	private String distancematrix;

	private GoogleMap locationsMap;
	private CountDownTimer animationTimer;
	private int currentAnimationPoint = -1;
	/**
	 * Animation targets walked by MapAnimationCancelableCallback; currentAnimationPoint starts at
	 * -1 so the first onFinish moves it to index 0.
	 */
	private List<LatLng> animationpoints;
	private float currentAnimationZoom = 14.0f;
	private int animationPointDuration = 3000;
	private MapView mMapView;

	private GetLocationsDistanceMatrix distanceMatrixTask;
	/**
	 * Office list, kept sorted by ascending distance so index 0 is the nearest office. It is
	 * replaced by loadCachedLocations and PreFetchLocation and read both on the main thread and in
	 * background tasks.
	 */
	private ArrayList<LocationItem> locations = null;
	private ArrayList<Marker> markers = null;
	private PreFetchLocation fetchTask;
	/**
	 * Cache layout in the session: an object with "totalitems" and an "items" array whose entries
	 * use the keys written by getLocationItemToJSONObject.
	 */
	private JSONObject cachedItemsObject;
	private SessionManager session;
	/**
	 * Every PreFetchLocation in this class is built from perPage and offSet, and nothing here
	 * changes them, so each request sends 100 and 0.
	 */
	private int perPage = 100;
	private int totalServerItems = 100;
	private int currentPage = 1;
	private int offSet = 0;
	private LocationUpdateReceiver locationUpdateReceiver;
	private GPSStateReceiver gpsStateReceiver;
	/**
	 * Pairs each registerReceiver with one unregisterReceiver; Android throws
	 * IllegalArgumentException when a receiver that is not registered is unregistered, and
	 * registering a second pair would deliver each broadcast twice.
	 */
	private Boolean UpdateListenerIsRegistered = false;
	private Random mRandom = new Random(1984);

	/**
	 * The button is shown only after a failed fetch, and it repeats the whole download instead of
	 * reading the cache again.
	 */
	private View.OnClickListener tryAgainButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			new PreFetchLocation(perPage, offSet).execute();
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_napsalocations_map, container, false);
		// activityContext and session must be set before getLocation, which uses the first to
		// reach the LocationManager and the second to store the last GPS fix.
		activityContext = getActivity();
		appContext = activityContext;
		session = new SessionManager(getActivity().getApplicationContext());
		getLocation();
		activityHeader = (LinearLayout) view.findViewById(R.id.activityHeader);
		progressBarWrapper = (LinearLayout) view.findViewById(R.id.progressBarWrapper);
		activityStatus = (TextView) view.findViewById(R.id.activityStatus);

		tryAgainButton = (Button) view.findViewById(R.id.tryAgainButton);
		tryAgainButton.setOnClickListener(tryAgainButtonListener);

		preloader = (ProgressWheel) view.findViewById(R.id.fetchProgressBar);

		Bundle extras = null;
		// getArguments returns null when none were set, which makes getDouble throw and leaves the
		// flag false. Bundle.getDouble returns 0.0 for a missing key, so arguments without these
		// keys give a start of (0, 0) with the flag true.
		try {
			extras = getArguments();
			double latitude = extras.getDouble("latitude");
			double longitude = extras.getDouble("longitude");
			startingPosition = new LatLng(latitude, longitude);
			startingpositionisset = true;
		} catch (Exception e) {
			startingpositionisset = false;
		}

		try {
			mMapView = (MapView) view.findViewById(R.id.mapview);
			// A MapView must be handed the fragment's lifecycle calls; onCreate and onResume are
			// forwarded here so the map starts drawing, and the later overrides forward the rest.
			mMapView.onCreate(savedInstanceState);
			mMapView.onResume();
			// Initializing Maps before any marker is built lets BitmapDescriptorFactory load the
			// marker icons. getMap may return null, for example when Google Play services cannot
			// provide the map.
			MapsInitializer.initialize(getActivity());
			locationsMap = mMapView.getMap();
			if (locationsMap != null) {
				locationsMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				locationsMap.setMyLocationEnabled(true);
				locationsMap.getUiSettings().setMyLocationButtonEnabled(true);
				locationsMap.getUiSettings().setZoomControlsEnabled(true);
				locationsMap.getUiSettings().setAllGesturesEnabled(true);
				locationsMap.getUiSettings().setCompassEnabled(true);
				addOnClickListeners();
				showMap(true);

				// onResume also runs after this method, and the flag stops it from registering a
				// second pair of receivers.
				if (!UpdateListenerIsRegistered) {
					locationUpdateReceiver = new LocationUpdateReceiver();
					gpsStateReceiver = new GPSStateReceiver();
					getActivity().registerReceiver(locationUpdateReceiver, new IntentFilter("com.lanletia.mobile.GEOLOCATION_CHANGED"));
					getActivity().registerReceiver(gpsStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
					UpdateListenerIsRegistered = true;
				}

			} else {
				// The same dialog appears whether getMap returned null or any setup step threw;
				// the view is still returned, without a working map.
				MyDialog.create(appContext, inflater, "Warning", "Google Play Services Not Available").setPositiveButton("Ok", null).setNegativeButton("Cancel", null).show();
			}
		} catch (Exception e) {
			MyDialog.create(appContext, inflater, "Warning", "Google Play Services Not Available").setPositiveButton("Ok", null).setNegativeButton("Cancel", null).show();
		}
		return view;
	}

	public String getSubscriberIdentity() {
		return session.getMSISDN();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public void onResume() {
		super.onResume();
		// mMapView is null when the lookup in onCreateView failed, so each forwarded lifecycle
		// call checks it first.
		if (mMapView != null) {
			mMapView.onResume();
		}
		// Registers again after onPause or onLowMemory unregistered the receivers.
		if (!UpdateListenerIsRegistered) {
			locationUpdateReceiver = new LocationUpdateReceiver();
			gpsStateReceiver = new GPSStateReceiver();
			getActivity().registerReceiver(locationUpdateReceiver, new IntentFilter("com.lanletia.mobile.GEOLOCATION_CHANGED"));
			getActivity().registerReceiver(gpsStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
			UpdateListenerIsRegistered = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null) {
			mMapView.onPause();
		}
		// While the fragment is paused, location and GPS broadcasts are not received; onResume
		// registers the receivers again.
		try {
			if (UpdateListenerIsRegistered) {
				getActivity().unregisterReceiver(locationUpdateReceiver);
				getActivity().unregisterReceiver(gpsStateReceiver);
				UpdateListenerIsRegistered = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		try {
			((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
			if (UpdateListenerIsRegistered) {
				getActivity().unregisterReceiver(locationUpdateReceiver);
				getActivity().unregisterReceiver(gpsStateReceiver);
				UpdateListenerIsRegistered = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mMapView != null) {
			mMapView.onLowMemory();
		}
		// Low memory also drops the receivers; they come back on the next onResume.
		try {
			if (UpdateListenerIsRegistered) {
				getActivity().unregisterReceiver(locationUpdateReceiver);
				getActivity().unregisterReceiver(gpsStateReceiver);
				UpdateListenerIsRegistered = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showMap(boolean animate) {
		Log.i("Map", "Showing Map");
		// False means there is no usable cache. A PreFetchLocation has then been started, and its
		// onPostExecute calls showMap again on success. A cache without offices shows nothing.
		if (loadCachedLocations() && !locations.isEmpty()) {
			// currentLocation is read first because the route below starts there, and
			// getStartingPositionLocation may itself call getNearestLocation, which places the
			// nearest-office marker.
			currentLocation = getCurrentLocation();
			startingPosition = getStartingPositionLocation();
			nearestLocation = getNearestLocation();
			// Zoom 7 gives a wide view around the starting position before the animation zooms in.
			locationsMap.animateCamera(CameraUpdateFactory.newLatLngZoom(startingPosition, 7.0f));
			loadMarkers();
			drawRouteToNearestLocation(currentLocation, startingPosition);
			if (animate) {
				// Only onFinish does work, so this is a 2000 ms delay after the zoom-7 move
				// starts; each step of the animation that follows lasts 3000 ms.
				animationTimer = new CountDownTimer(2000, 1000) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						animateCameraAlongLocations(currentLocation, startingPosition, 3000);
					}
				}.start();
			}
		}
	}

	/**
	 * Returns true only when the session holds unexpired data that parses with every distance
	 * field; each failure path starts a PreFetchLocation instead of returning a list.
	 */
	private boolean loadCachedLocations() {
		boolean loaded = false;
		// Reset before parsing, so after a failure, and until a fetch replaces it, the list is
		// empty rather than stale.
		locations = new ArrayList<LocationItem>();
		try {
			// Parsing happens before the expiry check, so a malformed cache string throws here and
			// reaches the outer catch, which also refetches.
			cachedItemsObject = new JSONObject(session.getGeoLocations());
			if (AppConfigHelper.isExpiredData(activityContext) || cachedItemsObject == null) {
				Log.i("LANLETIA Mobile Logger", "cached expired");
				new PreFetchLocation(perPage, offSet).execute();
			} else {
				try {
					Log.i("NPM", "cached not expired");
					cachedItemsObject = new JSONObject(session.getGeoLocations());
					// Each cached item must carry the distance and duration fields, since
					// getJSONObjectToLocationItemWithDistanceMatrix reads them with getDouble and
					// getString; one missing field sends the whole load to the refetch path.
					totalServerItems = cachedItemsObject.getInt("totalitems");
					JSONArray items = cachedItemsObject.getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						locations.add(getJSONObjectToLocationItemWithDistanceMatrix(items.getJSONObject(i)));
					}
					// Ascending by stored distance; for example, distances 5400 and 1200 put the
					// 1200 office at index 0, which loadMarkers then draws as the nearest.
					Collections.sort(locations, new Comparator<Object>() {
						public int compare(Object lhs, Object rhs) {
							Double dist1 = ((LocationItem) lhs).getDistance();
							Double dist2 = ((LocationItem) rhs).getDistance();
							return dist1.compareTo(dist2);
						}
					});
					return true;
				} catch (Exception e1) {
					Log.i("LANLETIA Mobile Logger", "cached expired");
					new PreFetchLocation(perPage, offSet).execute();
				}
			}
		} catch (Exception e1) {
			Log.i("LANLETIA Mobile Logger", "cached expired");
			new PreFetchLocation(perPage, offSet).execute();
		}
		return loaded;
	}

	/**
	 * Arguments win when present. Otherwise a location held in GlobalSingleton is used once and
	 * cleared, so the next call without a new selection falls back to the nearest office.
	 */
	private LatLng getStartingPositionLocation() {
		if (!startingpositionisset) {
			if (GlobalSingleton.getSelectedLocation() != null) {
				startingPosition = GlobalSingleton.getSelectedLocation();
				GlobalSingleton.setSelectedLocation(null);
				startingpositionisset = false;
			} else {
				startingPosition = getNearestLocation();
			}
		}
		return startingPosition;
	}

	private LatLng getCurrentLocation() {
		// Reads the session coordinates, which getLocation and LocationUpdateReceiver write; this
		// method is also called from background tasks and from marker taps.
		currentLocation = new LatLng(session.getLatitude(), session.getLongitude());
		// Resetting priorLocation here means the move check in LocationUpdateReceiver measures
		// from the last time a position was read through this method.
		priorLocation = currentLocation;
		return currentLocation;
	}

	/**
	 * Sorts the list, takes index 0 as nearest and replaces the nearest-office marker. With an
	 * empty list, get(0) throws, the catch swallows it, and the previous nearestLocation, possibly
	 * null, is returned.
	 */
	private LatLng getNearestLocation() {
		try {
			Collections.sort(locations, new Comparator<Object>() {
				public int compare(Object lhs, Object rhs) {
					Double dist1 = ((LocationItem) lhs).getDistance();
					Double dist2 = ((LocationItem) rhs).getDistance();
					return dist1.compareTo(dist2);
				}
			});
			LocationItem location = locations.get(0);
			nearestLocation = new LatLng(location.getLatitude(), location.getLongitude());
			if (nearestLocation != null) {
				if (nearestmarker != null) {
					nearestmarker.remove();
				}
				// Markers whose position, rounded to five decimals, equals the nearest office's
				// coordinates are removed from the map so that two icons do not sit on the same
				// spot.
				if (markers != null) {
					for (Marker marker : markers) {
						if (AppConfigHelper.roundOff(marker.getPosition().latitude, "0.00000") == nearestLocation.latitude && AppConfigHelper.roundOff(marker.getPosition().longitude, "0.00000") == nearestLocation.longitude) {
							marker.remove();
						}
					}
				}
				// showInfoWindow opens the title and the "Nearest office" snippet without a tap.
				nearestmarker = locationsMap.addMarker(new MarkerOptions().position(nearestLocation).title(location.getDescription()).snippet("Nearest office").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_maker_nearest_office)));
				nearestmarker.showInfoWindow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nearestLocation;
	}

	/**
	 * The old line disappears at once, and the new one is drawn only when GetRouteDirection
	 * finishes; if either end is null, no new line is drawn.
	 */
	private void drawRouteToNearestLocation(LatLng start, LatLng destination) {
		if (locationroute != null) {
			locationroute.remove();
		}
		if (start != null && destination != null) {
			GetRouteDirection task = new GetRouteDirection(start, destination);
			task.execute();
		}
	}

	/**
	 * Only destination becomes an animation point, and origin is just checked for null. With the
	 * default zoom 14 and duration 3000, the camera zooms to 16 over 3000 ms, then the callback
	 * flies to the destination at zoom 14 for another 3000 ms and stops, since the list holds one
	 * point.
	 */
	private void animateCameraAlongLocations(LatLng origin, LatLng destination, int duration) {
		if (origin != null && destination != null) {
			currentAnimationPoint = -1;
			animationpoints = new ArrayList<LatLng>();
			animationpoints.add(destination);
			animationPointDuration = duration;
			if (animationpoints != null && animationpoints.isEmpty() == false) {
				float zoomValue = currentAnimationZoom + 2;
				locationsMap.animateCamera(CameraUpdateFactory.zoomTo(zoomValue), duration, MapAnimationCancelableCallback);
				currentAnimationPoint = -1;
			}
		}

	}

	/**
	 * Chains camera moves: each finished move starts the next one toward animationpoints, so
	 * currentAnimationPoint and animationpoints must be set before the first move. onCancel ends
	 * the chain, for example when a gesture interrupts a move, because only onFinish continues it.
	 */
	GoogleMap.CancelableCallback MapAnimationCancelableCallback = new GoogleMap.CancelableCallback() {
		@Override
		public void onCancel() {
			Log.e("", "onCancel()");
		}

		@Override
		public void onFinish() {
			if (++currentAnimationPoint < animationpoints.size()) {
				Location startingLocation = new Location("starting point");
				startingLocation.setLatitude(locationsMap.getCameraPosition().target.latitude);
				startingLocation.setLongitude(locationsMap.getCameraPosition().target.longitude);
				Location endingLocation = new Location("ending point");
				endingLocation.setLatitude(animationpoints.get(currentAnimationPoint).latitude);
				endingLocation.setLongitude(animationpoints.get(currentAnimationPoint).longitude);
				// Bearing from the current camera center to the next point, so the map turns to
				// face the direction of travel; bearingTo returns degrees east of true north.
				float targetBearing = startingLocation.bearingTo(endingLocation);

				LatLng targetLatLng = animationpoints.get(currentAnimationPoint);
				float targetZoom = currentAnimationZoom;
				CameraPosition cameraPosition = new CameraPosition.Builder().target(targetLatLng).bearing(targetBearing).zoom(targetZoom).build();
				locationsMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), animationPointDuration, MapAnimationCancelableCallback);
			} else {
				Log.e("", "onFinish()");
			}
		}
	};
	
	/* Our Min/Max bounds */
	private LatLng position() {
		return new LatLng(random(51.6723432, 51.38494009999999), random(0.148271, -0.3514683));
	}

	/* Returns a random value between min and max */
	private double random(double min, double max) {
		return mRandom.nextDouble() * (max - min) + min;
	}

	/**
	 * Relies on locations being sorted so that index 0 is the nearest office; each call starts a
	 * new markers list.
	 */
	private void loadMarkers() {
		Log.i("Map", "Adding Markers");
		markers = new ArrayList<Marker>();
		LocationItem item;
		Marker marker;
		for (int i = 0; i < locations.size(); i++) {
			item = locations.get(i);
			// Index 0 gets the nearest-office icon and replaces any earlier nearest marker; every
			// other office gets the icon for its type from getMarkerImage.
			if (i == 0) {
				if (nearestmarker != null) nearestmarker.remove();
				nearestmarker = locationsMap.addMarker(
						new MarkerOptions().position(
								new LatLng(item.getLatitude(), item.getLongitude())).
								title(item.getDescription()).snippet("Nearest office").
								icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_maker_nearest_office)));
				nearestmarker.showInfoWindow();
				this.markers.add(nearestmarker);
			} else {
				marker = locationsMap.addMarker(
						new MarkerOptions().position(
								new LatLng(item.getLatitude(), item.getLongitude())).
								title(item.getDescription()).snippet("Guaranteed Social Security").
								icon(BitmapDescriptorFactory.fromResource(getMarkerImage(item.getLocationTypeId()))));
				// Google Maps shows one info window at a time, so each call closes the previous
				// window, and the last office added keeps its window open.
				marker.showInfoWindow();
				this.markers.add(marker);

			}
		}

	}

	/**
	 * Type ids 0 to 3 each select their own drawable; any other id, such as 7 or -1, keeps the
	 * default office drawable.
	 */
	private int getMarkerImage(int id) {
		int resourceId = R.drawable.ic_map_maker_lanletia_office;
		switch (id) {
			case 0:
				resourceId = R.drawable.ic_map_maker_head_office;
				break;
			case 1:
				resourceId = R.drawable.ic_map_maker_branch_office;
				break;
			case 2:
				resourceId = R.drawable.ic_map_maker_mobile_office;
				break;
			case 3:
				resourceId = R.drawable.ic_map_maker_exhibition_office;
				break;
		}
		return resourceId;
	}

	private void addOnClickListeners() {
		locationsMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			public void onMapClick(LatLng point) {
			}
		});

		locationsMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				marker.showInfoWindow();
				// Routes from the session position to the tapped marker; going through
				// getCurrentLocation also resets priorLocation.
				drawRouteToNearestLocation(getCurrentLocation(), marker.getPosition());
				// Returning false keeps the map's default marker handling, which centers the
				// camera on the marker and shows its info window.
				return false;
			}
		});

		locationsMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
			}
		});
	}

	/**
	 * Writes exactly the keys that getJSONObjectToLocationItemWithDistanceMatrix reads back, so
	 * the cache round-trips; a key renamed in one method must be renamed in the other.
	 */
	private JSONObject getLocationItemToJSONObject(LocationItem item) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("id", item.getId());
		object.put("description", item.getDescription());
		object.put("address", item.getAddress());
		object.put("locationtypeid", item.getLocationTypeId());
		object.put("locationtype", item.getLocationType());
		object.put("latitude", item.getLatitude());
		object.put("longitude", item.getLongitude());
		object.put("provinceid", item.getProvinceId());
		object.put("province", item.getProvince());
		object.put("distance", item.getDistance());
		object.put("distancedesc", item.getDistanceDesc());
		object.put("duration", item.getDuration());
		object.put("durationdesc", item.getDurationDesc());
		return object;
	}

	/**
	 * Reads only the base office fields of the fetched items; PreFetchLocation fills in distance
	 * and duration afterwards.
	 */
	private LocationItem getJSONObjectToLocationItem(JSONObject object) throws JSONException {
		String id = object.getString("id");
		String description = object.getString("description");
		String address = object.getString("address");
		int locationtypeid = object.getInt("locationtypeid");
		String locationtype = object.getString("locationtype");
		Double latitude = object.getDouble("latitude");
		Double longitude = object.getDouble("longitude");
		int provinceid = object.getInt("provinceid");
		String province = object.getString("province");
		LocationItem item = new LocationItem(id, description, address, locationtypeid, locationtype, latitude, longitude, provinceid, province);
		return item;
	}

	/**
	 * Used for cache entries. Unlike the method above, it requires distance, duration and both
	 * descriptions, and it throws JSONException if any of them is missing.
	 */
	private LocationItem getJSONObjectToLocationItemWithDistanceMatrix(JSONObject object) throws JSONException {
		String id = object.getString("id");
		String description = object.getString("description");
		String address = object.getString("address");
		int locationtypeid = object.getInt("locationtypeid");
		String locationtype = object.getString("locationtype");
		Double latitude = object.getDouble("latitude");
		Double longitude = object.getDouble("longitude");
		int provinceid = object.getInt("provinceid");
		String province = object.getString("province");
		Double distance = object.getDouble("distance");
		Double duration = object.getDouble("duration");
		String distancedesc = object.getString("distancedesc");
		String durationdesc = object.getString("durationdesc");
		LocationItem item = new LocationItem(id, description, address, locationtypeid, locationtype, latitude, longitude, provinceid, province, distance, duration, distancedesc, durationdesc);
		return item;
	}

	/**
	 * Runs three steps on a worker thread: fetch the offices for the session position, add a
	 * driving distance and duration to each, and write the list with a timestamp to the session
	 * cache. doInBackground returns 1 when the cache was written and 9 otherwise, and
	 * onPostExecute shows the error text and the retry button for 9.
	 */
	private class PreFetchLocation extends AsyncTask<Void, Void, Integer> {
		private int perpage = 0;
		private int offset = 0;
		private JSONObject responseObject = null;

		public PreFetchLocation(int perpage, int offset) {
			this.perpage = perpage;
			this.offset = offset;
		}

		/**
		 * Shows the spinner and hides any earlier error text and retry button before the download
		 * starts.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBarWrapper.setVisibility(View.VISIBLE);
			preloader.spin();
			tryAgainButton.setVisibility(View.GONE);
			activityStatus.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result;
			try {
				SessionModel model = new SessionModel();
				// String.valueOf sends plain digits in any locale: 100 gives "100", 1000 gives
				// "1000".
				this.responseObject = model.getLocations(session.getLatitude(), session.getLongitude(), String.valueOf(perpage), String.valueOf(offset));

				JSONArray items = this.responseObject.getJSONArray("items");
				// locations is replaced only after the response has an items array. If the request
				// fails, the previous list and the cache stay, and the result is 9.
				locations = new ArrayList<LocationItem>();
				for (int i = 0; i < items.length(); i++) {
					locations.add(getJSONObjectToLocationItem(items.getJSONObject(i)));
				}
			} catch (Exception e) {
				return 9;
			}

			// Distances are matched to offices by position: element i of the first row belongs to
			// locations.get(i), which holds because getOfficeLocationsArray lists destinations in
			// list order. Any failure in this block is only logged, and items already processed
			// keep their new values.
			try {
				SessionModel model = new SessionModel();
				LatLng origin = getCurrentLocation();
				String origins = origin.latitude + "," + origin.longitude;
				String destinations = getOfficeLocationsArray();
				distancematrix = model.getDistanceMatrix(origins, destinations, "driving");
				JSONObject jsonObject = new JSONObject(distancematrix);
				JSONArray routesArray = jsonObject.getJSONArray("rows");
				JSONObject originObject = routesArray.getJSONObject(0);
				JSONArray originToDestArray = originObject.getJSONArray("elements");
				for (int i = 0; i < originToDestArray.length(); i++) {
					JSONObject destObject = originToDestArray.getJSONObject(i);

					String distance;
					String distancedesc;
					String duration;
					String durationdesc;
					// A ZERO_RESULTS destination gets distance and duration 0, with text telling
					// whether GPS is off or the value is still being calculated; any other status
					// is read as a result, and one without a distance object throws and ends the
					// loop.
					if (!(destObject.getString("status").equalsIgnoreCase("ZERO_RESULTS"))) {
						distance = destObject.getJSONObject("distance").getString("value");
						distancedesc = destObject.getJSONObject("distance").getString("text");
						duration = destObject.getJSONObject("duration").getString("value");
						durationdesc = destObject.getJSONObject("duration").getString("text");
					} else {
						distance = "0";
						duration = "0";
						if (!AppConfigHelper.checkGPSEnabled(activityContext)) {
							distancedesc = "GPS Disabled";
							durationdesc = "GPS Disabled";
						}else{
							distancedesc = "Calculating";
							durationdesc = "Calculating";
						}
					}

					LocationItem item = locations.get(i);
					// The "value" fields arrive as strings, for example "5400", and are turned
					// into doubles here.
					item.setDistance(Double.valueOf(distance));
					item.setDistanceDesc(distancedesc);
					item.setDuration(Double.valueOf(duration));
					item.setDurationDesc(durationdesc);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// This runs even if the distances failed, so the cache is rewritten from whatever
			// locations holds. The result is 9 when this write itself fails, for example when
			// locations is still null.
			try {
				cachedItemsObject = new JSONObject();
				JSONArray cacheditems = new JSONArray();
				cachedItemsObject.put("totalitems", locations.size());
				for (int i = 0; i < locations.size(); i++) {
					LocationItem item = locations.get(i);
					cacheditems.put(getLocationItemToJSONObject(item));
				}
				cachedItemsObject.put("items", cacheditems);
				session.setGeoLocations(cachedItemsObject.toString());
				session.setCacheTimeStamp(AppConfigHelper.getInstanceDate("yyyy-MM-dd HH:mm:ss"));
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
				result = 9;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressBarWrapper.setVisibility(View.GONE);
			preloader.stopSpinning();
			// On success the map is rebuilt through showMap, which reads the list back from the
			// cache just written instead of using locations directly.
			if (result == 1) {
				showMap(true);
			} else {
				activityStatus.setText("Network error: Failed to load location data");
				tryAgainButton.setVisibility(View.VISIBLE);
				activityStatus.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds the destination list in the same order as locations, which the index matching of
	 * distance results depends on.
	 */
	private String getOfficeLocationsArray() {
		ArrayList<LatLng> waypoints = new ArrayList<LatLng>();
		for (int i = 0; i < locations.size(); i++) {
			waypoints.add(locations.get(i).getPosition());
		}
		return AppConfigHelper.getGoogleAPIArray(waypoints);
	}

	/**
	 * Checks only the GPS provider. When it is on, this fragment is registered for every fix, with
	 * 0 ms and 0 m minimums, and the last known GPS fix, if any, is stored in the session for
	 * getCurrentLocation. With GPS off or no fix yet, the session keeps its earlier coordinates
	 * and null is returned.
	 */
	public Location getLocation() {
		Location location = null;
		try {
			LocationManager locationManager = (LocationManager) activityContext.getSystemService(Context.LOCATION_SERVICE);
			boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (isGPSEnabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
				Log.d("GPS Enabled", "GPS Enabled");
				if (locationManager != null) {
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						double latitude = location.getLatitude();
						double longitude = location.getLongitude();
						session.setLatitude(latitude);
						session.setLongitude(longitude);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return location;
	}


	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	// GetLocationsDistanceMatrix Task
	private class GetLocationsDistanceMatrix extends AsyncTask<Void, Void, Integer> {
		private JSONObject responseObject = null;

		/**
		 * Refreshes driving distances for the offices already in locations and rewrites the cache,
		 * repeating the second and third steps of PreFetchLocation without a new download.
		 */
		public GetLocationsDistanceMatrix() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBarWrapper.setVisibility(View.VISIBLE);
			preloader.spin();
			tryAgainButton.setVisibility(View.GONE);
			activityStatus.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int result;
			try {
				SessionModel model = new SessionModel();
				LatLng origin = getCurrentLocation();
				String origins = origin.latitude + "," + origin.longitude;
				String destinations = getOfficeLocationsArray();
				distancematrix = model.getDistanceMatrix(origins, destinations, "driving");
				JSONObject jsonObject = new JSONObject(distancematrix);
				JSONArray routesArray = jsonObject.getJSONArray("rows");
				JSONObject originObject = routesArray.getJSONObject(0);
				JSONArray originToDestArray = originObject.getJSONArray("elements");
				for (int i = 0; i < originToDestArray.length(); i++) {
					JSONObject destObject = originToDestArray.getJSONObject(i);

					String distance;
					String distancedesc;
					String duration;
					String durationdesc;
					if (!(destObject.getString("status").equalsIgnoreCase("ZERO_RESULTS"))) {
						distance = destObject.getJSONObject("distance").getString("value");
						distancedesc = destObject.getJSONObject("distance").getString("text");
						duration = destObject.getJSONObject("duration").getString("value");
						durationdesc = destObject.getJSONObject("duration").getString("text");
					} else {
						distance = "0";
						duration = "0";
						if (!AppConfigHelper.checkGPSEnabled(activityContext)) {
							distancedesc = "GPS Disabled";
							durationdesc = "GPS Disabled";
						} else {
							distancedesc = "Calculating";
							durationdesc = "Calculating";
						}
					}
					LocationItem item = locations.get(i);
					item.setDistance(Double.valueOf(distance));
					item.setDistanceDesc(distancedesc);
					item.setDuration(Double.valueOf(duration));
					item.setDurationDesc(durationdesc);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				cachedItemsObject = new JSONObject();
				JSONArray cacheditems = new JSONArray();
				cachedItemsObject.put("totalitems", locations.size());
				for (int i = 0; i < locations.size(); i++) {
					LocationItem item = locations.get(i);
					cacheditems.put(getLocationItemToJSONObject(item));
				}
				cachedItemsObject.put("items", cacheditems);
				session.setGeoLocations(cachedItemsObject.toString());
				session.setCacheTimeStamp(AppConfigHelper.getInstanceDate("yyyy-MM-dd HH:mm:ss"));
				result = 1;
			} catch (Exception e) {
				e.printStackTrace();
				result = 9;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only hides the spinner; markers are not redrawn, so the refreshed distances appear
			// the next time showMap reads the cache.
			super.onPostExecute(result);
			progressBarWrapper.setVisibility(View.GONE);
			preloader.stopSpinning();
		}
	}

	// Get the driving route data
	class GetRouteDirection extends AsyncTask<String, String, String> {

		/**
		 * Both ends are fixed at construction, and the route request sends each one as
		 * "latitude,longitude".
		 */
		LatLng origin;
		LatLng destination;

		public GetRouteDirection(LatLng origin, LatLng destination) {
			this.origin = origin;
			this.destination = destination;
		}

		/**
		 * Before starting background thread
		 * Show the progress wheel
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.i("Logger", "loading route");
			progressBarWrapper.setVisibility(View.VISIBLE);
			preloader.spin();
			tryAgainButton.setVisibility(View.GONE);
			activityStatus.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... args) {
			try {
				polylinepoints = null;
				SessionModel model = new SessionModel();
				routedirections = model.getRouteDirections(origin.latitude + "," + origin.longitude, destination.latitude + "," + destination.longitude);
				JSONObject jsonObject = new JSONObject(routedirections);
				JSONArray routes = jsonObject.getJSONArray("routes");
				// Only the first route's overview polyline is used: an encoded string that
				// PolyUtil.decode turns back into points.
				JSONObject poly = routes.getJSONObject(0).getJSONObject("overview_polyline");
				polylinepoints = poly.getString("points");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}


		/**
		 * After completing background task
		 * Hide the progress wheel and draw the route
		 **/
		@Override
		protected void onPostExecute(String result) {
			progressBarWrapper.setVisibility(View.GONE);
			preloader.stopSpinning();

			try {
				// If this request fetched no route, polylinepoints is null, decoding throws, and no
				// line is drawn.
				routepolylinepoints = PolyUtil.decode(polylinepoints);
				// Removes whatever line is on the map now, including one drawn by another route
				// task that finished in the meantime.
				if (locationroute != null) {
					locationroute.remove();
				}

				// Width 6 is in screen pixels, and geodesic makes each segment follow the earth's
				// curve.
				locationroute = locationsMap.addPolyline(new PolylineOptions()
						.addAll(routepolylinepoints)
						.color(Color.BLUE)
						.width(6)
						.geodesic(true));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles the GEOLOCATION_CHANGED broadcast; an intent without coordinates gives 0 for both
	 * through the getDoubleExtra defaults.
	 */
	public class LocationUpdateReceiver extends BroadcastReceiver {
		private double longitude = 0;
		private double latitude = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lanletia.mobile.GEOLOCATION_CHANGED")) {
				try {
					latitude = intent.getDoubleExtra("latitude", 0);
					longitude = intent.getDoubleExtra("longitude", 0);
					PostLocationUpdate(context);
				} catch (Exception ignored) {
				}
			}
		}

		private void PostLocationUpdate(Context context) {
			Log.i("Map", "******************************************************Location Changed");
			session.setLatitude(latitude);
			session.setLongitude(longitude);

			// The move is measured from the last position read by getCurrentLocation, not from the
			// previous broadcast; a result above 150 from CalculationByDistance triggers a new
			// choice of nearest office.
			double distance = AppConfigHelper.CalculationByDistance(priorLocation, new LatLng(latitude, longitude));
			if (distance > 150) {
				if (locationroute != null) {
					locationroute.remove();
				}
				// The current nearest-office marker is swapped for an ordinary marker of its
				// office type, found by matching its position rounded to five decimals, before
				// getNearestLocation places a new nearest marker.
				if (nearestmarker != null) {
					if (locations != null) {
						double markerLatitude = AppConfigHelper.roundOff(nearestmarker.getPosition().latitude, "0.00000");
						double markerLongitude = AppConfigHelper.roundOff(nearestmarker.getPosition().longitude, "0.00000");
						for (LocationItem item : locations) {
							if (item.getPosition().latitude == markerLatitude && item.getPosition().longitude == markerLongitude) {
								nearestmarker.remove();
								Marker marker = locationsMap.addMarker(
										new MarkerOptions().position(
												new LatLng(item.getLatitude(), item.getLongitude())).
												title(item.getDescription()).snippet("Guaranteed Social Security").
												icon(BitmapDescriptorFactory.fromResource(getMarkerImage(item.getLocationTypeId()))));
								marker.showInfoWindow();
								markers.add(marker);
							}
						}
					}
				}
				// getNearestLocation sorts by the distances already stored; it does not request
				// new ones.
				getNearestLocation();
			}
		}
	}

	/**
	 * PROVIDERS_CHANGED fires on any provider change, and work is done only while GPS is on.
	 */
	public class GPSStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
				if(AppConfigHelper.checkGPSEnabled(activityContext)) {
					Log.e("LANLETIA Mobile Logger", "GPS State Changed");
					// Distances are reset to 0 and "Calculating" before the refresh, so old values
					// are not shown while new ones are being fetched.
					for (int i = 0; i < locations.size(); i++) {
						String distance = "0";
						String duration = "0";
						String distancedesc = "Calculating";
						String durationdesc = "Calculating";
						LocationItem item = locations.get(i);
						item.setDistance(Double.valueOf(distance));
						item.setDistanceDesc(distancedesc);
						item.setDuration(Double.valueOf(duration));
						item.setDurationDesc(durationdesc);
					}
					// getLocation registers for GPS updates again and stores the latest fix;
					// GetLocationsDistanceMatrix then recomputes distances from the session
					// position and rewrites the cache.
					getLocation();
					distanceMatrixTask = new GetLocationsDistanceMatrix();
					distanceMatrixTask.execute();
				}
			}
		}
	}
}
