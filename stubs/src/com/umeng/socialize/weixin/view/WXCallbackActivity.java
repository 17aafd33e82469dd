// Stand-in for Umeng's WeChat callback activity: no share service is reached here.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
