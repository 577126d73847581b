/*
 * Static helpers that share to Facebook from an Activity, either as a link share or a photo share,
 * and report each outcome to WeGame.getInstance().OnShareNotify as a ShareRet whose errCode is 0
 * for a completed post or -1 otherwise. Both share paths build their dialog with
 * FACEBOOK_DIALOG_REQUEST_CODE and register it on the caller's UiLifecycleHelper. The host
 * activity must forward its own onActivityResult to onActivityResult here so the helper can run
 * the completion callback. Photo sharing first opens an active Facebook session and presents the
 * dialog only once that session is open. When the Facebook app or its share dialog is missing, an
 * alert dialog is shown instead.
 */
package vn.com.quadeno.mp.platform.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.util.Arrays;
import java.util.List;

import vn.com.quadeno.mp.platform.wegame.WeGame;
import vn.com.quadeno.mp.platform.wegame.api.ShareRet;
import vn.com.quadeno.zalogame.R;

public class FacebookManager
{
	protected static final String TAG = FacebookManager.class.getSimpleName();
	public static final String HOST_STATIC = "http://static.publisher.example";
	public static final String URL_MOCHI_LOGO = HOST_STATIC+"/Icon-Mochi-Final_1.png";
	public static final String URL_LEVEL_UP_LOGO = HOST_STATIC+"/lvup.jpg";
	public static final String INTENT_ACTION_PLATFORM_ACTIVITY = "com.facebook.platform.PLATFORM_ACTIVITY";
    public static final String EXTRA_PHOTOS = "com.facebook.platform.extra.PHOTOS";
    /**
     * Request code given to both share dialog builders and matched in onActivityResult. If the two
     * disagree, share results are silently ignored.
     */
    public static final int FACEBOOK_DIALOG_REQUEST_CODE = 805;
    
	/**
	 * Passes a result to the UiLifecycleHelper only for the SDK's default authorize code or
	 * FACEBOOK_DIALOG_REQUEST_CODE, and ignores every other request code. Every error or
	 * completion that gets through ends in exactly one OnShareNotify call.
	 */
	public static void onActivityResult(final Activity act, UiLifecycleHelper uiHelper, int requestCode, int resultCode, Intent data)
	{
		if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE || requestCode == FACEBOOK_DIALOG_REQUEST_CODE)
			uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
		        @Override
		        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
		            Log.e(TAG, "Facebook Share FAILED: " + error.toString());
		            // A user cancel is recognised by its exception class name and skips the alert,
		            // but it is still reported as errCode -1. Passing -1 makes the alert use the
		            // generic "not supported" message.
		            if (!error.getClass().getName().equals("com.facebook.FacebookOperationCanceledException"))
		            	ShowFBNotSupportedError(act, -1);
		            
		    		ShareRet ret = new ShareRet(); 
		    		ret.errCode = -1;
		    		WeGame.getInstance().OnShareNotify(ret);
		        }

		        @Override
		        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		        	
		        	Log.i(TAG, "Facebook Share Complete!!");
		    		ShareRet ret = new ShareRet(); 
                    boolean didComplete = FacebookDialog.getNativeDialogDidComplete(data);
                    String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);
                    // Success needs both flags. For example, didComplete true with the gesture
                    // "cancel" gives errCode -1 and no toast. The null check comes first because
                    // the gesture may be absent from the bundle.
                    boolean didPost = completionGesture != null && completionGesture.equals("post");
		        	Log.i(TAG, "- didComplete: " + didComplete);
		        	Log.i(TAG, "- completionGesture: " + completionGesture);
                    if (didComplete && didPost) {
						Toast.makeText(act, act.getResources().getString(R.string.zalogame_share_ok), Toast.LENGTH_LONG).show();
			    		ret.errCode = 0;
                    } else {
			    		ret.errCode = -1;
                    }
			    	WeGame.getInstance().OnShareNotify(ret);
		        }
		    });
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	private static void ShowFBNotSupportedError(final Activity act, final int messageId)
	{
		act.runOnUiThread(new Runnable() {
		     public void run() {
		    	 AlertDialog.Builder alert;
				// The constructor that takes a theme exists only from Honeycomb on, so older
				// devices get the default builder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					alert = new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT);
				}
				else
				{
					alert = new AlertDialog.Builder(act);
				}

				if (messageId > 0)
					alert.setMessage(act.getResources().getString(messageId));
				else
					alert.setMessage(act.getResources().getString(R.string.zalogame_err_facebook_not_supported));
				
				alert.setNeutralButton(act.getResources().getString(R.string.zalogame_btn_agree), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}					
				});
				
				alert.show();        
		     }
		});
	}
	
	@SuppressLint({ "InlinedApi", "NewApi" })
	public static void ShowNoFacebookError(final Activity act)
	{
		act.runOnUiThread(new Runnable() {
		     public void run() {
		    	 AlertDialog.Builder alert;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{
					alert = new AlertDialog.Builder(act, AlertDialog.THEME_HOLO_LIGHT);
				}
				else
				{
					alert = new AlertDialog.Builder(act);
				}

				alert.setMessage(act.getResources().getString(R.string.zalogame_err_no_facebook));
				
				alert.setPositiveButton(act.getResources().getString(R.string.zalogame_btn_install), new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int whichButton) {
						String fb_url = "market://details?id=com.facebook.katana";
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fb_url));
						// NEW_TASK lets the store open as its own task. CLEAR_WHEN_TASK_RESET
						// drops it from this task if the task is later reset.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						act.startActivity(intent);
					}					
				});
				alert.setNegativeButton(act.getResources().getString(R.string.zalogame_btn_not_install),new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) {
			    		ShareRet ret = new ShareRet(); 
			    		ret.errCode = -1;
			    		WeGame.getInstance().OnShareNotify(ret);
						dialog.cancel();
					}					
				});
				alert.show();
		     }
		});
	}
	
	/**
	 * Looks for the package name com.facebook.katana among all installed applications. It returns
	 * true if any entry matches, and false if the list is empty.
	 */
	public static boolean isFBInstalled(Activity act)
	{
		final PackageManager pm = act.getPackageManager();
		final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		boolean res = false;
		for (ApplicationInfo packageInfo : packages) {
		    if (packageInfo.packageName.equals("com.facebook.katana"))
		    {
		    	res = true;
		    }
		}
		return res;
	}
	
	/**
	 * Checks for the app, then for share-dialog support, then opens a session whose callback
	 * presents a photo dialog for the given bitmap. The result comes back later through
	 * onActivityResult.
	 */
	public static void ShowFBPhotoShare(final Activity act, final UiLifecycleHelper uiHelper, final Bitmap image)
	{
		if (isFBInstalled(act))
		{
			if (!FacebookDialog.canPresentShareDialog(act.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) 
			{
				Log.i(TAG, ">>>>>> ShareDialog not supported!");
				ShowFBNotSupportedError(act, R.string.zalogame_err_facebook_share_not_supported);
			}
			else
			{ 
			    // The callback runs on each session state change, and every call that sees an open
			    // session builds and presents a new dialog.
			    Session.StatusCallback statusCallback = new Session.StatusCallback() {
				    @Override
				    public void call(Session session, SessionState state, Exception exception) {
						Log.i(TAG, "ShowFBPhotoShare > openActiveSession > call");
						Log.i(TAG, "- state: " + state.toString());
						if (session.isOpened()) 
						{
							// A failure to build or present the dialog is only logged, and no
							// ShareRet is sent for it.
							try
							{
								// publish the action
								FacebookDialog shareDialog = new FacebookDialog.PhotoShareDialogBuilder(act)
									.addPhotos(Arrays.asList(image))
									.setRequestCode(FACEBOOK_DIALOG_REQUEST_CODE)
									.build();

								uiHelper.trackPendingDialogCall(shareDialog.present());
							}
							catch (Exception ex)
							{ 
								Log.e(TAG, ex.toString());
								Log.e(TAG, String.valueOf(ex.getMessage()));
							} 
						}
						else if (state == SessionState.CLOSED_LOGIN_FAILED)
						{
			    			// Only a failed login is reported, as errCode -1. Other states that
			    			// are not open, such as one still opening, are ignored.
			    			ShareRet ret = new ShareRet();
							ret.errCode = -1;
							WeGame.getInstance().OnShareNotify(ret);
						}
				    }
				};

				// The true argument allows the SDK to show its login UI when no session is cached.
				Session.openActiveSession(act, true, statusCallback);
			}
		}
		else
		{
			ShowNoFacebookError(act);
		}
	}
	
	/**
	 * Presents a link share without opening a session. The caller's message becomes the
	 * description and urlApp the link, with a fixed picture and name. The outcome arrives through
	 * onActivityResult.
	 */
	public static void ShowFBShare(final Activity act, final UiLifecycleHelper uiHelper, final String message, final String urlApp)
	{
		if (isFBInstalled(act))
		{
			if (!FacebookDialog.canPresentShareDialog(act.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) 
			{
				Log.i(TAG, ">>>>>> ShareDialog not supported!");
				ShowFBNotSupportedError(act, R.string.zalogame_err_facebook_share_not_supported);
			}
			else
			{ 
				FacebookDialog.ShareDialogBuilder builder = new FacebookDialog.ShareDialogBuilder(act);
				
				FacebookDialog shareDialog = builder.setRequestCode(FACEBOOK_DIALOG_REQUEST_CODE)
						.setPicture(URL_LEVEL_UP_LOGO)
						.setApplicationName("Mochi")
						.setDescription(message)
						.setLink(urlApp)
						.setName("Lên cấp")
						.build();
				uiHelper.trackPendingDialogCall(shareDialog.present());
				
			}
		}
		else
		{
			ShowNoFacebookError(act);
		}
	}
	
}
