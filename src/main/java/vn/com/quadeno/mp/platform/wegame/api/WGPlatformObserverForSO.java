/*
 * Static native entry points that pass login, share and wakeup results on into native code.
 */
package vn.com.quadeno.mp.platform.wegame.api;

/** Wegame sdk for bridge */
public class WGPlatformObserverForSO {
    public static native void OnLoginNotify(LoginRet ret);
    public static native void OnShareNotify(ShareRet ret);
    public static native void OnWakeupNotify(WakeupRet ret);
}
