/*
 * Checks the store bridge reached through tstoreBridgeBase.instance. The first purchase on a fresh
 * instance returns false with error 2 while it attaches the store. Later purchases reach IapPlugin
 * and are answered as TstoreEvent. After exit, purchases fail with error 4.
 * IapPlugin.setPaysRequests decides whether an answer is a receipt or UNPAID, and tearDown turns
 * it off again.
 */
package kr.co.fenvorix.inapp.tstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.skplanet.dodo.IapPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class tstoreBridgeTest {

	private static final String LISTENER = "TstoreEventListener.";

	@Before
	public void setUp() throws Exception {
		Game.start();
		// Reflection clears the private static _instance field, so the first PurchaseTIAP in each
		// test meets an unattached store.
		Game.set(tstoreBridgeBase.class, null, "_instance", null);
	}

	@After
	public void tearDown() {
		IapPlugin.setPaysRequests(false);
	}

	@Test
	public void theFirstPurchaseAttachesTheStoreAndTheNextIsAnsweredUnpaid() throws Exception {
		assertFalse(tstoreBridgeBase.instance().PurchaseTIAP("aid01", "pid01", "Gem", "tid-1"));
		assertEquals(LISTENER + "TstoreEventForError: {\"ErrorCode\":\"2\",\"ErrorMsg\":\"mPlugin or parameter is null.\"}", Game.last());

		tstoreBridge bridge = tstoreBridgeBase.instance();
		assertTrue(bridge.PurchaseTIAP("aid01", "pid01", "Gem", "tid-1"));
		String answer = Game.last();
		assertTrue(answer, answer.startsWith(LISTENER + "TstoreEvent: "));
		JSONObject error = new JSONObject(answer.substring(answer.indexOf('{')));
		// REQ_ID is only checked to be non-empty.
		assertTrue(error.getString("REQ_ID").length() > 0);
		assertEquals("UNPAID", error.getString("ERROR_CODE"));
		// The same instance is handed out each time once it exists.
		assertSame(bridge, tstoreBridgeBase.instance());
	}

	@Test
	public void aPaidRequestCarriesTheParametersThatTheBridgeBuilt() throws Exception {
		IapPlugin.setPaysRequests(true);
		// This first call only attaches the store; its answer is ignored.
		tstoreBridgeBase.instance().PurchaseTIAP(" aid01 ", " pid01 ", null, "");
		assertTrue(tstoreBridgeBase.instance().PurchaseTIAP(" aid01 ", " pid01 ", null, ""));
		String receipt = Game.last();
		JSONObject sent = new JSONObject(receipt.substring(receipt.indexOf('{')));
		// The bridge trims and upper-cases the app id, so " aid01 " becomes AID01. The product id
		// is only trimmed, a null name and an empty tid are sent as empty strings, and bpinfo is
		// empty.
		assertEquals("AID01", sent.getString("appid"));
		assertEquals("pid01", sent.getString("product_id"));
		assertEquals("", sent.getString("product_name"));
		assertEquals("", sent.getString("tid"));
		assertEquals("", sent.getString("bpinfo"));
	}

	@Test
	public void afterExitTheStoreTakesNoRequest() {
		tstoreBridge bridge = tstoreBridgeBase.instance();
		bridge.PurchaseTIAP("aid01", "pid01", "Gem", "tid-1");
		bridge.exit();
		assertFalse(bridge.PurchaseTIAP("aid01", "pid01", "Gem", "tid-1"));
		// The same bridge object refuses the request once exit has run.
		assertEquals(LISTENER + "TstoreEventForError: {\"ErrorCode\":\"4\",\"ErrorMsg\":\"Req is null\"}", Game.last());
	}
}
