/*
 * Robolectric tests of the main activity, plus start and await, which the other test classes
 * share. start clears what the shadow classes recorded, then runs main through its full setup;
 * await drives the main looper while worker threads run. The tests check which objects each module
 * received, how activity results are routed and that the two share callback activities open.
 */
package com.caldeto.yuechi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.caldeto.yuechi.wxapi.WXEntryActivity;
import com.pelvarix.amap.map2d.AMapViewHelper;
import com.solnolix.AlbumActivity;
import com.solnolix.common.LocalImageHelper;

import java.util.concurrent.Callable;

import host.ShadowALocationHelper;
import host.ShadowAMapViewHelper;
import host.ShadowAlbumActivity;

import org.CrossApp.lib.CrossAppActivity;
import org.CrossApp.lib.CrossAppGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** Starts main as Android does: create, start, resume; the native side starts with no calls. */
	public static main start() {
		// These lists are static and outlive a test, so they are cleared before each start to keep
		// one test's records out of the next.
		ShadowAlbumActivity.received.clear();
		ShadowALocationHelper.received.clear();
		ShadowAMapViewHelper.calls.clear();
		return Robolectric.buildActivity(main.class).setup().get();
	}

	/** Runs the main looper until check gives a value, for at most 5 s. */
	public static <T> T await(Callable<T> check) throws Exception {
		// 500 rounds with a 10 ms sleep give about 5 s; worker threads run during each sleep, and
		// the next idle runs what they posted.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.call();
			// Any non-null value ends the wait, so a check returning Boolean false also ends it;
			// checks return null to keep waiting.
			if (value != null) {
				return value;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("nothing came within 5 s");
	}

	@Test
	public void startsWithTheGlViewInTheFrameAndEveryModuleSetUp() {
		main activity = start();
		assertSame(activity, CrossAppActivity.getContext());
		assertSame(CrossAppGLSurfaceView.getInstance(), CrossAppActivity.getFrameLayout().getChildAt(0));
		assertSame(activity, AlbumActivity.s_pContext);
		assertSame(CrossAppActivity.getFrameLayout(), AMapViewHelper.frameLayout);
		// Only prints the activity's state and view tree, asserting nothing about them.
		System.out.println("main is " + (activity.isFinishing() ? "finishing" : "running") + "; its screen holds:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	@Test
	public void handsEachResultToTheModuleThatStartedIt() {
		main activity = start();
		AlbumActivity.openAlbum(1);
		// Set first so the helper holds an OK result when main passes request 1002 on; the record
		// then shows an empty Image object.
		LocalImageHelper.getInstance().setResultOk(true);
		activity.onActivityResult(1002, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[1002:{\"Image\":{}}]", ShadowAlbumActivity.received.toString());
	}

	@Test
	public void ignoresAResultThatNoModuleStarted() {
		main activity = start();
		// 77 is a code that no module started, so nothing is recorded.
		activity.onActivityResult(77, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlbumActivity.received.isEmpty());
	}

	@Test
	public void shareCallbackActivitiesOpen() {
		assertNotNull(Robolectric.buildActivity(WBShareActivity.class).setup().get());
		assertNotNull(Robolectric.buildActivity(WXEntryActivity.class).setup().get());
	}
}
