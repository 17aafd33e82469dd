/*
 * Reuses Umeng's WBShareCallBackActivity unchanged, giving it a class in this app's package.
 */
package com.caldeto.yuechi;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
