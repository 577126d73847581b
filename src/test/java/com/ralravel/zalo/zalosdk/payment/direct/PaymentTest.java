/*
 * Exercises the card payment flow end to end. `pay()` stores a pending Transaction through
 * TransactionDataSource and shows a PaymentRetryDialog. Pressing its retry polls
 * `/v2/mobile/status` on the test server. The tests then check what reaches the listener, what the
 * processing dialog says and whether the stored row survives. The `game` field must be set, by
 * `pay()` or by the test itself, before `stored()` is called, because `stored()` opens the data
 * source on that activity.
 */
package com.ralravel.zalo.zalosdk.payment.direct;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.ralravel.zalo.zalosdk.common.Transaction;
import com.ralravel.zalo.zalosdk.common.TransactionDataSource;
import com.ralravel.zalo.zalosdk.oauth.ZaloOAuth;
import com.ralravel.zalo.zalosdk.resource.R;
import com.tencent.pao.BreezeGame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.AppTest;

public class PaymentTest extends AppTest {
	private BreezeGame game;
	/**
	 * Callbacks from the listener in arrival order: a ZaloPaymentWraper for each completion and
	 * "cancel" for each cancel. Empty means neither has fired yet.
	 */
	private final List<Object> results = new ArrayList<Object>();
	private final ZaloPaymentListener listener = new ZaloPaymentListener() {
		public void onComplete(ZaloPaymentWraper paymentWraper) {
			results.add(paymentWraper);
		}

		public void onCancel() {
			results.add("cancel");
		}

		public void onSMSCallBack(String appTranxID) {
		}
	};

	/**
	 * Returns the first dialog of the given type that is still showing, or null. The `isShowing`
	 * check skips dialogs that were shown earlier and have since closed, so the result can serve
	 * both as a wait condition and as a view lookup.
	 */
	private static <T extends Dialog> T shown(Class<T> type) {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (type.isInstance(d) && d.isShowing())
				return type.cast(d);
		return null;
	}

	/**
	 * Opens and closes a new data source on each call, so every check reads what is stored at that
	 * moment; returns null once the row has been deleted.
	 */
	private Transaction stored(String appTranxID) {
		TransactionDataSource ds = new TransactionDataSource(game);
		ds.open();
		Transaction t = ds.getTransaction(appTranxID);
		ds.close();
		return t;
	}

	/** A pay attempt by the logged-in player, with this test's listener. */
	private Transaction pay(String appTranxID) throws Exception {
		game = loggedInGame();
		ZaloPaymentInfo info = new ZaloPaymentInfo();
		info.appTranxID = appTranxID;
		info.appUser = ZaloOAuth.Instance.getZaloId() + "";
		info.amount = 100;
		// CARD is ordinal 2 in PaymentMethodType, so the stored `from` becomes "<player id>,2".
		ZaloPaymentService.Instance.pay(game, ZaloPaymentService.PaymentMethodType.CARD, info, listener);
		// Idles the main looper until the retry dialog is showing; by then the row has been
		// written and can be read back.
		waitFor(() -> shown(PaymentRetryDialog.class) != null);
		return stored(appTranxID);
	}

	private void retry() {
		// Needs a retry dialog to be showing; `shown()` would otherwise return null.
		shown(PaymentRetryDialog.class).findViewById(R.id.zalosdk_retry_ctl).performClick();
	}

	private static String processing() {
		PaymentProcessingDialog d = shown(PaymentProcessingDialog.class);
		// Returns "" when no processing dialog is showing, so `waitFor` conditions can compare the
		// text without a null check.
		return d == null ? "" : ((TextView) d.findViewById(R.id.zalosdk_processing_message)).getText().toString();
	}

	@Test
	public void payButtonAnswersUnpaidAndShowsTheTransaction() throws Exception {
		game = loggedInGame();
		press(game, "Nạp kim cương");
		assertTrue(screen(game).endsWith(": chưa thanh toán"));
		// Takes the id between the "Thanh toán " prefix and the first colon. For example, "Thanh
		// toán abc: chưa thanh toán" gives "abc".
		String appTranxID = screen(game).substring("Thanh toán ".length(), screen(game).indexOf(':'));
		waitFor(() -> shown(PaymentRetryDialog.class) != null);
		TextView text = (TextView) shown(PaymentRetryDialog.class).findViewById(R.id.zalosdk_transaction_ctl);
		assertTrue(text.getText().toString().contains(appTranxID));
		Transaction t = stored(appTranxID);
		// The pay button records method ordinal 0, and a new pending row has status 0.
		assertEquals(ZaloOAuth.Instance.getZaloId() + ",0", t.from);
		assertEquals(0, t.status);
	}

	@Test
	public void retryNotFinishedKeepsTheTransaction() throws Exception {
		final Transaction t = pay("tx-wait");
		retry();
		assertEquals("Đang xử lý", processing());
		// The server has no status for this transaction, so the retry keeps polling until it gives
		// up with this message.
		waitFor(() -> processing().equals("Giao dịch chưa hoàn tất"));
		assertTrue(server.received("/v2/mobile/status").size() >= 5);
		// The first poll carries the stored zacTranxID and `from` values unchanged.
		Map<String, String> poll = server.received("/v2/mobile/status").get(0);
		assertEquals(t.zacTranxID, poll.get("zacTranxID"));
		assertEquals(t.from, poll.get("from"));
		assertNotNull(stored("tx-wait"));
		assertTrue(results.isEmpty());
	}

	@Test
	public void retryPaidCompletesAndDeletes() throws Exception {
		Transaction t = pay("tx-paid");
		// Status 1 with amount 100 is what the retry treats as paid.
		server.setPaymentStatus(t.zacTranxID, 1, 100);
		retry();
		waitFor(() -> !results.isEmpty());
		ZaloPaymentWraper done = (ZaloPaymentWraper) results.get(0);
		assertEquals(ZaloPaymentResultCode.ZAC_RESULTCODE_SUCCESS, done.code);
		assertEquals(100, done.amount);
		// The channel comes back from the status reply and must equal CARD's ordinal.
		assertEquals(ZaloPaymentService.PaymentMethodType.CARD.ordinal(), done.channel);
		assertEquals("tx-paid", done.appTranxID);
		assertEquals("Giao dịch thành công", processing());
		assertNull(stored("tx-paid"));
	}

	@Test
	public void retryFailedReportsAndDeletes() throws Exception {
		Transaction t = pay("tx-fail");
		// Status 2 is what the retry reports as a failure; the row is deleted in this case too.
		server.setPaymentStatus(t.zacTranxID, 2, 0);
		retry();
		waitFor(() -> !results.isEmpty());
		assertEquals(ZaloPaymentResultCode.ZAC_RESULTCODE_FAIL, ((ZaloPaymentWraper) results.get(0)).code);
		assertNull(stored("tx-fail"));
	}

	@Test
	public void retryOfMissingTransactionAndClose() throws Exception {
		pay("tx-gone");
		TransactionDataSource ds = new TransactionDataSource(game);
		ds.open();
		// Deletes the row behind the open dialog, so the retry finds no transaction to check.
		ds.deleteTransaction("tx-gone");
		ds.close();
		// Captured before the retry, so the close button is clicked on this same dialog.
		PaymentRetryDialog dialog = shown(PaymentRetryDialog.class);
		retry();
		assertEquals("Dữ liệu bị lỗi, vui lòng thử lại sau", ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.zalosdk_close_ctl).performClick();
		assertFalse(dialog.isShowing());
		// Closing the dialog reaches `onCancel` and nothing else, so "cancel" is the first and
		// only result.
		assertEquals("cancel", results.get(0));
	}
}
