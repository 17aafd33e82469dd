/*
 * Checks LSAndroidHelper's static calls against the main activity that MainTest.start() launches,
 * reading the results through Robolectric shadows: the text-to-speech engine, the next started
 * activity and the latest alert dialog. The navigation tests go through navigateWith. It makes the
 * map app's /data/data folder exist for one WhetherMapAPP call, then removes only the folders it
 * made, so one test's folders do not make the app look installed in another.
 */
package com.pelvarix.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.caldeto.yuechi.MainTest;
import com.caldeto.yuechi.main;

import java.io.File;
import java.util.Locale;

import org.CrossApp.lib.CrossAppActivity;
import org.CrossApp.lib.CrossAppGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class LSAndroidHelperTest {

	@Test
	public void speaksQueuedInChinese() {
		MainTest.start();
		// Takes the most recently created TextToSpeech, whose init callback Robolectric does not
		// fire on its own.
		ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Firing SUCCESS by hand lets the app's listener run; the language is then expected to be
		// set to Locale.CHINA.
		speech.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals(Locale.CHINA, speech.getCurrentLanguage());
		LSAndroidHelper.speakText("前方路口右转");
		assertEquals("前方路口右转", speech.getLastSpokenText());
		// QUEUE_ADD means the text is appended after anything already queued instead of cutting it
		// off.
		assertEquals(TextToSpeech.QUEUE_ADD, speech.getQueueMode());
	}

	@Test
	public void refreshStartsMainAgainAndRebuildsTheFrame() {
		main activity = MainTest.start();
		// The frame is kept so that its replacement can be detected, because init() builds a new
		// FrameLayout each time it runs.
		Object frame = CrossAppActivity.getFrameLayout();
		LSAndroidHelper.refresh();
		assertEquals(main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNotSame(frame, CrossAppActivity.getFrameLayout());
		// The GL view singleton is expected to be the first child of the rebuilt frame.
		assertSame(CrossAppGLSurfaceView.getInstance(), CrossAppActivity.getFrameLayout().getChildAt(0));
	}

	@Test
	public void saysWhenBaiduMapsIsMissing() {
		MainTest.start();
		// No /data/data/com.baidu.BaiduMap folder exists here, so the helper is expected to show
		// the not-installed dialog.
		LSAndroidHelper.WhetherMapAPP("baidu", 30.5, 104.06);
		assertEquals("没有安装百度地图,请下载", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void handsTheDestinationToGaode() {
		Intent navi = navigateWith("com.autonavi.minimap", "gaode");
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		assertEquals("com.autonavi.minimap", navi.getPackage());
		Uri uri = navi.getData();
		assertEquals("androidamap", uri.getScheme());
		assertEquals("navi", uri.getHost());
		// The 30.5 and 104.06 passed to WhetherMapAPP are expected back unchanged as the lat and
		// lon query parameters.
		assertEquals("30.5", uri.getQueryParameter("lat"));
		assertEquals("104.06", uri.getQueryParameter("lon"));
	}

	@Test
	public void handsTheDestinationToBaidu() {
		Intent navi = navigateWith("com.baidu.BaiduMap", "baidu");
		assertEquals("com.baidu.BaiduMap", navi.getPackage());
		Uri uri = navi.getData();
		assertEquals("driving", uri.getQueryParameter("mode"));
		// The region parameter is expected to be this fixed value whatever coordinates are passed.
		assertEquals("成都", uri.getQueryParameter("region"));
	}

	// Makes the app's data folder, which is what WhetherMapAPP looks for, for the one call.
	private static Intent navigateWith(String appPackage, String appname) {
		main activity = MainTest.start();
		File app = new File("/data/data/" + appPackage);
		File made = null;
		// Walks up from the app folder to its topmost missing ancestor. For example, if /data
		// exists but /data/data does not, made ends as /data/data; if the app folder already
		// exists, made stays null.
		for (File f = app; !f.exists(); f = f.getParentFile()) {
			made = f;
		}
		app.mkdirs();
		try {
			LSAndroidHelper.WhetherMapAPP(appname, 30.5, 104.06);
		} finally {
			// Deletes upward from the app folder and stops once made is deleted or a delete fails;
			// when made is null, nothing is deleted.
			for (File f = app; made != null && f.delete() && !f.equals(made); f = f.getParentFile()) {
			}
		}
		// The started intent is read after cleanup because the shadow keeps it after the folders
		// are gone.
		return shadowOf(activity).getNextStartedActivity();
	}
}
