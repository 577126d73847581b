/*
 * One token: an integer type, a string value and a long expiration.
 */
package vn.com.quadeno.mp.platform.wegame.api;

public class TokenRet {
    public int type = 0;
    public String value = "";
    public long expiration = 0;
}
