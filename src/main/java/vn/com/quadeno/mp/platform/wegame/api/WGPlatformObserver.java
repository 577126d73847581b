/*
 * Callbacks a subscriber implements to receive init, login, share and wakeup notifications.
 */
package vn.com.quadeno.mp.platform.wegame.api;

/*
 * 给业务订阅使用的回调接口
 */

public interface WGPlatformObserver {
	void Init();
	void OnLoginNotify(LoginRet ret);
	void OnShareNotify(ShareRet ret);
	void OnWakeupNotify(WakeupRet ret);
}
