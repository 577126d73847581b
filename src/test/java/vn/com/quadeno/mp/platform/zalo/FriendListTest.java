/*
 * Tests the friend picker opened by the game's share calls. For invites it lists friends who do
 * not play, fetched from `/v2/me/friends` in pages of 50 as the list scrolls, and sends an app
 * request to the friends picked. Photo sharing sends to every playing friend. The scene passed in
 * sets the title and the minimum number of picks. A failed page is fetched again when the picker
 * is reopened, and a malformed page shows the load error. `open()` builds the picker from the
 * intent the game started last, so each open must follow the press that starts it.
 */
package vn.com.quadeno.mp.platform.zalo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.TextView;

import com.tencent.pao.BreezeGame;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import testing.AppTest;
import vn.com.quadeno.mp.platform.wegame.api.ShareContext;
import vn.com.quadeno.mp.platform.wegame.api.WGPlatform;
import vn.com.quadeno.zalogame.R;

public class FriendListTest extends AppTest {
	private BreezeGame game;

	/** 60 friends f0..f59; every tenth one plays the game. */
	private void friends() throws Exception {
		// Friends 0, 10, …, 50 play, which is six of the 60. The first page holds f0–f49 with five
		// players, leaving 45 rows. The second page, f50–f59, adds nine more, for 54.
		for (int i = 0; i < 60; i++)
			server.addFriend("f" + i, "Bạn " + i, i % 10 == 0);
	}

	private FriendListActivity open() {
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(FriendListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FriendListActivity.class, intent).setup().get();
	}

	private static EndlessListView list(FriendListActivity screen) {
		return (EndlessListView) screen.findViewById(R.id.zalogame_lv_friend);
	}

	private static int shown(FriendListActivity screen) {
		// Footer rows are subtracted so that only friend rows are counted.
		return list(screen).getAdapter().getCount() - list(screen).getFooterViewsCount();
	}

	private static void scrollToEnd(FriendListActivity screen) {
		EndlessListView lv = list(screen);
		// Reports the whole list as visible from row 0, which puts the last row on screen and asks
		// for the next page.
		lv.onScroll(lv, 0, lv.getCount(), lv.getCount());
	}

	private static String text(FriendListActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Each map holds the parameters of one friends request, in the order they were sent.
	 */
	private List<Map<String, String>> pages() {
		return server.received("/v2/me/friends");
	}

	@Test
	public void inviteListsNonPlayersPageByPageAndSendsToThePicked() throws Exception {
		friends();
		game = loggedInGame();
		press(game, "Mời bạn");
		final FriendListActivity screen = open();
		assertEquals("Mời bạn", text(screen, R.id.lblTitle));
		waitFor(() -> shown(screen) == 45);
		assertEquals("0", pages().get(0).get("offset"));
		// Pages start at offset 0, ask for 50 friends, and are requested for the logged-in user's
		// id.
		assertEquals("50", pages().get(0).get("count"));
		assertEquals(ZaloManager.getActive().getUserId(), pages().get(0).get("uid"));

		scrollToEnd(screen);
		waitFor(() -> shown(screen) == 54);
		assertEquals("50", pages().get(1).get("offset"));
		scrollToEnd(screen);
		// Scrolling again after the short second page sends no further request.
		assertEquals(2, pages().size());

		screen.findViewById(R.id.imgbtnOk).performClick();
		// With nothing picked, OK shows the minimum toast and sends no request.
		assertEquals("Cần chọn tối thiểu 1 bạn!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("/v2/apprequests").isEmpty());

		EndlessListView lv = list(screen);
		// Rows 0 and 1 are f1 and f2, because f0 plays and is left out of the invite list.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		screen.findViewById(R.id.imgbtnOk).performClick();
		waitFor(() -> server.received("/v2/apprequests").size() == 1);
		Map<String, String> invite = server.received("/v2/apprequests").get(0);
		// The recipients are compared as a set, because their order is not fixed.
		assertEquals(new HashSet<String>(Arrays.asList("f1", "f2")), new HashSet<String>(Arrays.asList(invite.get("to").split(","))));
		assertEquals(String.valueOf(ShareContext.MSG_INVITE.getType()), invite.get("share_context"));
		assertEquals("Chia sẻ: errCode 0", screen(game));
		assertTrue(screen.isFinishing());

		press(game, "Mời bạn");
		FriendListActivity again = open();
		// Leaving with the back key reports errCode -1 and closes the picker.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Chia sẻ: errCode -1", screen(game));
		assertTrue(again.isFinishing());
	}

	@Test
	public void photoGoesToEveryPlayingFriend() throws Exception {
		game = loggedInGame();
		// Playing friends are added directly, so the photo picker fetches no friend pages, as the
		// check of `pages()` below confirms.
		WGPlatform.addPlayingFriend("p1", "Bình", "");
		WGPlatform.addPlayingFriend("p2", "Chi", "");
		press(game, "Chia sẻ ảnh");
		final FriendListActivity screen = open();
		waitFor(() -> shown(screen) == 2);
		byte[] photo = screen.getIntent().getByteArrayExtra(FriendListActivity.EXTRA_PHOTO_DATA);
		// The all button sends the photo to every listed friend; the server receives the intent's
		// bytes in Base64.
		screen.findViewById(R.id.imgbtnAll).performClick();
		waitFor(() -> server.received("/v2/me/message").size() == 1);
		Map<String, String> message = server.received("/v2/me/message").get(0);
		assertEquals(new HashSet<String>(Arrays.asList("p1", "p2")), new HashSet<String>(Arrays.asList(message.get("to").split(","))));
		assertArrayEquals(photo, Base64.decode(message.get("photo"), Base64.DEFAULT));
		assertTrue(pages().isEmpty());

		// With the cache cleared there are no playing friends, so the picker shows the no-friend
		// alert.
		WGPlatform.clearFriendlistCache();
		press(game, "Chia sẻ ảnh");
		final FriendListActivity empty = open();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(empty.getString(R.string.zalogame_err_no_friend), alertText());
	}

	@Test
	public void sceneCarriesInviteTypeAndMinimum() throws Exception {
		friends();
		game = loggedInGame();
		// With this scene the picker takes its title from the call, and asks for at least 3 picks.
		WGPlatform.WGSendToWeixin(0x030100, "Nhận tim", "Tặng tim", "", "MSG_INVITE", null, 0);
		final FriendListActivity screen = open();
		assertEquals("Nhận tim", text(screen, R.id.lblTitle));
		assertEquals("Mời 3 bạn nhận tim", text(screen, R.id.lblDesc0));
		assertEquals("0/3", text(screen, R.id.lblDesc1));
		waitFor(() -> shown(screen) == 45);
		EndlessListView lv = list(screen);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// Each pick moves the counter toward the minimum; one pick of three is not enough to send.
		assertEquals("1/3", text(screen, R.id.lblDesc1));
		screen.findViewById(R.id.imgbtnOk).performClick();
		assertEquals("Cần chọn tối thiểu 3 bạn!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedPageIsAskedForAgain() throws Exception {
		friends();
		game = loggedInGame();
		press(game, "Mời bạn");
		final FriendListActivity screen = open();
		waitFor(() -> shown(screen) == 45);
		// With the server down, the second page fails; the list marks itself done and shows the
		// load error.
		server.down = true;
		scrollToEnd(screen);
		waitFor(() -> list(screen).isDone);
		assertEquals(screen.getString(R.string.zalogame_err_load_friend), alertText());
		server.down = false;

		press(game, "Mời bạn");
		final FriendListActivity again = open();
		waitFor(() -> shown(again) == 54);
		// Reopening keeps the 45 loaded rows and asks again from offset 50, reaching 54.
		assertEquals("50", pages().get(pages().size() - 1).get("offset"));
	}

	@Test
	public void unreadablePageShowsTheLoadError() throws Exception {
		// A friend entry carrying only a userId cannot be read, so the first page fails to load.
		server.friends.add(new JSONObject().put("userId", "f0"));
		game = loggedInGame();
		press(game, "Mời bạn");
		final FriendListActivity screen = open();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(screen.getString(R.string.zalogame_err_load_friend), alertText());
	}

	@Test
	public void pfIsBuiltForTheType() {
		launch();
		// The pf string is built from the type name passed in.
		assertEquals("zalo-1-android", WGPlatform.WGGetPf("zalo"));
	}
}
