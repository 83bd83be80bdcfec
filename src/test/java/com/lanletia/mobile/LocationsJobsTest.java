/*
 * Exercises the offices screens: LANLETIALocationsScreen with its list and map tabs,
 * LANLETIALocationsMapWithFragment with clustered markers, and LANLETIAMobileService turning GPS
 * fixes into broadcasts. Before each test the phone gets location permission, an MSISDN and a
 * fixed position at HERE, and the GlobalSingleton map and selected location are cleared. Office
 * data comes either from the server or from a cache the test writes into the session with a chosen
 * timestamp, which lets tests check distance ordering, cache expiry and refetching. The helpers
 * read list rows through the adapter, find markers by title, take a route's last point and read a
 * marker's drawable id by reflection.
 */
package com.lanletia.mobile;

import static com.lanletia.mobile.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.lanletia.common.AppConfigHelper;
import com.lanletia.common.SessionManager;
import com.lanletia.servicemanager.LANLETIAMobileService;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The offices (list, map tab, clustered map, location service) against the stand-in
 * server, whose seven offices lie around Lusaka (Kabwata Branch at -15.44361,28.30528), in Chongwe
 * and in Kabwe.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationsJobsTest
{
	/** The phone's position: beside Kabwata Branch. */
	private static final LatLng HERE = new LatLng(-15.445, 28.3);

	/**
	 * Application context used for the session and for system services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Rebuilt before each test; cache() writes through it and the assertions read the cached
	 * offices and timestamp from it.
	 */
	private SessionManager session;

	@Before
	public void placeThePhone()
	{
		// Granted so the screens and the service can request GPS updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		session = new SessionManager(app);
		session.setMSISDN("260970001234");
		session.setLatitude(HERE.latitude);
		session.setLongitude(HERE.longitude);
		// GlobalSingleton is static and survives between tests; clearing it keeps one test from
		// reusing another's map or chosen office.
		GlobalSingleton.setGoogleMap(null);
		GlobalSingleton.setSelectedLocation(null);
	}

	@Test
	public void theListShowsTheNearestOfficesFirstAndOpensTheMapOnTheChosenOne() throws Exception
	{
		LANLETIALocationsScreen screen = Robolectric.buildActivity(LANLETIALocationsScreen.class).setup().get();
		ListView list = listOf(screen, 7);

		assertEquals("Kabwata Branch", row(list, 0, R.id.description));
		assertEquals("Burma Road, Kabwata", row(list, 0, R.id.address));
		// The distance text must read under 1 km and "1 min"; HERE lies beside Kabwata Branch.
		assertTrue(row(list, 0, R.id.distance), row(list, 0, R.id.distance).matches("0\\.\\d km, 1 min"));
		// Each row's km figure may not be smaller than the row before it, so the list is in
		// ascending distance.
		for(int i = 1; i < 7; i++)
		{
			assertTrue(km(list, i - 1) <= km(list, i));
		}
		// Fetching also caches all 7 items in the session and stamps the cache with a yyyy-MM-dd
		// HH:mm:ss time.
		assertEquals(7, new JSONObject(session.getGeoLocations()).getJSONArray("items").length());
		assertTrue(session.getCacheTimeStamp().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// Clicking the last row, the farthest office, must switch to tab 1, centre the camera on
		// that office and end the route there.
		list.performItemClick(null, 6, 6);
		await(() -> tabHost(screen).getCurrentTab() == 1 && screen.findViewById(R.id.mapview) != null);
		assertEquals(new LatLng(-14.44694, 28.44639), map(screen).getCameraPosition().target);
		await(() -> routeEnd(map(screen)) != null);
		assertEquals(new LatLng(-14.44694, 28.44639), routeEnd(map(screen)));
	}

	/**
	 * The map tab marks all 7 offices, gives the nearest its own snippet and icon, and routes from
	 * the phone to it; tapping another marker moves the route.
	 */
	@Test
	public void theMapTabMarksEachOfficeAndTheNearestAndDrawsTheRouteToATappedOne()
	{
		LANLETIALocationsScreen screen = Robolectric.buildActivity(LANLETIALocationsScreen.class).setup().get();
		listOf(screen, 7);
		tabHost(screen).setCurrentTab(1);
		await(() -> screen.findViewById(R.id.mapview) != null && routeEnd(map(screen)) != null);
		GoogleMap map = map(screen);

		assertEquals(7, map.getMarkers().size());
		Marker nearest = marker(map, "Kabwata Branch");
		assertEquals("Nearest office", nearest.getSnippet());
		assertEquals(R.drawable.ic_map_maker_nearest_office, iconOf(nearest));
		List<LatLng> route = map.getPolylines().get(0).getPoints();
		// The route starts at the phone's position from the session and ends at the nearest
		// office.
		assertEquals(HERE, route.get(0));
		assertEquals(nearest.getPosition(), routeEnd(map));

		Marker head = marker(map, "LANLETIA House");
		map.getOnMarkerClickListener().onMarkerClick(head);
		await(() -> head.getPosition().equals(routeEnd(map)));
		// Still one polyline after the tap, so the old route was removed rather than kept beside
		// the new one.
		assertEquals(1, map.getPolylines().size());
	}

	/**
	 * The list runs first to fill the cache; the map activity then gets the chosen office's
	 * coordinates as extras and must centre on them.
	 */
	@Test
	public void theClusteredMapShowsTheOfficesYouAreHereTheNearestAndTheRoute()
	{
		listOf(Robolectric.buildActivity(LANLETIALocationsScreen.class).setup().get(), 7);
		Intent chosen = new Intent(app, LANLETIALocationsMapWithFragment.class).putExtra("latitude", -15.39861).putExtra("longitude", 28.31944);
		Robolectric.buildActivity(LANLETIALocationsMapWithFragment.class, chosen).setup();
		GoogleMap map = GlobalSingleton.getGoogleMap();
		await(() -> routeEnd(map) != null);

		assertEquals(new LatLng(-15.39861, 28.31944), map.getCameraPosition().target);
		// The phone's own marker is titled with the MSISDN set in placeThePhone.
		Marker here = marker(map, "260970001234");
		assertEquals("You are here", here.getSnippet());
		assertEquals(HERE, here.getPosition());
		assertEquals("Burma Road, Kabwata", marker(map, "Kabwata Branch").getSnippet());
		assertEquals(new LatLng(-15.44361, 28.30528), routeEnd(map));
		Marker cluster = clusterMarker(map);
		map.getOnMarkerClickListener().onMarkerClick(cluster);
		// A cluster's toast gives its size, between 2 and 7, followed by the offices it includes.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("[2-7] \\(including .+\\)"));
	}

	@Test
	public void fromAFreshStartTheClusteredMapFetchesAndClustersTheOffices() throws Exception
	{
		// No list runs first, so no cache exists and the map activity must fetch the offices
		// itself before clustering them.
		Robolectric.buildActivity(LANLETIALocationsMapWithFragment.class).setup();
		GoogleMap map = GlobalSingleton.getGoogleMap();
		await(() -> !map.getMarkers().isEmpty());

		assertEquals(7, new JSONObject(session.getGeoLocations()).getJSONArray("items").length());
		clusterMarker(map);
	}

	@Test
	public void theServiceTurnsAFixIntoABroadcastThatTheListTakesUp()
	{
		LANLETIALocationsScreen screen = Robolectric.buildActivity(LANLETIALocationsScreen.class).setup().get();
		ListView list = listOf(screen, 7);
		assertEquals("Kabwata Branch", row(list, 0, R.id.description));
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Creating the service registers it for GPS updates from the provider enabled above.
		Robolectric.buildService(LANLETIAMobileService.class).create();

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-12.96);
		fix.setLongitude(28.64);
		fix.setTime(System.currentTimeMillis());
		// A fix far north of Lusaka; once the list takes up the new position, Kabwe Branch becomes
		// the first row.
		shadowOf(locationManager).simulateLocation(fix);
		await(() -> "Kabwe Branch".equals(row(list, 0, R.id.description)));

		// The service's broadcast carries the fix's latitude and provider, and the session's
		// latitude is updated too.
		Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> "com.lanletia.mobile.GEOLOCATION_CHANGED".equals(i.getAction())).findFirst().get();
		assertEquals(-12.96, broadcast.getDoubleExtra("latitude", 0), 0);
		assertEquals(LocationManager.GPS_PROVIDER, broadcast.getStringExtra("provider"));
		assertEquals(-12.96, session.getLatitude(), 0);
	}

	@Test
	public void aValidCacheIsShownNearestFirst() throws Exception
	{
		// A cache stamped now, with offices stored out of order at 9000, 100 and 2500 m; the list
		// must sort them and must not fetch, since only 3 rows appear instead of 7.
		cache(AppConfigHelper.getInstanceDate("yyyy-MM-dd HH:mm:ss"), office("far", 0, 9000), office("near", 1, 100), office("mid", 2, 2500));
		ListView list = listOf(Robolectric.buildActivity(LANLETIALocationsScreen.class).setup().get(), 3);

		assertEquals("near", row(list, 0, R.id.description));
		assertEquals("mid", row(list, 1, R.id.description));
		assertEquals("far", row(list, 2, R.id.description));
	}

	@Test
	public void anExpiredCacheIsFetchedAgain() throws Exception
	{
		// An old stamp makes the cache expire, so the 7 server offices replace the single cached
		// one and the stamp changes.
		cache("2000-01-01 00:00:00", office("gone", 0, 100));
		ListView list = listOf(Robolectric.buildActivity(LANLETIALocationsScreen.class).setup().get(), 7);

		assertEquals("Kabwata Branch", row(list, 0, R.id.description));
		assertNotEquals("2000-01-01 00:00:00", session.getCacheTimeStamp());
	}

	@Test
	public void theMapTabFetchesAnExpiredCacheAgain() throws Exception
	{
		cache("2000-01-01 00:00:00", office("gone", 0, 100));
		// the map tab is chosen before the host is shown, so the list tab never runs
		ActivityController<LANLETIALocationsScreen> controller = Robolectric.buildActivity(LANLETIALocationsScreen.class).create();
		tabHost(controller.get()).setCurrentTab(1);
		controller.start().resume().visible();
		// Wait for the map view and all 7 markers, which come from a fresh fetch rather than from
		// the expired cache.
		await(() -> controller.get().findViewById(R.id.mapview) != null && map(controller.get()).getMarkers().size() == 7);

		marker(map(controller.get()), "Kabwata Branch");
		assertNotEquals("2000-01-01 00:00:00", session.getCacheTimeStamp());
	}

	@Test
	public void theOfficeTabsStopTheirGpsUpdatesWhenClosed()
	{
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<LANLETIALocationsScreen> controller = Robolectric.buildActivity(LANLETIALocationsScreen.class).setup();
		listOf(controller.get(), 7);
		tabHost(controller.get()).setCurrentTab(1);
		await(() -> controller.get().findViewById(R.id.mapview) != null);
		// With both tabs opened, two GPS listeners are registered.
		assertEquals(2, shadowOf(locationManager).getLocationUpdateListeners().size());

		// Taking the activity through pause, stop and destroy must leave no listener registered.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Each office type maps to its own marker drawable; the nearest-office icon is tested
	 * separately.
	 */
	@Test
	public void eachOfficeTypeHasItsMarker()
	{
		LANLETIALocationsScreen screen = Robolectric.buildActivity(LANLETIALocationsScreen.class).setup().get();
		listOf(screen, 7);
		tabHost(screen).setCurrentTab(1);
		await(() -> screen.findViewById(R.id.mapview) != null && map(screen).getMarkers().size() == 7);
		GoogleMap map = map(screen);

		assertEquals(R.drawable.ic_map_maker_head_office, iconOf(marker(map, "LANLETIA House")));
		assertEquals(R.drawable.ic_map_maker_branch_office, iconOf(marker(map, "Kabwe Branch")));
		assertEquals(R.drawable.ic_map_maker_mobile_office, iconOf(marker(map, "Chilenje Mobile Unit")));
		assertEquals(R.drawable.ic_map_maker_exhibition_office, iconOf(marker(map, "Show Grounds Stand")));
	}

	// ---- helpers ----------------------------------------------------------------------------

	private static ListView listOf(LANLETIALocationsScreen screen, int offices)
	{
		ListView list = (ListView) screen.findViewById(R.id.list_data);
		// Waits for the adapter to hold exactly the given number of offices, so a partly filled
		// list never passes.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == offices);
		return list;
	}

	private static String row(ListView list, int position, int field)
	{
		// Builds a fresh row view from the adapter with no view to reuse, so rows off screen can
		// be read too.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(field)).getText().toString();
	}

	private static double km(ListView list, int position)
	{
		// Takes the number before the first space; for example "0.5 km, 1 min" gives 0.5.
		return Double.parseDouble(row(list, position, R.id.distance).split(" ")[0]);
	}

	private static FragmentTabHost tabHost(LANLETIALocationsScreen screen)
	{
		return (FragmentTabHost) screen.findViewById(android.R.id.tabhost);
	}

	private static GoogleMap map(LANLETIALocationsScreen screen)
	{
		return ((MapView) screen.findViewById(R.id.mapview)).getMap();
	}

	private static LatLng routeEnd(GoogleMap map)
	{
		List<Polyline> lines = map.getPolylines();
		// The last point of the first polyline, or null while no route is drawn, which is what the
		// awaits poll for.
		return lines.isEmpty() ? null : lines.get(0).getPoints().get(lines.get(0).getPoints().size() - 1);
	}

	private static Marker marker(GoogleMap map, String title)
	{
		// Returns the first marker whose title matches exactly; a missing title fails the test.
		for(Marker marker : map.getMarkers())
		{
			if(title.equals(marker.getTitle()))
			{
				return marker;
			}
		}
		throw new AssertionError("no marker " + title);
	}

	/** A cluster's marker is the one without a title (LocationItemsRenderer sets only its icon). */
	private static Marker clusterMarker(GoogleMap map)
	{
		for(Marker marker : map.getMarkers())
		{
			if(marker.getTitle() == null)
			{
				return marker;
			}
		}
		throw new AssertionError("no cluster among " + map.getMarkers().size() + " markers");
	}

	/** The drawable a marker shows (the stand-in's BitmapDescriptor keeps it unexposed). */
	private static int iconOf(Marker marker)
	{
		try
		{
			// Reads the private resourceId field reflectively; if the field is missing, the test
			// fails with an AssertionError.
			Field field = BitmapDescriptor.class.getDeclaredField("resourceId");
			field.setAccessible(true);
			return field.getInt(marker.getIcon());
		}
		catch(ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Builds one office in the shape the list caches. All share the same coordinates, so only the
	 * distance fields tell offices apart. For 2500 m, distancedesc is "2.5 km" and duration is
	 * 250.
	 */
	private static JSONObject office(String name, int type, double metres) throws Exception
	{
		return new JSONObject().put("id", name).put("description", name).put("address", name + " Road")
				.put("locationtypeid", type).put("locationtype", "Office").put("latitude", -15.4).put("longitude", 28.3)
				.put("provinceid", 5).put("province", "Lusaka").put("distance", metres).put("distancedesc", metres / 1000 + " km")
				.put("duration", metres / 10).put("durationdesc", "1 min");
	}

	/** Caches offices as the list leaves them, stamped as given. */
	private void cache(String stamp, JSONObject... offices)
	{
		JSONArray items = new JSONArray();
		for(JSONObject office : offices)
		{
			items.put(office);
		}
		// totalitems is set to the number of offices; for example, three offices give
		// {"totalitems":3,"items":[...]}.
		session.setGeoLocations("{\"totalitems\":" + offices.length + ",\"items\":" + items + "}");
		session.setCacheTimeStamp(stamp);
	}
}
