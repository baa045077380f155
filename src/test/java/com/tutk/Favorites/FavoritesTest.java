package com.tutk.Favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.SmartHome.DatabaseManager;
import com.tutk.SmartHome.host.AppDriver;
import com.tutk.kalaySmartHome.ActivityDevicesMain_Gi;
import com.tutk.kalaySmartHome.Gateway.Activity_Gateway_Sensor_List;
import com.tutk.smarthome.dev.Accessory.AccessoryType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Devices;

/** Favourites, reached from the hub's side menu: adding, listing and removing them. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
	/** A device belongs to one account, so each test has its own gateway. */
	private static final String GW1 = "FVGATEWAY00000000001", GW2 = "FVGATEWAY00000000002";
	private static String saved;
	private static File data;
	private AppDriver d;

	@BeforeClass
	public static void devices() throws Exception {
		data = File.createTempFile("devices", ".txt");
		Files.write(data.toPath(), ("device|" + GW1 + "|admin1234|TUTKGateway|Smart Gateway|Home gateway\n"
				+ "device|" + GW2 + "|admin1234|TUTKGateway|Smart Gateway|Home gateway\n").getBytes(StandardCharsets.UTF_8));
		saved = System.setProperty(Devices.PROPERTY, data.getPath());
	}

	@AfterClass
	public static void restore() {
		if (saved == null)
			System.clearProperty(Devices.PROPERTY);
		else
			System.setProperty(Devices.PROPERTY, saved);
		data.delete();
	}

	/** Closes the screens the test opened, so that no later test's devices reach them. */
	@After
	public void backToHub() {
		for (int i = 0; i < 5 && !(d.current() instanceof ActivityDevicesMain_Gi); i++)
			d.back();
	}

	@Test
	public void addAFavouriteAndOpenIt() {
		d = AppDriver.loginWith("fav-add@t.example", GW1);
		d.click("Menu").click("Favorites");
		assertTrue(d.shows("No favorites yet"));
		d.click("Add").click("cbx").click("Done");
		assertTrue(d.current() instanceof Activity_FavoritesList);
		assertTrue(d.waitFor(() -> d.shows("Online"), 5000));
		assertFalse(d.shows("No favorites yet"));

		d.click("Home gateway");
		assertTrue(d.current() instanceof Activity_Gateway_Sensor_List);
	}

	@Test
	public void aRemovedFavouriteIsGoneFromTheList() {
		d = AppDriver.loginWith("fav-remove@t.example", GW2);
		DatabaseManager db = new DatabaseManager(d.current());
		db.addFavorites("Home gateway", GW2, 0, "", AccessoryType.GATEWAY);
		d.click("Menu").click("Favorites");
		assertTrue(d.shows("Home gateway"));

		d.click("Select").click("cbx").click("Delete").click("OK");
		assertFalse(d.shows("Home gateway"));
		assertTrue(d.shows("No favorites yet"));
		assertEquals(0, db.getFavoritesUID(GW2));
	}
}
