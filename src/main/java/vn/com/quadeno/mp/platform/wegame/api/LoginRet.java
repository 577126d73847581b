/*
 * Carries a login result: an error flag and description, the platform, the open id, a list of
 * typed tokens, and further account ids.
 */
package vn.com.quadeno.mp.platform.wegame.api;

import java.util.Vector;

public class LoginRet {

    public int flag = 0;//错误类型
    public String desc = "";//错误描述
    public int platform = 0;//平台类型
    public String open_id = "";//用户ID

    public Vector<TokenRet> token = new Vector<TokenRet>();//token，一组，由type和value组成

    public String user_id = "";
    public String pf = "";
    public String pf_key = "";

}
