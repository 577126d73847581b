/*
 * Holds the single integer result code of a payment response.
 */
package vn.com.quadeno.mp.platform.wegame.api;

public class PayResponseInfo{
	public int resultCode;
}
