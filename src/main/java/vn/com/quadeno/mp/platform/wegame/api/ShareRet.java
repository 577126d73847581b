package vn.com.quadeno.mp.platform.wegame.api;

/**
 * Unset fields read as 0 or empty, never null.
 */
public class ShareRet {

    public int flag = 0;//错误类型
    public int platform = 0;//分享平台
    public int errCode = 0;//错误码
    public String desc = "";//错误描述
}
