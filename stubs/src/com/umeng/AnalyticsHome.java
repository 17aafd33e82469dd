// Stand-in for Umeng analytics: no analytics service is reached here.
package com.umeng;

import android.content.Context;

public class AnalyticsHome {
	public static void init(Context context) {
	}
}
