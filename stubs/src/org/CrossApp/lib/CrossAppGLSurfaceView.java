// Stand-in for the CrossApp engine's GL view: no engine draws here, and events queued for the
// engine's GL thread run on the main thread instead.
package org.CrossApp.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class CrossAppGLSurfaceView extends GLSurfaceView {
	private static CrossAppGLSurfaceView sInstance;

	public CrossAppGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static CrossAppGLSurfaceView getInstance() {
		return sInstance;
	}

	/**
	 * This runs r on the main looper, whereas GLSurfaceView runs it on its GL thread.
	 */
	@Override
	public void queueEvent(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
