// Stand-in for the Ping++ payment bridge: no payment service is reached here, so every payment
// result it takes answers unpaid ("fail"); request codes it did not start are ignored.
package com.pingplus;

import android.app.Activity;
import android.content.Intent;

public class PingActivity {
	public static final int REQUEST_CODE_PAYMENT = 1003;
	public static String payResult;
	private static Activity s_pContext;

	public static void Init(Activity context) {
		s_pContext = context;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PAYMENT) {
			payResult = "fail";
		}
	}
}
