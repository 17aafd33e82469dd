// Stand-in for Umeng's share controller: no share service is reached here.
package com.umeng.social;

import android.app.Activity;
import android.content.Intent;

public class CCUMSocialController {
	public static void init(Activity context) {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
