// Stand-in for the CrossApp engine's activity: no engine or renderer runs here. It keeps the
// instance, builds the frame and shows the view that the app's onCreateView() makes.
package org.CrossApp.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class CrossAppActivity extends Activity {
	private static CrossAppActivity sContext;
	private static FrameLayout sFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		init();
	}

	public void init() {
		sFrameLayout = new FrameLayout(this);
		sFrameLayout.addView(onCreateView());
		setContentView(sFrameLayout);
	}

	public abstract CrossAppGLSurfaceView onCreateView();

	public static CrossAppActivity getContext() {
		return sContext;
	}

	public static FrameLayout getFrameLayout() {
		return sFrameLayout;
	}
}
