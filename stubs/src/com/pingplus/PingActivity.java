// Stand-in for the Ping++ payment bridge: no payment service is reached here.
package com.pingplus;

import android.app.Activity;
import android.content.Intent;

public class PingActivity {
	public static void Init(Activity context) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
