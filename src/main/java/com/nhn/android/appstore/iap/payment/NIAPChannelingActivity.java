/*
 * Routes a payment request through a profile lookup first. The three-argument requestPayment calls
 * the profile API asynchronously, and only when the reply yields a member number does the listener
 * call the four-argument requestPayment from NIAPActivity. A client that cannot be built, an API
 * error, and a reply that does not parse all end in makeErrorResult with the payment request code
 * and CHANNELING_AUTH.
 */
package com.nhn.android.appstore.iap.payment;

import com.nhn.android.appstore.iap.code.NIAPRequestType;
import com.nhn.android.appstore.iap.error.NIAPSDKErrorType;
import com.nhn.mgc.sdk.auth.AuthException;
import com.nhn.mgc.sdk.common.api.ApiDefines;
import com.nhn.mgc.sdk.common.api.ApiEventListener;
import com.nhn.mgc.sdk.common.api.ApiHttpClient;
import com.nhn.mgc.sdk.common.api.ApiResult;
import com.nhn.mgc.sdk.common.security.HmacSecurityException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NIAPChannelingActivity extends NIAPActivity {

    @Override
    public void requestPayment(String productCode, int paymentPrice, String developerPayload) {
        requestPaymentWithMemberNo(productCode, paymentPrice, developerPayload);
    }

    /**
     * The listener captures the three payment arguments so they reach the second payment call once
     * the profile arrives. Both exception types give the same CHANNELING_AUTH result, so a caller
     * cannot tell them apart.
     */
    private void requestPaymentWithMemberNo(final String productCode, final int paymentPrice, final String developerPayload) {
        try {
            ApiHttpClient apiHttpClient = ApiHttpClient.create(ApiDefines.GET_PROFILE.getApiDefine(), getProfileApiEventListener(productCode, paymentPrice, developerPayload));
            apiHttpClient.setHttpRequest();
            apiHttpClient.open();

        } catch (AuthException | HmacSecurityException e) {
            makeErrorResult(NIAPRequestType.REQUEST_PAYMENT.getCode(), NIAPSDKErrorType.CHANNELING_AUTH);
        }
    }

    private ApiEventListener getProfileApiEventListener(final String productCode, final int paymentPrice, final String developerPayload) {
        return new ApiEventListener() {
            @Override
            public void onSuccess(ApiResult successResult) {
                try {
                    // Expects a JSON array whose first element has an integer memberNo; for
                    // example, [{"memberNo":12345}] yields 12345. An empty array, a non-array body
                    // or a missing key throws JSONException.
                    String profile = successResult.getResult();
                    JSONArray profileJsonArr = new JSONArray(profile);
                    JSONObject profileJson = profileJsonArr.getJSONObject(0);
                    int memberNo = profileJson.getInt("memberNo");

                    requestPayment(productCode, paymentPrice, developerPayload, memberNo);
                } catch (JSONException e) {
                    makeErrorResult(NIAPRequestType.REQUEST_PAYMENT.getCode(), NIAPSDKErrorType.CHANNELING_AUTH);
                } catch (Exception e) {
                    makeErrorResult(NIAPRequestType.REQUEST_PAYMENT.getCode(), NIAPSDKErrorType.CHANNELING_AUTH);
                }
            }

            @Override
            public void onError(ApiResult errorResult) {
                makeErrorResult(NIAPRequestType.REQUEST_PAYMENT.getCode(), NIAPSDKErrorType.CHANNELING_AUTH);
            }
        };
    }
}
