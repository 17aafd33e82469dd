/*
 * Drives the static map helper that main sets up, reading the result back from its mMapView and
 * mAMap fields. Every test starts main and moves the clock an hour on so the location client holds
 * no recent fix, then creates a map at a given centre and zoom. The tests cover placing and
 * removing the view, an unparsable coordinate, a rect set from another thread, fitting bounds and
 * the my-location layer.
 */
package com.pelvarix.amap.map2d;

import static com.caldeto.yuechi.MainTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.caldeto.yuechi.MainTest;
import com.pelvarix.amap.location.ALocationHelperTest;

import host.ShadowAMapViewHelper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.CrossApp.lib.CrossAppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AMapViewHelperTest {

	/**
	 * Compares coordinates to within 1e-5 degrees.
	 */
	private static void assertAt(double lat, double lng, LatLng at) {
		assertEquals(lat, at.latitude, 1e-5);
		assertEquals(lng, at.longitude, 1e-5);
	}

	/** main started, with no recent GPS fix for the map's location client. */
	private static void start() {
		MainTest.start();
		ALocationHelperTest.anHourOn();
	}

	@Test
	public void createsTheMapInTheFrameAndRemovesIt() {
		start();
		AMapViewHelper.createMapView("30.5", "104.06", 12, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("pause", "resume"), ShadowAMapViewHelper.calls);
		assertTrue(CrossAppActivity.getFrameLayout().indexOfChild(AMapViewHelper.mMapView) >= 0);
		assertAt(30.5, 104.06, AMapViewHelper.mAMap.getCameraPosition().target);
		assertEquals(12, AMapViewHelper.mAMap.getCameraPosition().zoom, 0);
		assertEquals(1, AMapViewHelper.mAMap.getMapScreenMarkers().size());
		assertAt(30.5, 104.06, AMapViewHelper.mAMap.getMapScreenMarkers().get(0).getPosition());

		AMapViewHelper.removeMapView();
		// indexOfChild gives -1 once the view is no longer a child of the frame.
		assertEquals(-1, CrossAppActivity.getFrameLayout().indexOfChild(AMapViewHelper.mMapView));
	}

	@Test
	public void putsAnUnparsableLatitudeAtZero() {
		start();
		AMapViewHelper.createMapView("north", "104.06", 12, 0, 0);
		assertEquals(0.0, AMapViewHelper.mAMap.getCameraPosition().target.latitude, 1e-5);
	}

	@Test
	public void placesTheMapFromTheEnginesThread() throws Exception {
		start();
		AMapViewHelper.createMapView("30.5", "104.06", 12, 0, 0);
		// setMapViewRect is called from a thread other than the main one; await idles the main
		// looper each round until that thread has ended.
		final Thread engine = new Thread() {
			@Override
			public void run() {
				AMapViewHelper.setMapViewRect(10, 20, 300, 400);
			}
		};
		engine.start();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return engine.isAlive() ? null : true;
			}
		});
		FrameLayout.LayoutParams rect = (FrameLayout.LayoutParams) AMapViewHelper.mMapView.getLayoutParams();
		// Left and top margins of 10 and 20, a width of 300 and a height of 400, in the argument
		// order of setMapViewRect.
		assertEquals(Arrays.asList(10, 20, 300, 400), Arrays.asList(rect.leftMargin, rect.topMargin, rect.width, rect.height));
	}

	@Test
	public void fitsTheBoundsAndRecentres() {
		start();
		AMapViewHelper.createMapView("30.5", "104.06", 12, 0, 0);
		// Two points separated by ";", each as "latitude,longitude": (30, 120) and (31, 122); the
		// centre asserted after the fit has longitude 121, midway, at latitude 30.
		AMapViewHelper.setLatLngBoundsToMap("30,120;31,122");
		assertAt(30, 121, AMapViewHelper.mAMap.getCameraPosition().target);
	}

	@Test
	public void myLocationLayerMarksTheDestinationBesideTheFix() throws Exception {
		start();
		AMapViewHelper.createMapView("30.6", "104.1", 12, 0, 0);
		// the fix that the SDK would hand to the listener that the layer registers with its client
		AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.5);
		fix.setLongitude(104.06);
		// Reflection reaches the private static listener that the my-location layer registered,
		// and calling onLocationChanged delivers the fix directly.
		Field registered = AMapViewHelper.class.getDeclaredField("mLocationListener");
		registered.setAccessible(true);
		((AMapViewHelper.MyLocationListener) registered.get(null)).onLocationChanged(fix);
		shadowOf(Looper.getMainLooper()).idle();

		assertAt(30.5, 104.06, new LatLng(AMapViewHelper.mAMap.getMyLocation().getLatitude(),
				AMapViewHelper.mAMap.getMyLocation().getLongitude()));
		// Counts the markers at the destination (30.6, 104.1); exactly one is expected beside the
		// my-location point.
		int destinations = 0;
		for (Marker marker : AMapViewHelper.mAMap.getMapScreenMarkers()) {
			if (Math.abs(marker.getPosition().latitude - 30.6) < 1e-5 && Math.abs(marker.getPosition().longitude - 104.1) < 1e-5) {
				destinations++;
			}
		}
		assertEquals(1, destinations);
		// zoomed out from 12 to fit both points
		assertTrue(AMapViewHelper.mAMap.getCameraPosition().zoom < 12);
	}
}
