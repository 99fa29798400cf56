/*
 * Stand-in for the NHN app store in-app purchase SDK, a billing service that no registry serves:
 * the activity that places payments and answers through its callbacks. It answers unpaid: a
 * payment ends in onPaymentCanceled, and one with no product code in onError. Only a test's own
 * call to setCompletesPayments makes it complete payments, with onReceivedPaymentSeq and then
 * onPaymentCompleted.
 */
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;

import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.error.NIAPSDKErrorType;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.nhn.android.appstore.iap.result.NIAPResult.ResultType;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NIAPActivity extends Activity {

	private static boolean completesPayments = false;
	private static int lastPaymentSeq = 0;

	public static void setCompletesPayments(boolean completes) {
		completesPayments = completes;
	}

	/** The stand-in keeps no store account, so the app code and key are not checked. */
	public void initialize(String appCode, String iapKey) {
	}

	public void requestPayment(String productCode, int paymentPrice, String developerPayload) {
		pay(productCode, paymentPrice, developerPayload, null);
	}

	public void requestPayment(String productCode, int paymentPrice, String developerPayload, int memberNo) {
		pay(productCode, paymentPrice, developerPayload, memberNo);
	}

	private void pay(String productCode, int paymentPrice, String developerPayload, Integer memberNo) {
		NIAPRequestType request = NIAPRequestType.REQUEST_PAYMENT;
		if (productCode == null || productCode.isEmpty()) {
			makeErrorResult(request.getCode(), NIAPSDKErrorType.INVALID_PRODUCT);
			return;
		}
		if (!completesPayments) {
			onPaymentCanceled(new NIAPResult(request, ResultType.CANCELED, null, null));
			return;
		}
		String paymentSeq = String.valueOf(++lastPaymentSeq);
		onReceivedPaymentSeq(new NIAPResult(request, ResultType.SUCCESS, paymentSeq, null));
		try {
			JSONObject extra = new JSONObject().put("productCode", productCode).put("price", paymentPrice)
					.put("developerPayload", developerPayload).put("memberNo", memberNo);
			onPaymentCompleted(new NIAPResult(request, ResultType.SUCCESS, paymentSeq, extra.toString()));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	protected void makeErrorResult(int requestCode, NIAPSDKErrorType errorType) {
		onError(new NIAPResult(NIAPRequestType.fromCode(requestCode), ResultType.FAIL, errorType.getCode(), null));
	}

	public abstract void onError(NIAPResult result);

	public abstract void onPaymentCanceled(NIAPResult result);

	public abstract void onPaymentCompleted(NIAPResult result);

	public abstract void onReceivedPaymentSeq(NIAPResult result);

	public abstract void onReceivedProductInfos(NIAPResult result);

	public abstract void onReceivedReceipt(NIAPResult result);
}
