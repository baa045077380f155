/*
 * Each test signs in through AppDriver.loginWith with its own device, reaches Favorites through
 * the hub's Menu, and checks both what the list shows and what DatabaseManager holds. A favourite
 * is made either through the screens or directly with addFavorites, once the store holds the
 * device's accessories. The device set is registered once for the class, and after each test the
 * driver in d is handed to StandInData.end.
 */
package com.tutk.Favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_List;
import com.tutk.kalaySmartHome.Gateway.StandInData;
import com.tutk.kalaySmartHome.KalayCamera.LiveViewActivity;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favourites, reached from the hub's side menu: adding, listing and removing them. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	/** A device belongs to one account, so each test has its own gateway. */
	private static final String GW1 = "FVGATEWAY00000000001", GW2 = "FVGATEWAY00000000002",
			GW3 = "FVGATEWAY00000000003", GW4 = "FVGATEWAY00000000004",
			GW5 = "FVGATEWAY00000000005", CAM = "FVCAMERA000000000004";
	private AppDriver d;

	@BeforeClass
	public static void devices() {
		// GW3 carries a light at AID 4 instead of the motion sensor; CAM is a camera on its own,
		// not behind a gateway.
		StandInData.use(StandInData.gateway(GW1, StandInData.PIR), StandInData.gateway(GW2, StandInData.PIR),
				StandInData.gateway(GW4, StandInData.PIR), StandInData.gateway(GW5, StandInData.PIR),
				StandInData.gateway(GW3, "accessory|4|LIGHT|Ceiling light|1=0; 3=80; 5=255,200,120; 9=30; 11=60; 13=50"),
				"device|" + CAM + "|admin1234|IP_Camera|IP Camera|Front camera");
	}

	@AfterClass
	public static void restore() {
		StandInData.restore();
	}

	@After
	public void end() {
		// StandInData.end takes no argument, so the driver is passed through its static field.
		StandInData.driver = d;
		StandInData.end();
	}

	@Test
	public void addAFavouriteAndOpenIt() {
		d = AppDriver.loginWith("fav-add@t.example", GW1);
		d.click("Menu").click("Favorites");
		assertTrue(d.shows("No favorites yet"));
		d.click("Add").click("cbx").click("Done");
		assertTrue(d.current() instanceof Activity_FavoritesList);
		// Online appears only once the device's status has come in, so it is waited for.
		assertTrue(d.waitFor(() -> d.shows("Online"), 5000));
		assertFalse(d.shows("No favorites yet"));

		d.click("Home gateway");
		assertTrue(d.current() instanceof Activity_Gateway_Sensor_List);
	}

	@Test
	public void aFavouriteCameraIsListedAndOpensLiveView() {
		d = AppDriver.loginWith("fav-camera@t.example", CAM);
		d.click("Menu").click("Favorites").click("Add").click("cbx").click("Done");
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Front camera"), 5000));

		d.click("Front camera");
		assertTrue(d.screen(), d.current() instanceof LiveViewActivity);
	}

	@Test
	public void aRemovedFavouriteIsGoneFromTheList() {
		d = AppDriver.loginWith("fav-remove@t.example", GW2);
		DatabaseManager db = new DatabaseManager(d.current());
		// Waits until the gateway's own entry and its sensor are both stored, so the favourite is
		// added for a device the store already holds.
		assertTrue(d.waitFor(() -> db.getAccessoriesByUID(GW2).size() == 2, 10000));
		db.addFavorites("Home gateway", GW2, 0, "", AccessoryType.GATEWAY);
		d.click("Menu").click("Favorites");
		assertTrue(d.shows("Home gateway"));

		d.click("Select").click("cbx").click("Delete").click("OK");
		assertFalse(d.shows("Home gateway"));
		assertTrue(d.shows("No favorites yet"));
		// getFavoritesUID reads 0 once the gateway has no favourite left.
		assertEquals(0, db.getFavoritesUID(GW2));
	}

	/** Logs in with the gateway, makes it and its motion sensor favourites and opens Favorites. */
	private void gatewayAndSensorFavourites(String email, String gateway) {
		d = AppDriver.loginWith(email, gateway);
		DatabaseManager db = new DatabaseManager(d.current());
		// The same two-entry wait as in the removal test; the favourites below use AID 0 for the
		// gateway and AID 1 for its motion sensor.
		assertTrue(d.waitFor(() -> db.getAccessoriesByUID(gateway).size() == 2, 10000));
		db.addFavorites("Home gateway", gateway, 0, "", AccessoryType.GATEWAY);
		db.addFavorites("Hall motion", gateway, 1, "", AccessoryType.PIR_SENSOR);
		d.click("Menu").click("Favorites");
	}

	@Test
	public void deletingOneFavouriteOfAGatewayKeepsItsOther() {
		gatewayAndSensorFavourites("fav-one@t.example", GW5);
		// clickIn ticks only the box in the Hall motion row, so the gateway's favourite must
		// remain.
		d.click("Select").clickIn("Hall motion", "cbx").click("Delete").click("OK");
		assertFalse(d.shows("Hall motion"));
		assertTrue(d.screen(), d.shows("Home gateway"));
	}

	@Test
	public void aSensorDeletedFromItsScreenLeavesTheOtherFavourites() {
		gatewayAndSensorFavourites("fav-sensor@t.example", GW4);
		// The sensor's row is tapped only after its status has loaded.
		assertTrue(d.screen(), d.waitFor(() -> d.shows("Online"), 5000));
		d.click("Hall motion").click("Settings").click("btnDeleteDevice").click("OK");
		assertTrue(d.screen(), d.current() instanceof Activity_FavoritesList);
		assertTrue(d.shows("Home gateway"));
		assertFalse(d.shows("Hall motion"));
	}

	@Test
	public void aLightsScreenTogglesItsFavourite() {
		d = AppDriver.loginWith("fav-toggle@t.example", GW3);
		// getAccByUIDAID returns null until the light is in AllDeviceList, and the Lighting screen
		// is opened only after that.
		assertTrue(d.waitFor(() -> AllDeviceList.getAccByUIDAID(GW3, 4) != null, 5000));
		// The two backs leave the light's screen and the Lighting list and return to the hub,
		// where Menu is.
		d.click("Lighting").click("Ceiling light").click("Favorite").back().back().click("Menu").click("Favorites");
		assertTrue(d.shows("Ceiling light"));

		// A second tap on Favorite removes the favourite. Back then lands on the favourites list,
		// which no longer shows the light.
		d.click("Ceiling light").click("Favorite").back();
		assertTrue(d.current() instanceof Activity_FavoritesList);
		assertFalse(d.shows("Ceiling light"));
	}
}
