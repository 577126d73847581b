/*
 * Callbacks through which WeGame hands requests to the host application: diamond purchases and
 * price lookup, login, session restore and logout, message and photo sharing, feedback, score
 * submission, payment launch, and friend-list updates. Each callback is called from the WeGame
 * method of matching purpose.
 */
package vn.com.quadeno.mp.platform.wegame;

import vn.com.quadeno.mp.platform.wegame.api.LoginRet;

public interface WeGameListener {
	public void onBuyDiamond(int diamond);
	public void onGetDiamondPrices();
	public void onLogin(int platform);	
	public void onRestoreSession(LoginRet loginRet);
	public void onLogout(boolean clearRecord);
	public void onSharePhoto(int scene, String mediaTagName, byte[] mediaData, int mediaDataLen);
	public void onSendMessage(int scene, String msgTitle, String msgContent, String msgUrl, String mediaTagName, byte[] mediaData, int mediaDataLen);	
	public void onFeedback(String game, String txt);
	public void onSubmitScore(int score);
	public void onLaunchPay(int diamonds, String userId, String userKey, String pf, String pfKey, String productId);

	public void clearFriendlistCache();
	public void addPlayingFriend(String userId, String userName, String avatarUrl);
}
