package com.pelvarix.amap.location;

import static com.caldeto.yuechi.MainTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.location.APSService;
import com.caldeto.yuechi.MainTest;

import host.ShadowALocationHelper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The served AMap location SDK on a device with GPS on and the location permissions granted. */
@RunWith(RobolectricTestRunner.class)
public class ALocationHelperTest {
	private LocationManager locationManager;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// The SDK needs both permissions before it asks for GPS.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The service is built here and its binder returned for bindService, so the SDK's service
		// runs in the test process.
		APSService service = Robolectric.buildService(APSService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, APSService.class),
				service.onBind(new Intent(app, APSService.class)));
		MainTest.start();
	}

	/**
	 * The SDK keeps its last GPS fix for the whole process and answers a start within 5 s of it with
	 * that fix, and Robolectric's clock starts again each test: a test that feeds no fix of its own
	 * moves the clock an hour on first, so that any fix of an earlier test is old.
	 */
	public static void anHourOn() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
	}

	/** Feeds GPS fixes at (30.5, 104.06), a few seconds apart, until the native side has text. */
	private String feedFixes(final int satellites) throws Exception {
		return await(new Callable<String>() {
			public String call() {
				// The clock moves 3 s before each fix, so successive fixes are a few seconds
				// apart.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(30.5);
				fix.setLongitude(104.06);
				fix.setAltitude(500);
				fix.setAccuracy(5);
				fix.setSpeed(1);
				fix.setTime(System.currentTimeMillis());
				// Both clocks come from the current time so the fix is not taken as stale.
				fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
				Bundle extras = new Bundle();
				extras.putInt("satellites", satellites);
				fix.setExtras(extras);
				shadowOf(locationManager).simulateLocation(fix);
				// Returning null keeps await polling until the first text arrives.
				return ShadowALocationHelper.received.isEmpty() ? null : ShadowALocationHelper.received.get(0);
			}
		});
	}

	private static double value(String text, String key) {
		return Double.parseDouble(text.split("\n" + key + "@")[1].split("\n")[0]);
	}

	@Test
	public void sendsAFixToTheEngine() throws Exception {
		ALocationHelper.startLocation(2, 0, 0);
		String text = feedFixes(8);
		// A success starts with the time line and ends with the describe line.
		assertTrue(text, text.startsWith("time@"));
		assertTrue(text, text.endsWith("\ndescribe@GPS定位成功"));
		// the SDK gives China's GCJ-02 coordinates, a few hundred metres off the WGS-84 fix
		assertEquals(30.5, value(text, "latitude"), 0.01);
		assertEquals(104.06, value(text, "longitude"), 0.01);
	}

	@Test
	public void sendsOnlyTheFailure() throws Exception {
		anHourOn();
		ALocationHelper.startLocation(2, 0, 0);
		// a GPS fix without satellites is one that the SDK takes for mocked, and mocking is off
		String text = feedFixes(0);
		// A failure sends only the describe line, carrying code 15.
		assertTrue(text, text.startsWith("\ndescribe@15, errInfo:"));
		assertFalse(text, text.contains("latitude@"));
	}

	@Test
	public void stopLocationStopsTheClient() throws Exception {
		ALocationHelper.startLocation(2, 0, 2000);
		feedFixes(8);
		// After the fixes, the client holds a GPS listener.
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		ALocationHelper.stopLocation();
		// The listener may be removed later, so this is polled rather than checked once.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty() ? true : null;
			}
		});
	}
}
