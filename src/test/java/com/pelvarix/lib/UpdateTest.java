/*
 * Runs LSAndroidHelper's update check against a UpdateServer on loopback, which serves a temporary
 * folder. The folder holds an APK of seeded random bytes and two XML descriptors, one giving
 * version 2 and one giving version 1. setUp starts main and then the server, because the server's
 * base URL must be known before serve writes it into the XML. The helper's dialog, installer
 * intent and toast come later, so the tests poll for them with MainTest.await. tearDown stops the
 * server after each test.
 */
package com.pelvarix.lib;

import static com.caldeto.yuechi.MainTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.caldeto.yuechi.MainTest;
import com.caldeto.yuechi.main;
import com.sun.net.httpserver.HttpServer;

import host.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private HttpServer server;
	private String base;
	private main activity;
	private final byte[] apk = new byte[70000];

	@Before
	public void setUp() throws Exception {
		activity = MainTest.start();
		server = UpdateServer.start(served.getRoot());
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Seed 1 fixes the bytes, so the downloaded file can be compared byte for byte with what
		// was served.
		new Random(1).nextBytes(apk);
		Files.write(served.newFile("yuechi.apk").toPath(), apk);
		// Must follow the line that sets base, because serve embeds base in each descriptor's url
		// element.
		serve("newer.xml", 2);
		serve("same.xml", 1);
	}

	private void serve(String name, int version) throws Exception {
		// The descriptor gives the version, the file name to save under, and the URL to download
		// from.
		Files.write(served.newFile(name).toPath(), ("<update><version>" + version + "</version><name>yuechi.apk</name><url>"
				+ base + "yuechi.apk</url></update>").getBytes("UTF-8"));
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void readsTheAppsAndTheServedVersions() {
		// The app's own version code is expected to be "1", so same.xml matches it and newer.xml,
		// at 2, is newer.
		assertEquals("1", LSAndroidHelper.getVersionCode());
		assertEquals("2", LSAndroidHelper.getUpdateVersion(base + "newer.xml"));
		// A file the server lacks gets a 404, and the version is then expected to be null rather
		// than an exception.
		assertNull(LSAndroidHelper.getUpdateVersion(base + "missing.xml"));
	}

	@Test
	public void downloadsANewerVersionAndStartsTheInstaller() throws Exception {
		LSAndroidHelper.updateNewApp(base + "newer.xml");
		// The notice is awaited rather than read at once because updateNewApp is expected to
		// produce it later.
		AlertDialog notice = await(new Callable<AlertDialog>() {
			public AlertDialog call() {
				return ShadowAlertDialog.getLatestAlertDialog();
			}
		});
		assertEquals(activity.getString(R.string.soft_update_info), shadowOf(notice).getMessage());
		// Pressing the positive button starts the download; the installer intent only appears
		// after it completes, hence the second await.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = await(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		Uri apkFile = install.getData();
		// The saved file takes its name from the descriptor's name element, and its bytes must
		// equal the seeded APK.
		assertEquals("yuechi.apk", apkFile.getLastPathSegment());
		assertArrayEquals(apk, Files.readAllBytes(new File(apkFile.getPath()).toPath()));
	}

	@Test
	public void saysSoWhenTheAppIsCurrent() throws Exception {
		LSAndroidHelper.updateNewApp(base + "same.xml");
		assertEquals(activity.getString(R.string.soft_update_no), await(new Callable<String>() {
			public String call() {
				return ShadowToast.getTextOfLatestToast();
			}
		}));
		// When the versions match, only the toast is expected and no dialog is shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
