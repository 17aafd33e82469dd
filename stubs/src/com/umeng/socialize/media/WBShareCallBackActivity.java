// Stand-in for Umeng's Weibo share callback activity: no share service is reached here.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
