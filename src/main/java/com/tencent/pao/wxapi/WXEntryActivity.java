/*
 * An empty final class that holds no members or behaviour.
 */
package com.tencent.pao.wxapi;

public final class WXEntryActivity {

}
