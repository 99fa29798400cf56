/*
 * Checks the purchase path from Unity into NhnProxyActivity. NhnPurchaseProduct starts the proxy,
 * and each result is reported to Unity as a NHNEventListener message. The message holds
 * ResultCode, RequestCode 100 and, when present, SignedData and ExtraValue.
 * NIAPActivity.setCompletesPayments decides whether a payment completes, and tearDown turns it
 * off.
 */
package kr.co.fenvorix.nhniap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.result.NIAPResult.ResultType;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class NhnPluginTest {

	private static final String LISTENER = "NHNEventListener.";

	private Activity unity;

	@Before
	public void setUp() {
		unity = Game.start();
	}

	@After
	public void tearDown() {
		NIAPActivity.setCompletesPayments(false);
	}

	@Test
	public void anUnpaidPurchaseIsCanceledEvenWithAMissingAppCode() {
		NhnProxyActivity proxy = purchase(null, "gem_100");
		// A null app code does not stop the request; the canceled result has no SignedData, so the
		// key is left out.
		assertEquals(LISTENER + "NhnEventPaymentCanceled: {\"ResultCode\":1,\"RequestCode\":100}", Game.last());
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void aCompletedPaymentReportsItsSeqThenTheRequestAsExtraValue() {
		NIAPActivity.setCompletesPayments(true);
		NhnProxyActivity proxy = purchase("APP", "gem_100");
		// The seq report is the first message sent, before the completion message that Game.last
		// returns.
		String seq = UnityPlayer.messages.get(0);
		assertTrue(seq, seq.startsWith(LISTENER + "NhnEventPaymentSeq: {\"ResultCode\":0,\"RequestCode\":100,\"SignedData\":\""));
		String completed = Game.last();
		assertTrue(completed, completed.startsWith(LISTENER + "NhnEventPaymentCompleted: {\"ResultCode\":0,"));
		// ExtraValue repeats the request: product code, price 1100 and the developer payload given
		// to NhnPurchaseProduct.
		assertTrue(completed, completed.endsWith(",\"ExtraValue\":{\"productCode\":\"gem_100\",\"price\":1100,\"developerPayload\":\"payload-1\"}}"));
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void aRequestWithoutProductCodeEndsInAnError() {
		NhnProxyActivity proxy = purchase("APP", null);
		// With no product code the result is ResultCode 2 with SignedData 1002, and the proxy
		// still finishes.
		assertEquals(LISTENER + "NhnEventOnError: {\"ResultCode\":2,\"RequestCode\":100,\"SignedData\":\"1002\"}", Game.last());
		assertTrue(proxy.isFinishing());
	}

	@Test
	public void receiptsAndProductInfosKeepTheProxyOpenAndLeaveOutWhatIsMissing() {
		NhnProxyActivity proxy = purchase("APP", "gem_100");
		// Receipt and product-info results keep the proxy open. A null field leaves its key out of
		// the JSON: no ExtraValue below, then no SignedData either.
		proxy.onReceivedReceipt(new NIAPResult(NIAPRequestType.REQUEST_PAYMENT, ResultType.SUCCESS, "signed", "{\"seq\":7}"));
		assertEquals(LISTENER + "NhnEventReceivedReceipt: {\"ResultCode\":0,\"RequestCode\":100,\"SignedData\":\"signed\",\"ExtraValue\":{\"seq\":7}}", Game.last());
		proxy.onReceivedReceipt(new NIAPResult(NIAPRequestType.REQUEST_PAYMENT, ResultType.SUCCESS, "signed", null));
		assertEquals(LISTENER + "NhnEventReceivedReceipt: {\"ResultCode\":0,\"RequestCode\":100,\"SignedData\":\"signed\"}", Game.last());
		proxy.onReceivedProductInfos(new NIAPResult(NIAPRequestType.REQUEST_PAYMENT, ResultType.SUCCESS, null, null));
		assertEquals(LISTENER + "NhnEventReceivedProductInfos: {\"ResultCode\":0,\"RequestCode\":100}", Game.last());

		// A proxy built without an intent and never set up takes a receipt without finishing.
		NhnProxyActivity open = Robolectric.buildActivity(NhnProxyActivity.class).get();
		open.onReceivedReceipt(new NIAPResult(NIAPRequestType.REQUEST_PAYMENT, ResultType.SUCCESS, "signed", null));
		assertFalse(open.isFinishing());
	}

	/** Unity's call, then Android starting the proxy that it asked for. */
	private NhnProxyActivity purchase(String appCode, String productCode) {
		// 1100 and payload-1 come back in ExtraValue when the payment completes.
		assertTrue(NhnPluginBase.instance().NhnPurchaseProduct(appCode, "IAPKEY", productCode, 1100, "payload-1"));
		// The proxy is built from the intent that the Unity activity started, so it sees the
		// request's extras.
		return Robolectric.buildActivity(NhnProxyActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
	}
}
