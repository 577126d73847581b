/*
 * Wakeup notification data: the error code, platform, code, open id and media tag name.
 */
package vn.com.quadeno.mp.platform.wegame.api;

public class WakeupRet {

    public int errCode = 0;
    public int platform = 0;
    public String code = "";
    public String open_id = "";
    public String media_tag_name;

}
