/*
 * Shows a selectable list of friends and sends either an invite message or a photo message to the
 * chosen ones, then reports the outcome through WeGame. onCreate decodes the "scene" extra into
 * invite type, minimum count and parameter, fills the labels, picks a filter from the "tag" extra
 * and calls loadData. loadData either renders from the static cache or starts
 * ZaloFriendListLoader, which gets an access token, fetches one page over HTTP and appends it to
 * m_allFriends; fillFriends then pushes the new, filtered entries into the EndlessListView. The
 * static cache outlives each activity instance until clearFriendlistCache runs, and
 * addPlayingFriend can seed it beforehand. doSend reports errCode 0, while back and home report
 * -1.
 */
package vn.com.quadeno.mp.platform.zalo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.quadeno.mp.platform.wegame.WeGame;
import vn.com.quadeno.mp.platform.wegame.api.ShareRet;
import vn.com.quadeno.mp.platform.zalo.adaptor.FriendListArrayAdapter;
import vn.com.quadeno.zalogame.R;

/**
 * Registered through lv.setListener(this), so the list can ask for more rows by calling loadData.
 */
public class FriendListActivity extends ActionBarActivity implements EndlessListView.EndlessListener {
	private static final String TAG = FriendListActivity.class.getSimpleName();
	public static final String COMMAND_MESSAGE = "message";
	public static final String COMMAND_PHOTO = "photo";
	public static final String EXTRA_CMD = "cmd";
	public static final String EXTRA_MESSAGE = "msg";
	public static final String EXTRA_PHOTO_DATA = "photo";

	/**
	 * Used both as the request limit and as the end test: a page with fewer rows than this marks
	 * the cache complete.
	 */
	public static final int ZALO_FRIENDLIST_PAGE_SIZE = 50;

	private ProgressBar pgbLoading;
	private ImageButton imgbtnBack;
	private ImageButton imgbtnAll;
	private ImageButton imgbtnOk;
	private TextView lblTitle;
	private TextView lblDesc0;
	private TextView lblDesc1;
	private EndlessListView lv;
	private ZaloManager mZaloManager;

	private int m_invType;
	private int m_invMinCount;
	private int m_invParam;

	private List<ZFriend> zfriends;
	/**
	 * Keys are selected friend ids; the value is always 0 and only the key set matters. The same
	 * map is handed to FriendListArrayAdapter.
	 */
	private HashMap<String, Integer> selectedFriends;
	private String cmd;
	private String message;
	private byte[] photoData;

	/**
	 * 1 after a failed or unparsable fetch, 0 after a good one; written by the HTTP callbacks and
	 * read in onPostExecute.
	 */
	private int isError;

	public static final int INVITE_FRIENDS_FOR_NONE = 0;
	public static final int INVITE_FRIENDS_FOR_HEART = 1;
	public static final int INVITE_FRIENDS_FOR_REBORN = 2;
	public static final int INVITE_FRIENDS_FOR_MOUNT = 3;
	public static final int INVITE_FRIENDS_FOR_PET = 4;

	/**
	 * onCreate only ever sets ZFF_DONTPLAY or ZFF_PLAY; ZFF_ALL is handled by fillFriends but
	 * never chosen here, and the initial 0 matches no branch there.
	 */
	public static final int ZFF_ALL = 3;
	public static final int ZFF_DONTPLAY = 1;
	public static final int ZFF_PLAY = 2;
	private int m_filter = 0;

	/**
	 * Set at the end of onCreate and cleared in onDestroy, so it is null whenever no instance is
	 * alive.
	 */
	public static FriendListActivity instance = null;

	@SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
		// Read before anything else, because onStart and the loader both use it even if later
		// setup throws.
		mZaloManager = ZaloManager.getActive();

		// An exception from the superclass setup is only logged, and the method carries on.
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception ex) {
			Log.e(TAG, "ERROR: " + ex.getMessage());
		}

		Log.i(TAG, "FriendListActivity::onCreate()");
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.zalogame_friend_list);

			Intent intentZFriendList = this.getIntent();
			// Example: scene 0x00050100 gives type 1, minimum count 5 and parameter 0; the low
			// byte is not read.
			int iScene = intentZFriendList.getIntExtra("scene", 0);
			String strTag = intentZFriendList.getStringExtra("tag");
			// A missing tag becomes "null" so that the equals calls below cannot be made on null.
			if (strTag == null) {
				strTag = "null";
			}

			// scene packs invite type, minimum count and parameter into its upper bytes
			m_invType = (iScene >> 8) & 0xff;
			m_invMinCount = (iScene >> 16) & 0xff;
			m_invParam = (iScene >> 24) & 0xff;

			String strTitle = "";
			String strDesc0 = "";
			String strDesc1 = "0/" + m_invMinCount;

			// A type outside 0 to 4 leaves both title and description empty.
			if (m_invType == INVITE_FRIENDS_FOR_NONE) {
				if (strTag.equals("MSG_INVITE")) {
					strTitle = "Mời bạn";
				} else {
					strTitle = "Chia sẻ";
				}
				strDesc0 = "";
			} else if (m_invType == INVITE_FRIENDS_FOR_HEART) {
				strTitle = "Nhận tim";
				strDesc0 = "Mời " + m_invMinCount + " bạn nhận tim";
			} else if (m_invType == INVITE_FRIENDS_FOR_REBORN) {
				strTitle = "Hồi sinh";
				strDesc0 = "Mời " + m_invMinCount + " bạn hồi sinh";
			} else if (m_invType == INVITE_FRIENDS_FOR_MOUNT) {
				strTitle = "Thú cưỡi";
				strDesc0 = "Mời " + m_invMinCount + " bạn nhận thú cưỡi";
			} else if (m_invType == INVITE_FRIENDS_FOR_PET) {
				strTitle = "Thú cưng";
				strDesc0 = "Mời " + m_invMinCount + " bạn nhận thú cưng";
			}

			lblTitle = (TextView) findViewById(R.id.lblTitle);
			lblDesc0 = (TextView) findViewById(R.id.lblDesc0);
			lblDesc1 = (TextView) findViewById(R.id.lblDesc1);

			lblTitle.setText(strTitle);
			lblDesc0.setText(strDesc0);
			lblDesc1.setText(strDesc1);
			// The "selected/min" counter is shown only when more than one friend is required.
			lblDesc1.setVisibility(m_invMinCount > 1 ? TextView.VISIBLE : TextView.INVISIBLE);

			// Invites list friends who have not played; everything else lists friends who have.
			if (strTag.equals("MSG_INVITE")) {
				m_filter = ZFF_DONTPLAY;
			} else {
				m_filter = ZFF_PLAY;
			}

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).build();
			ImageLoader.getInstance().init(config);

			cmd = getIntent().getStringExtra(EXTRA_CMD);
			message = getIntent().getStringExtra(EXTRA_MESSAGE);
            photoData = getIntent().getByteArrayExtra(EXTRA_PHOTO_DATA);

			zfriends = new ArrayList<ZFriend>();
			lv = (EndlessListView) findViewById(R.id.zalogame_lv_friend);
			// Cleared so the list may request pages again; fillFriends sets it once nothing new
			// remains.
			lv.isDone = false;
			pgbLoading = (ProgressBar) findViewById(R.id.zalogame_pgb_loading);
			lv.setLoadingView(R.layout.zalogame_loading_layout);

			selectedFriends = new HashMap<String, Integer>();
			FriendListArrayAdapter adapter = new FriendListArrayAdapter(FriendListActivity.this, zfriends,
					selectedFriends);
			lv.setAdapter(adapter);
			lv.setListener(this);

			// Resetting only the display index makes this instance show the whole cached list
			// again, while already fetched pages and the server offset are kept.
			m_flDisplPos = 0;

			// The page size passed here is not used by loadData.
			loadData(ZALO_FRIENDLIST_PAGE_SIZE);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					// The position indexes zfriends, the list passed to the adapter. Each click
					// toggles the id in the selection, updates the counter and flips the row's
					// checkbox to match.
					String fid = zfriends.get(position).id;
					if (selectedFriends.containsKey(fid)) {
						selectedFriends.remove(fid);
					} else {
						selectedFriends.put(fid, 0);
					}

					lblDesc1.setText(selectedFriends.size() + "/" + m_invMinCount);

					Checkable ck = (Checkable) view.findViewById(R.id.zalogame_checkbox);
					ck.toggle();
				}
			});

			imgbtnBack = (ImageButton) findViewById(R.id.imgbtnBack);
			imgbtnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			imgbtnAll = (ImageButton) findViewById(R.id.imgbtnAll);
			imgbtnAll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Selects every friend currently shown and sends at once; doSend still applies
					// the minimum count.
					selectedFriends.clear();

					for (int i = 0; i < zfriends.size(); i++) {
						String fid = zfriends.get(i).id;
						selectedFriends.put(fid, 0);
					}

					doSend();
				}
			});

			imgbtnOk = (ImageButton) findViewById(R.id.imgbtnOk);
			imgbtnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doSend();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}

		instance = this;

		Log.i(TAG, "~FriendListActivity::onCreate()");
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "FriendListActivity::onStart()");

		super.onStart();

		try {
			Tracker tracker = null;
			// A string tracker id is used when one is set, otherwise the resource id; any failure
			// here is only logged.
			String gaId = mZaloManager.getGAId();
			int gaResId = mZaloManager.getGAResId();
			if (gaId == null) {
				tracker = GoogleAnalytics.getInstance(this).newTracker(gaResId);
			} else {
				tracker = GoogleAnalytics.getInstance(this).newTracker(gaId);
			}
			tracker.setScreenName("FriendList");
			tracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		Log.d(TAG, "~FriendListActivity::onStart()");
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void ShowError(String st) {
		AlertDialog.Builder alert = null;
		// The holo light theme is used on API 11 and up, and the default builder on older devices.
		// Each of these dialogs finishes the activity when its button is pressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			alert = new AlertDialog.Builder(this);
		}
		alert.setTitle(getResources().getString(R.string.zalogame_popup_title));
		alert.setMessage(st);
		alert.setNeutralButton(getResources().getString(R.string.zalogame_btn_agree), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		alert.show();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void ShowNoFriendError() {
		AlertDialog.Builder alert = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			alert = new AlertDialog.Builder(this);
		}
		alert.setTitle(getResources().getString(R.string.zalogame_popup_title));
		alert.setMessage(getResources().getString(R.string.zalogame_err_no_friend));
		alert.setNeutralButton(getResources().getString(R.string.zalogame_btn_agree), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		alert.show();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void ShowLoadFriendError() {
		AlertDialog.Builder alert = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		} else {
			alert = new AlertDialog.Builder(this);
		}
		alert.setTitle(getResources().getString(R.string.zalogame_popup_title));
		alert.setMessage(getResources().getString(R.string.zalogame_err_load_friend));
		alert.setNeutralButton(getResources().getString(R.string.zalogame_btn_agree), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		alert.show();
	}

	/**
	 * Every friend fetched or registered, across all instances, in the order they were added.
	 */
	private static List<ZFriend> m_allFriends = new ArrayList<ZFriend>();
	/**
	 * Only friends added through addPlayingFriend; fetched pages skip any id found here so those
	 * friends are not listed twice.
	 */
	private static List<ZFriend> m_playingFriends = new ArrayList<ZFriend>();
	/**
	 * Set once a page comes back shorter than ZALO_FRIENDLIST_PAGE_SIZE; after that, loadData no
	 * longer fetches.
	 */
	private static boolean m_flIsEnd = false;
	/**
	 * Server offset for the next request, advanced by the raw row count of each page.
	 */
	private static int m_flPos = 0;
	/**
	 * Index in m_allFriends of the first entry not yet pushed into the list view.
	 */
	private static int m_flDisplPos = 0;

	/**
	 * Example: with 120 cached friends and a display index of 50, entries 50 to 119 are filtered
	 * and added, and the index becomes 120. Entries dropped by the filter are also passed over and
	 * never looked at again.
	 */
	private void fillFriends() {
		if (m_flDisplPos < m_allFriends.size()) {
			List<ZFriend> newFriends = new ArrayList<ZFriend>();
			for (int i = m_flDisplPos; i < m_allFriends.size(); i++) {
				ZFriend f = m_allFriends.get(i);
				if (m_filter == ZFF_ALL) {
					newFriends.add(f);
				} else if (m_filter == ZFF_DONTPLAY && !f.isPlayedGame) {
					newFriends.add(f);
				} else if (m_filter == ZFF_PLAY && f.isPlayedGame) {
					newFriends.add(f);
				}
			}
			m_flDisplPos = m_allFriends.size();
			lv.addNewData(newFriends);
		} else {
			lv.isDone = true;
		}

		// With ZFF_PLAY nothing is fetched, so an empty list is final at once; other filters wait
		// until the last page before reporting no friends.
		if ((m_filter == ZFF_PLAY || m_flIsEnd) && lv.getAdapter().getCount() <= 0) {
			ShowNoFriendError();
		}

		// Loading state is cleared on every path so that the list can ask for the next page.
		pgbLoading.setVisibility(ProgressBar.GONE);
		lv.hideLoading();
		lv.isLoading = false;
	}

	@Override
	public void loadData(int num) {
		// Renders straight from the cache when all pages are loaded or when only players are
		// wanted; otherwise it fetches the next page.
		if (m_flIsEnd || m_filter == ZFF_PLAY) {
			fillFriends();
		} else {
			ZaloFriendListLoader fl = new ZaloFriendListLoader();
			fl.execute();
		}
	}

	/**
	 * doInBackground blocks until the HTTP request ends and returns null; results reach the UI
	 * only through the static lists, which onPostExecute renders.
	 */
	private class ZaloFriendListLoader extends AsyncTask<Void, Void, List<ZFriend>> {
		/**
		 * Set from the response callback and polled in doLoadData; volatile makes the write
		 * visible to the polling thread.
		 */
		private volatile int loadDone;

		public void doLoadData() {
			mZaloManager.getAccessToken(new ZaloManager.OnGetAccessTokenListener() {
				@Override
				public void onGetAccessTokenDone(final String accessToken, Time accessTokenTimeExpire) {
					// The URL template takes, in order, the access token, the offset m_flPos, the
					// page size and the user id.
					String req = String.format(mZaloManager.getZaloFriendListURL(), accessToken, String.valueOf(m_flPos), String.valueOf(ZALO_FRIENDLIST_PAGE_SIZE), mZaloManager.getUserId());

					Log.i(TAG, mZaloManager.getZaloFriendListURL());

					AsyncHttpClient client = new AsyncHttpClient();

					client.get(req, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							Log.i(TAG, response);
							try {
								JSONObject obj = new JSONObject(response);
								JSONArray friends = obj.getJSONArray("result");
								int count = friends.length();
								for (int i = 0; i < count; i++) {
									ZFriend f = new ZFriend();
									JSONObject friend = friends.getJSONObject(i);

									f.fname = friend.getString("displayName");
									f.avatar = friend.getString("avatar");
									f.id = friend.getString("userId");
									f.isPlayedGame = friend.getBoolean("usingApp");

									// Compared only against friends added through
									// addPlayingFriend, not against earlier fetched pages.
									boolean alreadyAdded = false;
									for (int j = 0; j < m_playingFriends.size(); j++) {
										if (m_playingFriends.get(j).id.equals(f.id)) {
											alreadyAdded = true;
											break;
										}
									}
									if (!alreadyAdded) {
										m_allFriends.add(f);
									}
								}

								// Example: a full page of 50 leaves more to fetch, while a page of
								// 37 marks the end.
								if (count < ZALO_FRIENDLIST_PAGE_SIZE && !m_flIsEnd) {
									m_flIsEnd = true;
								}

								// Advanced by every row received, including skipped duplicates, so
								// the next offset follows the server's paging.
								m_flPos += count;

								isError = 0;
							} catch (JSONException e) {
								isError = 1;
								Log.e(TAG, e.getMessage());
							} catch (Exception e) {
								isError = 1;
								Log.i(TAG, String.valueOf(e.getMessage()));
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Log.e(TAG, "ERROR. Get friend list FAILED. ");
							Log.e(TAG, "- statusCode: " + statusCode);
							isError = 1;
						}

						@Override
						public void onFinish() {
							Log.i(TAG, "Get friend list DONE");
							// Runs after both success and failure, releasing the wait loop below.
							loadDone = 1;
						}
					});
				}
			});

			// block the background thread until the HTTP request has finished
			while (loadDone == 0) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ie) {
				}
			}
		}

		@Override
		protected List<ZFriend> doInBackground(Void... params) {
			// Reset before each fetch so that the wait loop blocks again.
			loadDone = 0;
			doLoadData();

			return null;
		}

		@Override
		protected void onPostExecute(List<ZFriend> result) {
			super.onPostExecute(result);
			// Skips drawing and dialogs once the activity is closing.
			if (isFinishing())
				return;

			pgbLoading.setVisibility(ProgressBar.GONE);
			// Rows already cached are shown even after an error, and then the error dialog
			// appears.
			fillFriends();
			lv.hideLoading();
			if (isError == 1) {
				ShowLoadFriendError();
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i(TAG, "onCreateOptionsMenu()");

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.zalogame_friend_list_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handleResult = false;
		int id = item.getItemId();

		if (id == R.id.zalogame_mochi_friend_send) {
			doSend();
			handleResult = true;
		} else if (id == android.R.id.home) {
            // The toolbar home action counts as a cancel and reports errCode -1.
            ShareRet ret = new ShareRet();
            ret.errCode = -1;
            WeGame.getInstance().OnShareNotify(ret);
			finish();
			handleResult = true;
		} else {
			handleResult = super.onOptionsItemSelected(item);
		}

		return handleResult;
	}

	@SuppressLint("NewApi")
	public void doSend() {
		// A minimum of 0 still requires one friend. Example: with a minimum of 3 and 2 friends
		// selected, only the toast appears.
		int minCount = m_invMinCount;
		if (minCount < 1) {
			minCount = 1;
		}

		if (selectedFriends.size() < minCount) {
			Toast.makeText(this, "Cần chọn tối thiểu " + minCount + " bạn!", Toast.LENGTH_LONG).show();
			return;
		}

		// Ids come out in HashMap order, which need not match the list order.
		final List<String> to = new ArrayList<String>();
		Iterator<Map.Entry<String, Integer>> it = selectedFriends.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> pairs = it.next();
			to.add(pairs.getKey());
		}

		// Any other cmd value does nothing here: the selection stays and the activity remains
		// open.
		if (cmd.equals(COMMAND_MESSAGE)) {
			mZaloManager.inviteFriends(to, message);

            // Success is reported as soon as the manager call returns.
            ShareRet ret = new ShareRet();
            ret.errCode = 0;
            WeGame.getInstance().OnShareNotify(ret);

			Toast.makeText(this, getResources().getString(R.string.zalogame_invite_ok), Toast.LENGTH_LONG).show();

			finish();
		} else if (cmd.equals(COMMAND_PHOTO)) {
			mZaloManager.sendMessageToFriendsWithPhoto(to, message, photoData);

            ShareRet ret = new ShareRet();
            ret.errCode = 0;
            WeGame.getInstance().OnShareNotify(ret);

			Toast.makeText(this, getResources().getString(R.string.zalogame_share_ok), Toast.LENGTH_LONG).show();

			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		instance = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		// Back reports errCode -1 and closes the activity; other keys return false without calling
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            ShareRet ret = new ShareRet();
            ret.errCode = -1;
            WeGame.getInstance().OnShareNotify(ret);

			finish();
			handled = true;
		}

		return handled;
	}

	/**
	 * Registers a friend known to play. The friend is added to both the playing list and the full
	 * cache, and a friend already in the cache, registered or fetched, is ignored. The entry is
	 * displayed only if it lands after m_flDisplPos or a later instance resets it.
	 */
	public static void addPlayingFriend(String userId, String userName, String avatarUrl) {
		for (int i = 0; i < m_allFriends.size(); i++) {
			if (m_allFriends.get(i).id.equals(userId)) {
				return;
			}
		}

		ZFriend f = new ZFriend();
		f.id = userId;
		f.fname = userName;
		f.avatar = avatarUrl;
		f.isPlayedGame = true;

		m_playingFriends.add(f);
		m_allFriends.add(f);

		Log.i(TAG, "addPlayingFriend " + userId + " " + userName + " " + avatarUrl);
	}

	/**
	 * Swaps in new lists and resets every counter, so the next fetch starts again at offset 0 and
	 * end detection starts over.
	 */
	public static void clearFriendlistCache() {
		m_allFriends = new ArrayList<ZFriend>();
		m_playingFriends = new ArrayList<ZFriend>();
		m_flIsEnd = false;
		m_flPos = 0;
		m_flDisplPos = 0;
	}
}
