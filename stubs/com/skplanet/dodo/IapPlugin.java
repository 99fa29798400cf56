/*
 * Stand-in for the T store in-app purchase SDK, a billing service that no registry serves. It
 * answers unpaid: every payment request ends in onError with the request's id. Only a test's own
 * call to setPaysRequests makes it pay, with a receipt that names what the request's parameters
 * name: the app, the product and the tid among them.
 * After exit() it takes no more requests.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class IapPlugin {

	public interface RequestCallback {
		void onResponse(IapResponse data);

		void onError(String reqid, String errcode, String errmsg);
	}

	private static boolean paysRequests = false;
	private static int lastRequestId = 0;

	private boolean exited = false;

	public static void setPaysRequests(boolean pays) {
		paysRequests = pays;
	}

	public static IapPlugin getPlugin(Context context) {
		return new IapPlugin();
	}

	/** Returns null once the plug-in has exited. */
	public Bundle sendPaymentRequest(String params, RequestCallback callback) {
		if (exited) {
			return null;
		}
		String reqId = "REQ" + (++lastRequestId);
		Bundle req = new Bundle();
		req.putString("req.id", reqId);
		if (!paysRequests) {
			callback.onError(reqId, "UNPAID", "The payment was not made.");
			return req;
		}
		try {
			JSONObject receipt = new JSONObject().put("req_id", reqId);
			for (String param : params.split("&")) {
				String[] pair = param.split("=", 2);
				receipt.put(pair[0], pair.length > 1 ? pair[1] : "");
			}
			callback.onResponse(new IapResponse(receipt.toString()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return req;
	}

	public void exit() {
		exited = true;
	}
}
