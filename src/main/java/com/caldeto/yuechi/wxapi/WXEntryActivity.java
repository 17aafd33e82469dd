/*
 * Reuses Umeng's WXCallbackActivity unchanged, giving it a class under this app's wxapi package.
 */
package com.caldeto.yuechi.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
