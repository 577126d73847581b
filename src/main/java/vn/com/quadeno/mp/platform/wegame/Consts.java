/*
 * Shared string constants: an empty media tag name, a login event name, a default channel name and
 * four login-type labels.
 */
package vn.com.quadeno.mp.platform.wegame;

public class Consts
{
	public static final String EMPTY_MEDIA_TAG_NAME = "wgEmptyMediaTagName";

	public static final String LOGIN_EVENT_NAME = "wgLogin";


	public static final String DEFAULT_CHANNEL = "MSDK_Default";

	public static final String LOGIN_TYPE_QQ = "QQ";
	public static final String LOGIN_TYPE_WX = "Weixin";
	public static final String LOGIN_TYPE_WT = "WtLogin";
	public static final String LOGIN_TYPE_HALL = "QQHall";
}
