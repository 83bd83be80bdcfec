/*
 * A fragment that lists locations in order of driving distance from the device and hands the
 * tapped item to its host activity. On creation it stores the last GPS fix in the session, then
 * loadCachedLocations either builds the list from JSON cached in SessionManager or starts
 * PreFetchLocation. That task downloads the locations, fills each one's distance and duration from
 * a distance-matrix response, rewrites the cache, and on success calls loadCachedLocations again,
 * so the list is always shown from the cache. While the fragment is active, two broadcast
 * receivers start GetLocationsDistanceMatrix to recompute distances when a geolocation broadcast
 * reports enough movement or GPS is switched on.
 */
package com.lanletia.mobile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lanletia.common.AppConfigHelper;
import com.lanletia.common.LocationItem;
import com.lanletia.common.LocationsAdapter;
import com.lanletia.common.SessionManager;
import com.lanletia.network.ConnectionDetector;
import com.lanletia.network.SessionModel;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement OnListItemSelectedListener, which onAttach enforces. The shared
 * `locations` list is filled by background tasks and read by the adapter, the click handler and
 * the receivers.
 */
public class LANLETIALocationsList extends Fragment implements LocationListener {
	
	private static final String TAB_1_TAG = "tab_1";
	private static final String TAB_2_TAG = "tab_2";
	private View view;
	private Context context;
	private Activity activityContext;
	LayoutInflater inflater;
	private SessionManager session;
	private ArrayList<LocationItem> locations = null;
	private ArrayList<LocationItem> additionallocations = null;
	private LocationsAdapter adapter;
	private LocationUpdateReceiver locationUpdateReceiver;
	private GPSStateReceiver gpsStateReceiver;
	private PreFetchLocation fetchTask;
	private GetLocationsDistanceMatrix distanceMatrixTask;
	private Boolean isInternetPresent = false;
	private JSONObject cachedItemsObject;
	private ConnectionDetector cd;
	
	private ListView locationsList;

	/**
	 * Page size passed to every fetch.
	 */
	private int perPage = 100;
	private int previousTotal = 0;
	/**
	 * Replaced by the "totalitems" count read back from the cache.
	 */
	private int totalServerItems  = perPage;
	private int visibleThreshold = 5;
    private int currentPage = 0;
    private int offSet = 0;
    
    private int listVisibleThreshold = 3;

    /**
     * Raw text of the last distance-matrix response.
     */
    private String distancematrix;
    
	private LinearLayout listLayout;
	private LinearLayout progressBarWrapper;
	private TextView activityStatus;
	private Button tryAgainButton;
	private LinearLayout activityHeader;
	
	private ProgressWheel preloader;
	
	private LatLng currentLocation = null;
	/**
	 * Set to the origin of the last distance computation; PostLocationUpdate measures movement
	 * from here.
	 */
	private LatLng priorLocation = null;
	private  CountDownTimer demoTimer;
	private CountDownTimer restoreDisplayTimer;
	
	/**
	 * Guards registering and unregistering so each receiver is registered at most once and only
	 * unregistered while registered. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private Boolean UpdateListenerIsRegistered = false;
	OnListItemSelectedListener itemSelectedListener;
	private boolean loading = true;
		
	/**
	 * getLocation runs before the views are found because it only touches the session.
	 * loadCachedLocations must run after the views are found, since it builds the adapter or
	 * starts a task whose onPreExecute shows the progress views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_napsalocations_list, container, false);
		context = getActivity().getApplicationContext();
		activityContext = getActivity();
		session = new SessionManager(getActivity().getApplicationContext());
		getLocation();
		
		activityHeader = (LinearLayout) view.findViewById(R.id.activityHeader);
		activityHeader.setVisibility(LinearLayout.VISIBLE);
		
		progressBarWrapper = (LinearLayout) view.findViewById(R.id.progressBarWrapper);
		activityStatus = (TextView) view.findViewById(R.id.activityStatus);
		tryAgainButton = (Button) view.findViewById(R.id.tryAgainButton);
		tryAgainButton.setOnClickListener(tryAgainButtonListener);
		listLayout = (LinearLayout) view.findViewById(R.id.listLayout);
		preloader = (ProgressWheel) view.findViewById(R.id.fetchProgressBar);
		locationsList = (ListView) view.findViewById(R.id.list_data);

		addOnClickListener();
		loadCachedLocations();

		// onResume runs after this, and the shared flag keeps it from registering a second pair of
		// receivers.
		if (UpdateListenerIsRegistered == false){
			locationUpdateReceiver = new LocationUpdateReceiver();
			gpsStateReceiver = new GPSStateReceiver();
			getActivity().registerReceiver(locationUpdateReceiver, new IntentFilter("com.lanletia.mobile.GEOLOCATION_CHANGED"));
			getActivity().registerReceiver(gpsStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
			UpdateListenerIsRegistered = true;
		}
		return view;
	}

	private View.OnClickListener tryAgainButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A retry always starts again from offset 0 with the full page size.
			new PreFetchLocation(perPage, 0).execute();
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	
	@Override
    public void onResume() {
		super.onResume();
		if (UpdateListenerIsRegistered == false){
			locationUpdateReceiver = new LocationUpdateReceiver();
			gpsStateReceiver = new GPSStateReceiver();
			getActivity().registerReceiver(locationUpdateReceiver, new IntentFilter("com.lanletia.mobile.GEOLOCATION_CHANGED"));
			getActivity().registerReceiver(gpsStateReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
			UpdateListenerIsRegistered = true;
		}
    }

	/**
	 * Receivers stop while paused and are registered again in onResume. Any failure here is only
	 * logged.
	 */
	@Override
    public void onPause() {
		super.onPause();
		
		try{
			if (UpdateListenerIsRegistered){	
				getActivity().unregisterReceiver(locationUpdateReceiver);
				getActivity().unregisterReceiver(gpsStateReceiver);
				UpdateListenerIsRegistered = false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
    }
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		
		try{
			((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
			if (UpdateListenerIsRegistered){
				getActivity().unregisterReceiver(locationUpdateReceiver);
				getActivity().unregisterReceiver(gpsStateReceiver);
				UpdateListenerIsRegistered = false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try{
			if (UpdateListenerIsRegistered){
				getActivity().unregisterReceiver(locationUpdateReceiver);
				getActivity().unregisterReceiver(gpsStateReceiver);
				UpdateListenerIsRegistered = false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes coordinates from "com.lanletia.mobile.GEOLOCATION_CHANGED" broadcasts. A missing extra
	 * reads as 0.
	 */
	public class LocationUpdateReceiver extends BroadcastReceiver {
	    private double longitude = 0.00d;
	    private double latitude = 0.00d;

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals("com.lanletia.mobile.GEOLOCATION_CHANGED")){  
	            try {
	            
	                latitude = intent.getDoubleExtra("latitude", 0);
	                longitude = intent.getDoubleExtra("longitude", 0);

	                PostLocationUpdate(context);
	                
	            } catch (Exception e) {
	               
	            }
	        
	        }
	    }
	    
	    /**
	     * Stores the new position in the session, where getCurrentLocation reads it as the next
	     * origin. Distances are recomputed only when the gap from priorLocation, as measured by
	     * CalculationByDistance, is more than 150.0; smaller moves just update the session.
	     */
	    private void PostLocationUpdate(Context context) {
	    	session.setLatitude(latitude);
	    	session.setLongitude(longitude);
	    	Log.i("LANLETIA Mobile Logger", "Updating List Adapter");
	    	// only recalculate distances once the device has moved far enough
        	if (AppConfigHelper.CalculationByDistance(priorLocation, new LatLng(latitude, longitude)) > 150.0){
        		distanceMatrixTask = new GetLocationsDistanceMatrix();
        		distanceMatrixTask.execute();
        	}
		}
	}
	
	/**
	 * Acts only when the providers change and GPS is found enabled afterwards.
	 */
	public class GPSStateReceiver extends BroadcastReceiver {
		
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if(intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
	            if (AppConfigHelper.checkGPSEnabled(activityContext)){
	            	Log.e("LANLETIA Mobile Logger", "GPS State Changed");
	    			// Every item is reset to distance 0 with "Calculating" texts and redrawn
	    			// before the new distances arrive, so stale figures are not shown in the
	    			// meantime.
	    			for(int i=0; i< locations.size(); i++){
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
	    			
	    			loadAdapter();
	    			
	    			// Refreshes the session position from the last GPS fix before the task reads
	    			// it as its origin.
	    			getLocation();
	    			distanceMatrixTask = new GetLocationsDistanceMatrix();
	        		distanceMatrixTask.execute();
	            }
	        }
	    }
	}	
	
	private void addOnClickListener(){
		locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent, View view,
			    int position, long id) {
				
			  // The position indexes `locations`, the same list loadAdapter hands to the adapter.
			  LocationItem item = locations.get(position);
			  itemSelectedListener.onListItemSelected(item);
			   
			  }
		});
	}

	@Override
	public void onAttach(Activity activity) {	
		super.onAttach(activity);
        try {
        	itemSelectedListener = (OnListItemSelectedListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message that names the activity missing the interface.
            throw new ClassCastException(activity.toString()+ " must implement OnListItemSelectedListener");
        }
	}
	
	public interface OnListItemSelectedListener {
	    public void onListItemSelected(LocationItem location);
	}
		
	/**
	 * Starts from an empty list. If the cache has not expired, it is parsed, sorted and shown;
	 * otherwise a fetch starts with perPage and offSet.
	 */
	private void loadCachedLocations(){
		
		locations = new ArrayList<LocationItem>();
		
		if (AppConfigHelper.isExpiredData(activityContext) == false){
	
			try{
				Log.i("NPM", "cached not expired");
				// A cache without any expected key throws JSONException, and the catch below then
				// refetches.
				cachedItemsObject = new JSONObject(session.getGeoLocations());
				totalServerItems = cachedItemsObject.getInt("totalitems");
				
				JSONArray items = cachedItemsObject.getJSONArray("items");
				
				for(int i=0;i<items.length();i++){
					locations.add(getJSONObjectToLocationItemWithDistanceMatrix(items.getJSONObject(i)));
				}
				
				// nearest locations first
				Collections.sort(locations, new Comparator<Object>() {

				    @Override
				    public int compare(Object arg0, Object arg1) {
				    	Double distA=((LocationItem)arg0).getDistance();
				    	Double distB=((LocationItem)arg1).getDistance();
				    	return distA.compareTo(distB);
				    }

				});
				
				loadAdapter();
				
			}catch(Exception e){
				Log.i("LANLETIA Mobile Logger", "cached expired");
				fetchTask = new PreFetchLocation(perPage, offSet);
				fetchTask.execute();
				e.printStackTrace();
			}
		}else{	
				Log.i("LANLETIA Mobile Logger", "cached expired");
				fetchTask = new PreFetchLocation(perPage, offSet);
				fetchTask.execute();
		}
	}
	
	private void loadAdapter(){
		listLayout.setVisibility(LinearLayout.VISIBLE);
		// A new adapter is built over the current list on each call rather than refreshing the old
		// one.
		adapter = new LocationsAdapter(activityContext, locations);
		locationsList.setAdapter(adapter);
	}
	
	/**
	 * Keeps list order, so element i of the distance-matrix response belongs to locations.get(i).
	 */
	private String getOfficeLocationsArray() {
		ArrayList<LatLng> list = new ArrayList<LatLng>();
		for(int i=0; i< locations.size(); i++){
			list.add(locations.get(i).getPosition());
		}
		return AppConfigHelper.getGoogleAPIArray(list);
	}
	
	/**
	 * Also updates priorLocation, so later movement checks measure from the origin used in this
	 * computation.
	 */
	private LatLng getCurrentLocation() {
		currentLocation = new LatLng(session.getLatitude(), session.getLongitude());
		priorLocation = currentLocation;
		return currentLocation;
	}
	
	/**
	 * The keys written here are the same ones getJSONObjectToLocationItemWithDistanceMatrix reads,
	 * so items come back intact from the cache.
	 */
	private JSONObject getLocationItemToJSONObject(LocationItem item) throws JSONException{
		JSONObject cachedLocation = new JSONObject();
		cachedLocation.put("id", item.getId());
		cachedLocation.put("description", item.getDescription());
		cachedLocation.put("address", item.getAddress());
		cachedLocation.put("locationtypeid", item.getLocationTypeId());
		cachedLocation.put("locationtype", item.getLocationType());
		cachedLocation.put("latitude", item.getLatitude());
		cachedLocation.put("longitude", item.getLongitude());
		cachedLocation.put("provinceid", item.getProvinceId());
		cachedLocation.put("province", item.getProvince());
		cachedLocation.put("distance", item.getDistance());
		cachedLocation.put("distancedesc", item.getDistanceDesc());
		cachedLocation.put("duration", item.getDuration());
		cachedLocation.put("durationdesc", item.getDurationDesc());
		
		return cachedLocation;
	}
	
	/**
	 * Server items carry no distance fields, so the shorter constructor is used.
	 */
	private LocationItem getJSONObjectToLocationItem(JSONObject item) throws JSONException {
		String id = item.getString("id");
		String description = item.getString("description");
		String address = item.getString("address");
		int locationtypeid = item.getInt("locationtypeid");
		String locationtype = item.getString("locationtype");
		Double latitude = item.getDouble("latitude");
		Double longitude = item.getDouble("longitude");
		int provinceid = item.getInt("provinceid");
		String province = item.getString("province");
		
		LocationItem location = new LocationItem(id, description, address, locationtypeid, locationtype, latitude, longitude, provinceid, province);
		return location;
	}
	
	/**
	 * Requires all four distance keys as well as the base fields.
	 */
	private LocationItem getJSONObjectToLocationItemWithDistanceMatrix(JSONObject item) throws JSONException {
		String id = item.getString("id");
		String description = item.getString("description");
		String address = item.getString("address");
		int locationtypeid = item.getInt("locationtypeid");
		String locationtype = item.getString("locationtype");
		Double latitude = item.getDouble("latitude");
		Double longitude = item.getDouble("longitude");
		int provinceid = item.getInt("provinceid");
		String province = item.getString("province");
		
		Double distance = item.getDouble("distance");
		Double duration = item.getDouble("duration");
		String distancedesc = item.getString("distancedesc");
		String durationdesc = item.getString("durationdesc");
		
		LocationItem location = new LocationItem(id, description, address, locationtypeid, locationtype, latitude, longitude, provinceid, province, distance, duration, distancedesc, durationdesc);
		return location;
	}

	/**
	 * Works in three stages: fetch the locations, add their distances, write the cache. Only the
	 * first and last stages can end in failure.
	 */
	private class PreFetchLocation extends AsyncTask<Void, Void, Integer> {
		
		private int perpage= 0;
		private int offset = 0;
		private JSONObject responseObject = null;
		
		
		public PreFetchLocation(int perpage, int offset) {
			this.perpage = perpage;
			this.offset = offset;
		}
		
		@Override
		protected void onPreExecute() {
			// show progress indicator
			super.onPreExecute();
			progressBarWrapper.setVisibility(LinearLayout.VISIBLE);
			preloader.spin();
			tryAgainButton.setVisibility(Button.GONE);
			activityStatus.setVisibility(TextView.GONE);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			
			JSONArray items = new JSONArray();
			
			try{
			SessionModel model = new SessionModel();
			// String.valueOf sends plain digits in any locale: the current 100 and 0 are sent as
			// "100" and "0".
			responseObject = model.getLocations(session.getLatitude(), session.getLongitude(), String.valueOf(perpage), String.valueOf(offset));
			
			items = responseObject.getJSONArray("items");
			// Replaces the shared list from the background thread. The adapter keeps the list it
			// was built with until loadAdapter runs again.
			locations = new ArrayList<LocationItem>();
			
			for(int i=0;i<items.length();i++){
				locations.add(getJSONObjectToLocationItem(items.getJSONObject(i)));
			}
			
			}catch(Exception e){
				// A failed fetch or parse stops here and leaves the old cache in place.
				return 9;
			}
			
			try{
				SessionModel model = new SessionModel();
				
				// The origin is the position held in the session, written by getLocation or
				// LocationUpdateReceiver.
				LatLng origin = getCurrentLocation();
				String origins = origin.latitude +","+ origin.longitude;
				String destinations = getOfficeLocationsArray();
				String distanceMatrix = model.getDistanceMatrix(origins, destinations, "driving");
				distancematrix = distanceMatrix;
			
				JSONObject jsonObject = new JSONObject(distanceMatrix);
				JSONArray  routesArray = jsonObject.getJSONArray("rows");
				// There is one origin, so only the first row is read. Its elements follow the
				// destination order.
				JSONObject originObject = routesArray.getJSONObject(0);
				JSONArray elements = originObject.getJSONArray("elements");	
				for(int i=0; i<elements.length();i++){
					
					JSONObject elementObject = elements.getJSONObject(i);
					
					String distance = "0";
					String distancedesc = "";
					String duration = "0";
					String durationdesc = "";
					
					// Any status other than ZERO_RESULTS is read as a route. For example, value
					// strings "1234" and "300" become 1234.0 and 300.0 through Double.valueOf
					// below.
					if (elementObject.getString("status").equalsIgnoreCase("ZERO_RESULTS") == false){
						distance = elementObject.getJSONObject("distance").getString("value");
						distancedesc = elementObject.getJSONObject("distance").getString("text");
						duration = elementObject.getJSONObject("duration").getString("value");
						durationdesc = elementObject.getJSONObject("duration").getString("text");
					} else {
						distance = "0";
						duration = "0";
						//Check for GPS Enabled on Device
						if (AppConfigHelper.checkGPSEnabled(activityContext)){
							distancedesc = "Calculating";
							durationdesc = "Calculating";
						} else {
							distancedesc = "GPS Disabled";
							durationdesc = "GPS Disabled";
						}
					}							

					
					// Element i updates item i. If there are more elements than items, get throws
					// and the rest are skipped by the catch.
					LocationItem item = locations.get(i);
					item.setDistance(Double.valueOf(distance));
					item.setDistanceDesc(distancedesc);
					item.setDuration(Double.valueOf(duration));
					item.setDurationDesc(durationdesc);
					
				}
			
			}catch(Exception e){
				// A distance failure is only logged. The items are still cached with whatever
				// distance values they already hold.
				e.printStackTrace();
			}
			
			try {
				cachedItemsObject = new JSONObject();
				JSONArray cacheditems = new JSONArray();
				
				// Counts the items actually fetched, not a server total. loadCachedLocations reads
				// this back into totalServerItems.
				cachedItemsObject.put("totalitems", locations.size());
				
				for(int i=0; i< locations.size(); i++){
					
					LocationItem item =  locations.get(i);
					
					cacheditems.put(getLocationItemToJSONObject(item));
					
				}
				
				cachedItemsObject.put("items", cacheditems);
				
				session.setGeoLocations(cachedItemsObject.toString());
				// Stores the write time in the session next to the cached JSON.
				session.setCacheTimeStamp(AppConfigHelper.getInstanceDate("yyyy-MM-dd HH:mm:ss"));
			} catch (Exception e) {
				e.printStackTrace();
				// Any result other than 1 counts as failure in onPostExecute. Here 9 means the
				// cache could not be written; the return above, that the locations could not be fetched.
				return 9;
			}
			
			return 1;
		}

		/**
		 * Runs on the UI thread. On success the list is reloaded through loadCachedLocations,
		 * which parses, sorts and shows the new cache. Any other result shows the network error
		 * and the retry button.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);			
			progressBarWrapper.setVisibility(LinearLayout.GONE);
			preloader.stopSpinning();
			if (result == 1){
				loadCachedLocations();
			}else{
				Log.i("LANLETIA Mobile Logger", "Failed to load data from webservice");
				activityStatus.setText("Network error: Failed to load location data");
				tryAgainButton.setVisibility(Button.VISIBLE);
				activityStatus.setVisibility(TextView.VISIBLE);
			}
		}
	}
	
	/**
	 * Repeats the distance and cache stages of PreFetchLocation over the list already held,
	 * without fetching it again.
	 */
	private class GetLocationsDistanceMatrix extends AsyncTask<Void, Void, Integer> {
		
		private JSONObject responseObject = null;
		
		public GetLocationsDistanceMatrix() {
			
		}
		
		@Override
		protected void onPreExecute() {
			// show progress indicator
			super.onPreExecute();
			progressBarWrapper.setVisibility(LinearLayout.VISIBLE);
			preloader.spin();
			tryAgainButton.setVisibility(Button.GONE);
			activityStatus.setVisibility(TextView.GONE);
		}

		@Override
		protected void onCancelled() {
		}

		@Override
		protected Integer doInBackground(Void... arg0) {
			
			
			try{
				SessionModel model = new SessionModel();
				LatLng origin = getCurrentLocation();
				String origins = origin.latitude +","+ origin.longitude;
				String destinations = getOfficeLocationsArray();
				// Overwrites the stored raw response before parsing it.
				distancematrix = model.getDistanceMatrix(origins, destinations, "driving");
			
				JSONObject jsonObject = new JSONObject(distancematrix);
				JSONArray  routesArray = jsonObject.getJSONArray("rows");
				JSONObject originObject = routesArray.getJSONObject(0);
				JSONArray elements = originObject.getJSONArray("elements");	
				for(int i=0; i<elements.length();i++){
					
					JSONObject elementObject = elements.getJSONObject(i);
					
					String distance = "0";
					String distancedesc = "";
					String duration = "0";
					String durationdesc = "";
					
					if (elementObject.getString("status").equalsIgnoreCase("ZERO_RESULTS") == false){
						distance = elementObject.getJSONObject("distance").getString("value");
						distancedesc = elementObject.getJSONObject("distance").getString("text");
						duration = elementObject.getJSONObject("duration").getString("value");
						durationdesc = elementObject.getJSONObject("duration").getString("text");
					} else {
						distance = "0";
						duration = "0";
						//Check for GPS Enabled on Device
						if (AppConfigHelper.checkGPSEnabled(activityContext)){
							distancedesc = "Calculating";
							durationdesc = "Calculating";
						} else {
							distancedesc = "GPS Disabled";
							durationdesc = "GPS Disabled";
						}
					}
					
					LocationItem item = locations.get(i);
					item.setDistance(Double.valueOf(distance));
					item.setDistanceDesc(distancedesc);
					item.setDuration(Double.valueOf(duration));
					item.setDurationDesc(durationdesc);
					
				}
			
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try {
				
				
				cachedItemsObject = new JSONObject();
				JSONArray cacheditems = new JSONArray();
				
				cachedItemsObject.put("totalitems", locations.size());
				
				for(int i=0; i< locations.size(); i++){
					
					LocationItem item =  locations.get(i);
					
					cacheditems.put(getLocationItemToJSONObject(item));
					
				}
				
				cachedItemsObject.put("items", cacheditems);
				
				session.setGeoLocations(cachedItemsObject.toString());
				session.setCacheTimeStamp(AppConfigHelper.getInstanceDate("yyyy-MM-dd HH:mm:ss"));
			} catch (Exception e) {
				e.printStackTrace();
				// A cache write failure returns 9, and onPostExecute then only hides the progress
				// indicator; no error is shown.
				return 9;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);			
			progressBarWrapper.setVisibility(LinearLayout.GONE);
			preloader.stopSpinning();
			// On success the list is rebuilt from the fresh cache, so the new distances are shown
			// in sorted order.
			if (result == 1){
				loadCachedLocations();
			}
		}
	}
	
	/**
	 * Fixes are taken from getLastKnownLocation and from geolocation broadcasts, not from this
	 * callback.
	 */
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
	
	/**
	 * Does anything only when the GPS provider is enabled. It requests updates with zero minimum
	 * time and distance, then stores the last known fix, if any, in the session. Returns that fix,
	 * or null if there is none or if an exception such as a missing-permission SecurityException
	 * was logged.
	 */
	public Location getLocation() {
		boolean isGPSEnabled = false;
		Location location = null;
		
		try
		{
		LocationManager locationManager = (LocationManager) activityContext.getSystemService(Context.LOCATION_SERVICE);
		//getting GPS status
		isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		
		if (isGPSEnabled)
		{
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		Log.d("GPS Enabled", "GPS Enabled");
		if (locationManager != null)
		{
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location != null)
			{
				double latitude = location.getLatitude(); 
				double longitude = location.getLongitude(); 
				session.setLatitude(latitude);
				session.setLongitude(longitude);
			}
			}
			}
		}catch (Exception e)
		{
		e.printStackTrace();
		}
		return location;
		}
}
