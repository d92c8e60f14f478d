/*
 * Android activity that the Umeng share library uses for its Weibo callback.
 */
package com.jalnetia.xheducation;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
