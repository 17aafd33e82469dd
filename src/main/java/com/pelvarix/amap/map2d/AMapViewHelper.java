/*
 * Embeds a 2D AMap map in the CrossApp activity's frame layout and drives it through static calls
 * that share one map, one activity and one handler. init must run first to capture the layout, the
 * activity and a handler bound to the calling thread's looper. createMapView builds the map on the
 * UI thread, installs a location source, positions the camera and marks the destination it stores.
 * On a successful location fix, the listener clears the map, re-adds the destination marker and
 * fits the camera around both the device position and that destination. setMapViewRect moves the
 * map and any custom overlay together, keeping the overlay's stored offsets.
 */
package com.pelvarix.amap.map2d;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapOptions;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.pelvarix.lib.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.CrossApp.lib.CrossAppActivity;

public class AMapViewHelper {

	private static final String TAG = AMapViewHelper.class.getSimpleName();

	// 定位需要的声明
	public static MapView mMapView;// 地图View
	public static AMap mAMap; // 地图对象

	public static FrameLayout frameLayout;
	public static View mCustomView;

	/**
	 * Offset and size of the custom overlay, recorded by addCustomViewToMap relative to the map's
	 * top-left corner so that setMapViewRect can place the overlay again when the map moves.
	 */
	public static int coheight = 0;
	public static int cotopmargin = 0;
	public static int coleft = 0;
	public static int cowidth = 0;
	private static int viewTag = 0;

	private LocationManager aMapManager;

	/**
	 * Bound to the looper of the thread that called init; callInMainThread posts its work here.
	 */
	private static Handler handler;

	private static Bundle mSavedInstanceState;
	/**
	 * Must be called before the other methods, since they read frameLayout, crossAppActivity or
	 * handler, which are set here.
	 */
	public static void init(Bundle savedInstanceState){
		frameLayout = CrossAppActivity.getFrameLayout();
		handler = new Handler(Looper.myLooper());
		crossAppActivity = CrossAppActivity.getContext();
		mSavedInstanceState = savedInstanceState;
	}
	/**
	 * Lat and lng are decimal strings parsed by getLatLng, so unparsable text puts the camera and
	 * marker at (0,0). The native pause and resume calls bracket the posting of the UI work.
	 */
	public static void createMapView(final String Lat, final String lng,
                                     final float zoom, final float tilt, final float bearin) {
		pause();
		crossAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Stored so the location listener can redraw the destination and include it in the
				// camera bounds after a fix.
				destinationLatLng = getLatLng(Lat, lng);
				Intent localintent = crossAppActivity.getIntent();

				// An activity started with both x and y extras gets a map built with the plain
				// constructor; otherwise default AMapOptions are passed.
				if (localintent.hasExtra("x") && localintent.hasExtra("y")) {
					Bundle b = localintent.getExtras();
					new LatLng(b.getDouble("y"),b.getDouble("x"));
					mMapView = new MapView(crossAppActivity);
				} else {
					mMapView = new MapView(crossAppActivity, new AMapOptions());
				}
				FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT);
				// 如同其他控件一样，你可以对地图布局参数进行配置，mMapView为主要声明的地图对象
				frameLayout.addView(mMapView, lParams);
				mMapView.setDrawingCacheEnabled(true);

				// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
				mSavedInstanceState = null;
				// onCreate must come before getMap so the map object exists for setUpMap and the
				// camera and marker calls that follow.
				mMapView.onCreate(mSavedInstanceState);
				// 初始化地图
				mAMap = mMapView.getMap();

				setUpMap();
				changeCamera(Lat, lng, zoom, tilt, bearin);
				addMarkersToMap(Lat, lng, "", "", 0, 0);

			}
		});
		resume();
	}

	/**
	 * 设置一些amap的属性
	 * */
	private static void setUpMap() {
		mAMap.setMapType(AMap.MAP_TYPE_NORMAL);// 标准视图
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		mLocationListener = new MyLocationListener();
		mAMap.setLocationSource(mLocationListener);
		mAMap.getUiSettings().setZoomPosition(0);
		mAMap.getUiSettings().setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
		// Turning this on makes the map call activate on the listener installed above, so the
		// location source must be set first.
		mAMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

	}

	@SuppressLint("NewApi")
	private static void changeCamera(final String Lat, final String lng,
			final float zoom, final float tilt, final float bearin) {
		crossAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LatLng latlng = getLatLng(Lat, lng);
				// The camera jumps without animation to the given target, zoom, tilt and bearing.
				mAMap.moveCamera(CameraUpdateFactory
						.newCameraPosition(new CameraPosition(latlng, zoom,
								tilt, bearin)));
			}
		});
	}

	/**
	 * 在地图上添加自定义的view
	 * */
	private static void addCustomViewToMap(final String text, final int left,
			final int top, final int width, final int height) {
		crossAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				coleft = left;
				cotopmargin = top;
				cowidth = width;
				coheight = height;

				mCustomView = crossAppActivity.getLayoutInflater().inflate(
						R.layout.costom_mapview, null);
				FrameLayout.LayoutParams cViewLP = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				cViewLP.gravity = Gravity.TOP | Gravity.LEFT;
				cViewLP.leftMargin = coleft;
				cViewLP.topMargin = cotopmargin;
				cViewLP.width = cowidth;
				cViewLP.height = coheight;
				TextView tView = (TextView) mCustomView
						.findViewById(R.id.bgview_text);
				tView.setText(text);

				frameLayout.addView(mCustomView, cViewLP);
			}
		});
	}

	private static Circle circle;

	/**
	 * 在地图上添加点
	 * */
	private static void addMarkersToMap(final String Lat, final String lng,
			final String title, final String snippet, final int period,
			final float angle) {
		crossAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LatLng latlng = getLatLng(Lat, lng);
				MarkerOptions makerOpt = new MarkerOptions();
				// period picks the marker style: 0 a draggable default pin, 1 a pin with a
				// translucent red circle and a bounce-in, 2 a pin alternating red and yellow hues,
				// 3 a centre-anchored pin rotated by angle, 4 a four-frame animated icon; any
				// other value adds nothing.
				switch (period) {
				case 0:

					makerOpt.position(latlng);
					makerOpt.draggable(true);
					if (snippet != "") {
						makerOpt.snippet(snippet);
					}
					if (title != "") {
						makerOpt.title(title);
					}
					

					mAMap.addMarker(makerOpt);
					break;
				case 1:
					ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
					makerOpt.position(latlng);
					makerOpt.icons(giflist);
					if (snippet != "") {
						makerOpt.snippet(snippet);
					}
					if (title != "") {
						makerOpt.title(title);
					}

					Marker marker =	mAMap.addMarker(makerOpt);
					
					// Radius is in meters, so the disk covers 40 km around the point; a fill alpha
					// of 80 out of 255 makes it about 31 percent opaque, and the stroke is fully
					// transparent.
					circle = mAMap.addCircle(new CircleOptions().center(latlng)
							.radius(40000).strokeColor(Color.argb(0, 0, 0, 0))
							.fillColor(Color.argb(80, 255, 1, 1))
							.strokeWidth(0));

					// Animates the new marker dropping onto latlng from 100 pixels above it.
					jumpPoint(marker, latlng);

					break;
				case 2:
					ArrayList<BitmapDescriptor> giflist2 = new ArrayList<BitmapDescriptor>();

					giflist2.add(BitmapDescriptorFactory
							.defaultMarker(BitmapDescriptorFactory.HUE_RED));
					giflist2.add(BitmapDescriptorFactory
							.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));

					makerOpt.position(latlng);
					makerOpt.icons(giflist2);

					if (snippet != "") {
						makerOpt.snippet(snippet);
					}
					if (title != "") {
						makerOpt.title(title);
					}

					mAMap.addMarker(makerOpt);
					break;
				case 3:

					// 初始化加载Marker动画资源
					ArrayList<BitmapDescriptor> giflist3 = new ArrayList<BitmapDescriptor>();
					makerOpt.position(latlng);
					// Anchor 0.5,0.5 centres the icon on the point, so the rotation below turns it
					// about the location itself.
					makerOpt.anchor(0.5f, 0.5f);
					makerOpt.icons(giflist3);

					if (snippet != "") {
						makerOpt.snippet(snippet);
					}
					if (title != "") {
						makerOpt.title(title);
					}

					Marker ma = mAMap.addMarker(makerOpt);
					ma.setRotateAngle(angle);

					break;
				case 4:
					ArrayList<BitmapDescriptor> giflist4 = new ArrayList<BitmapDescriptor>();
					giflist4.add(BitmapDescriptorFactory
							.fromResource(R.drawable.loc1));
					giflist4.add(BitmapDescriptorFactory
							.fromResource(R.drawable.loc2));
					giflist4.add(BitmapDescriptorFactory
							.fromResource(R.drawable.loc3));
					giflist4.add(BitmapDescriptorFactory
							.fromResource(R.drawable.loc4));
					makerOpt.position(latlng);
					// 指定动画的间隔周期
					makerOpt.period(3);
					makerOpt.anchor(0.5f, 0.5f);
					makerOpt.icons(giflist4);
					if (snippet != "") {
						makerOpt.snippet(snippet);
					}
					if (title != "") {
						makerOpt.title(title);
					}

					mAMap.addMarker(makerOpt);
					break;

				}

			}
		});

	}

	/**
	 * The no-argument Handler uses the calling thread's looper, so each frame runs on the thread
	 * that called this; the shown caller is on the UI thread. The start position is fixed once
	 * from the current projection.
	 */
	public static void jumpPoint(final Marker marker, final LatLng latlng) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = mAMap.getProjection();
		Point startPoint = proj.toScreenLocation(latlng);
		// A negative y offset moves the screen point 100 pixels up, and that point becomes the
		// drop's starting coordinate.
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;

		final BounceInterpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Elapsed time over 1500 ms gives the raw progress, e.g. 750 ms gives 0.5, which
				// the bounce curve then reshapes.
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				// Linear blend between start and target: t of 0 puts the marker at startLatLng, t
				// of 1 exactly on latlng.
				double lng = t * latlng.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * latlng.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				// About 16 ms between frames gives roughly 60 updates per second until the curve
				// reaches 1.
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * 在地图上添加线段
	 * */
	private static void addPolylineToMap(final String Lat, final String lng,
			final String Lat1, final String lng1, final int a, final int r,
			final int g, final int b) {
		crossAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("addPolylineToMap", Lat + "," + lng + ";" + Lat1 + ","
						+ lng1);
				// geodesic false draws a straight segment between the two points; the ARGB parts
				// come straight from the caller, each expected in 0 to 255.
				mAMap.addPolyline(
						new PolylineOptions()
								.add(getLatLng(Lat, lng), getLatLng(Lat1, lng1))
								.geodesic(false).color(Color.argb(a, r, g, b)))
						.setWidth(8);
			}
		});

	}

	/**
	 * Expects "lat,lng;lat,lng" with optional further ";lat,lng" points and at least two points in
	 * all; fewer points or non-numeric parts throw. Runs on the calling thread and is not posted
	 * to the UI thread.
	 */
	public static void setLatLngBoundsToMap(String latlngstr) {

		LatLngBounds.Builder bound = new LatLngBounds.Builder();
		Log.e("latlngstr", latlngstr);
		String[] latlngss = latlngstr.split(";");
		String[] latlngss1 = latlngss[0].split(",");
		Double lat1 = Double.valueOf(latlngss1[0]);
		Double lng1 = Double.valueOf(latlngss1[1]);

		String[] latlngss2 = latlngss[1].split(",");
		Double lat2 = Double.valueOf(latlngss2[0]);
		Double lng2 = Double.valueOf(latlngss2[1]);

		// The first two points set the final centre: the smaller latitude and the mean longitude.
		// For "30,120;31,121" the centre becomes (30, 120.5).
		Double newlat = 0.0;
		if (lat1 > lat2) {
			newlat = lat2;
		} else {
			newlat = lat1;
		}
		Double newlng = (lng1 + lng2) / 2.0;

		for (int i = 0; i < latlngss.length; i++) {
			String[] latlngs = latlngss[i].split(",");
			LatLng latlng = new LatLng(Double.valueOf(latlngs[0]),
					Double.valueOf(latlngs[1]));
			bound.include(latlng);
		}
		LatLngBounds bounds = bound.build();
		// Fits all points in a 200 by 300 pixel box with 50 pixels of padding; the next two moves
		// then recentre without changing the zoom and step out one zoom level.
		mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200, 300,
				50));

		LatLng latlng = new LatLng(newlat, newlng);
		mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
		mAMap.moveCamera(CameraUpdateFactory.zoomOut());

	}

	/**
	 * 地图生命周期控制
	 * */
	public static void removeMapView() {
		crossAppActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The map's own onDestroy runs after its view is detached; the custom overlay is
				// removed only if one was created.
				frameLayout.removeView(mMapView);
				if (mCustomView != null) {
					frameLayout.removeView(mCustomView);
				}
				
				mMapView.onDestroy();
			
			}
		});

	}

	/**
	 * Blocks the caller until the handler's thread has applied the layout; any exception,
	 * including an interruption, is swallowed and the call just returns.
	 */
	public static void setMapViewRect(final int left, final int top,
			final int width, final int height) {
		Callable<Boolean> callable = new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if (mMapView != null) {

					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);

					layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
					layoutParams.leftMargin = left;
					layoutParams.topMargin = top;
					layoutParams.width = width;
					layoutParams.height = height;
					mMapView.setLayoutParams(layoutParams);
				}
				if (mCustomView != null) {
					FrameLayout.LayoutParams cViewLP = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT);

					cViewLP.gravity = Gravity.TOP | Gravity.LEFT;

					// The overlay keeps its offset from the map, e.g. a map at left 100 with an
					// overlay offset of 10 puts the overlay at 110; its size stays as recorded.
					cViewLP.leftMargin = left + coleft;
					cViewLP.topMargin = top + cotopmargin;
					cViewLP.width = cowidth;
					cViewLP.height = coheight;
					mCustomView.setLayoutParams(cViewLP);
				}

				return true;
			}
		};
		try {
			callInMainThread(callable);
		} catch (Exception e) {
		}
	}

	/**
	 * Wraps the callable in a FutureTask, posts it to the init handler and waits on get, so the
	 * caller receives the result or an ExecutionException that wraps the callable's exception.
	 */
	public static <T> T callInMainThread(Callable<T> call)
			throws ExecutionException, InterruptedException {
		FutureTask<T> task = new FutureTask<T>(call);
		handler.post(task);
		return task.get();
	}

	public static native void resume();

	public static native void pause();

	/**
	 * Acts both as the map's location source and as the location client's listener, turning a
	 * successful fix into a redraw of the destination and a camera fit.
	 */
	static public class MyLocationListener implements LocationSource,
			AMapLocationListener {

		private OnLocationChangedListener mListener;
		private AMapLocationClient mLocationClient;

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			Log.e("AmapErr", "定位 onLocationChanged");
			// Fixes are ignored until the map has activated this source; an error code of 0 marks
			// a successful fix.
			if (mListener != null && amapLocation != null) {
				if (amapLocation != null && amapLocation.getErrorCode() == 0) {
					Log.e("AmapErr", "定位");
					// Clearing removes every marker, circle and line, so the destination is added
					// again right after as a centred marker with angle 0.
					mAMap.clear();// 清理图层 需要注意 ，marker 也被清理
					addMarkersToMap(String.valueOf(destinationLatLng.latitude),String.valueOf(destinationLatLng.longitude), "", "", 3,0);
					mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
					// Builds "deviceLat,deviceLng;destLat,destLng" so the camera frames both
					// points.
					setLatLngBoundsToMap(String.valueOf(amapLocation
							.getLatitude())
							+ ","
							+ String.valueOf(amapLocation.getLongitude())
							+ ";"
							+ String.valueOf(destinationLatLng.latitude)
							+ ","
							+ String.valueOf(destinationLatLng.longitude));
				} else {
					String errText = "定位失败," + amapLocation.getErrorCode()
							+ ": " + amapLocation.getErrorInfo();
					Log.e("AmapErr", errText);
				}
			}
		}

		@Override
		public void activate(OnLocationChangedListener listener) {
			Log.e("AmapErr", "定位 -activate");
			mListener = listener;

			// A new client is created on each activation and released in deactivate.
			mLocationClient = new AMapLocationClient(crossAppActivity.getApplicationContext());
			// Registers the static mLocationListener, the instance setUpMap handed to the map, to
			// receive fixes.
			mLocationClient.setLocationListener(mLocationListener);
			AMapLocationClientOption mLocationOption = null;

			mLocationOption = new AMapLocationClientOption();
			mLocationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setNeedAddress(true);
			// 是否只定位一次,默认为false
			mLocationOption.setOnceLocation(true);
			mLocationOption.setWifiActiveScan(true);
			// 设置是否允许模拟位置,默认为false，不允许模拟位置
			mLocationOption.setMockEnable(false);

			mLocationOption.setInterval(2000);

			mLocationClient.setLocationOption(mLocationOption);

			mLocationClient.startLocation();
			Log.e("AmapErr", "定位 -activate-mListener");

		}

		@Override
		public void deactivate() {
			mListener = null;
			if (mLocationClient != null) {
				// onDestroy releases the client; setting it to null keeps a second deactivate from
				// touching it.
				mLocationClient.onDestroy();
				mLocationClient = null;
			}
			Log.e("AmapErr", "定位 -deactivate");
		}

	}

	private static MyLocationListener mLocationListener;

	private static LatLng destinationLatLng;

	private static CrossAppActivity crossAppActivity;

	/**
	 * Equirectangular approximation: degree differences become meters, with the east offset scaled
	 * by the cosine of the start latitude. atan2(dx, dy) gives the bearing clockwise from north,
	 * and 360 minus it gives the counter-clockwise angle; e.g. a target due east gives 90 and
	 * returns 270, and one due north returns 360.
	 */
	private static float getAngle(double mLong, double mLat, double dLong,
			double dLat) {
		// 圆周率
		double PI = Math.PI;
		// 地球半径
		double R = 6371.393 * 1000;
		// 坐标系差距
		double dx = (dLong * PI / 180 - mLong * PI / 180)
				* (R * Math.cos(mLat * PI / 180));
		double dy = (dLat * PI / 180 - mLat * PI / 180) * R;

		// 度=（弧度 / π）* 180
		return 360 - (float) (Math.atan2(dx, dy) * 180 / PI);

	}

	/**
	 * Parses both strings; if parsing throws, the failed coordinate and any after it stay 0.0,
	 * e.g. ("31.2", "x") gives (31.2, 0) and a null latitude gives (0, 0).
	 */
	private static LatLng getLatLng(String Lat, String lng) {
		Double mlat = 0.0;
		Double mlng = 0.0;
		try {
			mlat = Double.valueOf(Lat);
			mlng = Double.valueOf(lng);
		} catch (Throwable t) {
		}
		return new LatLng(mlat, mlng);
	}
}
