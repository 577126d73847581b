/*
 * Passes a pay request with diamond count, user and platform keys and unit price to the WeGame
 * singleton, and declares native callbacks reporting product detail results.
 */
package vn.com.quadeno.mp.platform.wegame.pay;

import java.util.ArrayList;

import vn.com.quadeno.mp.platform.wegame.WeGame;

public class PayHelper {

	public static void launchPay(final int nDiamond, final String userId, final String userKey, final String pf,
				final String pfKey, final String unitPrice) {
			
	   	WeGame.getInstance().launchPay(nDiamond, userId,userKey,  pf,pfKey, unitPrice);
	}
	
	public static native void nativeProductDetailSucess(ArrayList<String> list);
	public native static void nativeProductDetailFailure();
}
