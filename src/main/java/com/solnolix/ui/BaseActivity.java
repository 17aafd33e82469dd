package com.solnolix.ui;

import android.app.Activity;

/**
 * Base of the album screens; Init keeps the context that opens them and how many images one pick
 * may hold.
 */
public class BaseActivity extends Activity {
	/**
	 * Static, so every album screen shares these until the next Init.
	 */
	protected static Activity s_pContext;
	protected static int maxSelection;

	public static void Init(Activity context, int max_selection) {
		s_pContext = context;
		maxSelection = max_selection;
	}
}
