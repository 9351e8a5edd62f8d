/*
 * Subclasses WXCallbackActivity and adds no members; all behaviour comes from that superclass.
 */
package com.mivivel.android.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
