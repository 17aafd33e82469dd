// Stand-in for Umeng's share controller: no share service is reached here. It keeps the result
// code of a share's activity result and ignores request codes it did not start.
package com.umeng.social;

import android.app.Activity;
import android.content.Intent;

public class CCUMSocialController {
	public static final int REQUEST_CODE_SHARE = 1004;
	public static Integer shareResult;
	private static Activity s_pContext;

	public static void init(Activity context) {
		s_pContext = context;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SHARE) {
			shareResult = resultCode;
		}
	}
}
