/*
 * Hosts the CrossApp engine. It loads the native C++ library once, hands the activity and saved
 * state to LSAndroidHelper at creation, and gives the engine a GL surface. Every activity result
 * is passed to AlbumActivity, PingActivity and CCUMSocialController before the base class handles
 * it.
 */
package com.caldeto.yuechi;

import android.content.Intent;
import android.os.Bundle;

import com.pelvarix.lib.LSAndroidHelper;
import com.solnolix.AlbumActivity;
import com.pingplus.PingActivity;
import com.umeng.social.CCUMSocialController;

import org.CrossApp.lib.CrossAppActivity;
import org.CrossApp.lib.CrossAppGLSurfaceView;

public class main extends CrossAppActivity {
	static {
		// The load sits in the static block, so it runs once, when the class loads, and before
		// onCreate.
		System.loadLibrary("CrossApp_cpp");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the base activity is already set up when the helper
		// receives it.
		LSAndroidHelper.Init(this, savedInstanceState);
	}

	@Override
	public CrossAppGLSurfaceView onCreateView() {
		CrossAppGLSurfaceView glSurfaceView = new CrossAppGLSurfaceView(this);
		// RGB565, 16-bit depth, 8-bit stencil
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Each of the three handlers receives every result whatever its requestCode, and the base
		// class call comes last.
		AlbumActivity.onActivityResult(requestCode, resultCode, data);
		PingActivity.onActivityResult(requestCode, resultCode, data);
		CCUMSocialController.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

	}
}
