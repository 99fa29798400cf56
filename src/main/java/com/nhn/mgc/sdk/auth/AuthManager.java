/*
 * Process-wide entry point for channeling authentication, with all state held in static fields.
 * initialize must run first: it parses and signature-checks the channeling key and keeps an OAuth
 * consumer plus the package context. Until both are set, login, logout and isValidToken report
 * NOT_INITIALIZED, and getOAuthConsumer throws. login passes the consumer key pair and the
 * caller's listener to AuthActivity, logout drops the stored token pair, and isValidToken posts an
 * empty JSON body to the status API and maps the reply to valid, invalid or error.
 */
package com.nhn.mgc.sdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.nhn.mgc.sdk.auth.listener.LoginEventListener;
import com.nhn.mgc.sdk.auth.listener.LoginEventListenerBridge;
import com.nhn.mgc.sdk.auth.listener.LogoutEventListener;
import com.nhn.mgc.sdk.auth.listener.TokenCheckEventListener;
import com.nhn.mgc.sdk.common.api.ApiDefines;
import com.nhn.mgc.sdk.common.api.ApiEventListener;
import com.nhn.mgc.sdk.common.api.ApiHttpClient;
import com.nhn.mgc.sdk.common.api.ApiResult;
import com.nhn.mgc.sdk.common.security.HmacSecurityException;
import com.nhn.mgc.sdk.key.KeySignatureValidator;
import com.nhn.mgc.sdk.key.KeyToken;
import com.nhn.mgc.sdk.key.KeyTokenizer;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.json.JSONObject;

public class AuthManager {

    private static final String TAG = AuthManager.class.getName();

    /**
     * Intent extra keys shared with AuthActivity, which reads them back in onCreate.
     */
    public static final String CONSUMER_KEY = "CONSUMER_KEY";
    public static final String CONSUMER_SECRET = "CONSUMER_SECRET";
    public static final String LOGIN_EVENT_LISTENER_BRIDGE = "LOGIN_EVENT_LISTENER_BRIDGE";


    /**
     * All state is static, so initialize works whether or not getInstance has been called; the
     * instance exists only to reach login, logout and isValidToken.
     */
    private static AuthManager instance;
    private static Context mContext = null;
    private static CommonsHttpOAuthConsumer mOAuthConsumer = null;
    private static KeyToken mKeyToken = null;

    public static AuthManager getInstance() {
        synchronized (AuthManager.class) {
            if (instance == null) {

                instance = new AuthManager();
            }
            return instance;
        }
    }

    /**
     * Failure never returns quietly. An invalid key is logged with its code and message, and every
     * exception is rethrown as RuntimeException. mContext is set only after the consumer is built,
     * so a first initialize that throws leaves isInitialized false.
     */
    public static void initialize(final String channelingKey, final Context pkgContext) {

        try {

            mKeyToken = KeyTokenizer.tokenize(channelingKey);

            // A null token means the key could not be tokenized, and that case is treated the same
            // as a bad signature.
            if ((mKeyToken == null) || !KeySignatureValidator.isValid(mKeyToken)) {

                throw new AuthException(AuthErrorType.INVALID_SIGNATURE);
            }

            mOAuthConsumer = new CommonsHttpOAuthConsumer(mKeyToken.getSecurityValue().getConsumerKey(), mKeyToken.getSecurityValue().getConsumerSecret());
            mContext = pkgContext;

        } catch (final AuthException ae) {

            Log.e(TAG, "네이버 채널링 SDK의 initialize가 실패하였습니다. 코드 : " + ae.getType().getCode() + ", 내용 : " + ae.getType().getDesc());
            throw new RuntimeException("네이버 채널링 SDK의 initialize가 실패하였습니다.", ae);
        } catch (final Exception e) {

            throw new RuntimeException("알 수 없는 오류로 인해 네이버 채널링 SDK의 initialize가 실패하였습니다.", e);
        }
    }

    private static boolean isInitialized() {

        return (mOAuthConsumer != null) && (mContext != null);
    }


    public void isValidToken(final TokenCheckEventListener tokenCheckEventListener) {

        if (!AuthManager.isInitialized()) {

            tokenCheckEventListener.onError(AuthErrorType.NOT_INITIALIZED.toErrorResult());
            return;
        }

        // An AuthException while building the request is reported as an invalid token rather than
        // an error, while an HMAC failure reports its own error type.
        try {
            ApiHttpClient apiHttpClient = ApiHttpClient.create(ApiDefines.CHECK_STATUS.getApiDefine(), getCheckStatusApiEventListener(tokenCheckEventListener));
            apiHttpClient.setBody(new JSONObject().toString());
            apiHttpClient.setHttpRequest();
            apiHttpClient.open();
        } catch (AuthException e) {
            tokenCheckEventListener.onInvalid();
        } catch (HmacSecurityException e) {
            tokenCheckEventListener.onError(e.getType().toErrorResult());
        }
    }

    private ApiEventListener getCheckStatusApiEventListener(final TokenCheckEventListener tokenCheckEventListener) {
        return new ApiEventListener() {
            @Override
            public void onSuccess(ApiResult successResult) {
                if (isAvailableCondition(successResult.getResult())) {
                    tokenCheckEventListener.onValid();
                } else {
                    tokenCheckEventListener.onInvalid();
                }
            }

            @Override
            public void onError(ApiResult errorResult) {
                // A server reply carrying the SIGNING_FAIL code "9202" also means an invalid
                // token; any other server error is passed on as an error.
                if (TextUtils.equals(AuthErrorType.SIGNING_FAIL.getCode(), errorResult.getCode())) {
                    tokenCheckEventListener.onInvalid();
                } else {
                    tokenCheckEventListener.onError(errorResult.toErrorResult());
                }
            }
        };
    }

    /**
     * Returns true only when the body parses as a JSON object whose "authorization" string is
     * exactly "OK". For example, {"authorization":"NO"}, a missing key or an unparseable body all
     * give false.
     */
    private boolean isAvailableCondition(String detailInfo) {
        boolean isAvailable = false;
        try {
            isAvailable = TextUtils.equals(new JSONObject(detailInfo).getString("authorization"), "OK");
        } catch (Exception e) {

        }
        return isAvailable;
    }

    public void login(final LoginEventListener loginEventListener) {

        if (!AuthManager.isInitialized()) {

            loginEventListener.onError(AuthErrorType.NOT_INITIALIZED.toErrorResult());
        } else {


            Intent oAuthIntent = new Intent(mContext, AuthActivity.class);
            oAuthIntent.putExtra(CONSUMER_KEY, mOAuthConsumer.getConsumerKey());
            oAuthIntent.putExtra(CONSUMER_SECRET, mOAuthConsumer.getConsumerSecret());
            oAuthIntent.putExtra(LOGIN_EVENT_LISTENER_BRIDGE, new LoginEventListenerBridge(loginEventListener));
            // mContext need not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
            // start an activity from a non-activity context.
            oAuthIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(oAuthIntent);
        }
    }

    public void logout(final LogoutEventListener logoutEventListener) {

        if (!isInitialized()) {

            logoutEventListener.onError(AuthErrorType.NOT_INITIALIZED.toErrorResult());
        } else {
            // Logout only clears the locally stored token pair; no request is sent.
            AuthSharedPreferences.clearAccessInfos(mContext);
            logoutEventListener.onSuccess();
        }
    }

    public static OAuthConsumer getOAuthConsumer() throws AuthException {
        if (!AuthManager.isInitialized()) {
            throw new AuthException(AuthErrorType.NOT_INITIALIZED);
        }
        // The token pair is reloaded on every call, so a login or logout since the last call is
        // picked up. If either value is missing, the getter throws EMPTY_ACCESS_TOKEN before
        // setTokenWithSecret runs, and the shared consumer keeps its previous tokens.
        mOAuthConsumer.setTokenWithSecret(AuthSharedPreferences.getAccessToken(mContext), AuthSharedPreferences.getAccessSecret(mContext));
        return mOAuthConsumer;
    }

    /**
     * Null before initialize has parsed a key.
     */
    public static KeyToken getKeyToken() {
        return mKeyToken;
    }

}
