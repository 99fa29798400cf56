/*
 * Hosts the Naver OAuth login screen and turns its outcome into LoginEventListener callbacks.
 * onCreate reads the consumer key pair from the launching intent, starts the login activity for a
 * result, and takes the listener out of the parcelable bridge. onActivityResult saves the returned
 * token pair in AuthSharedPreferences, then fetches the user's profile; that fetch's success or
 * error becomes the login result. Each branch that reports a result also finishes the activity, so
 * one launch delivers one outcome.
 */
package com.nhn.mgc.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.mgc.sdk.auth.listener.LoginEventListener;
import com.nhn.mgc.sdk.auth.listener.LoginEventListenerBridge;
import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import com.nhn.mgc.sdk.profile.ProfileManager;
import com.nhn.mgc.sdk.profile.listener.GetMyProfileEventListener;

public class AuthActivity extends Activity {

    /**
     * Client name handed to OAuthLogin when the login instance is created.
     */
    private static final String DEFAULT_APP_NAME = "네이버 모바일 게임 채널링 앱";
    private static final int NAVER_LOGIN_REQUEST_CODE = 101;
    private boolean mRequestResult;
    private LoginEventListener mLoginEventListener = null;
    private String mConsumerKey = null;
    private String mConsumerSecret = null;

    /**
     * The profile fetch is the last step of a login and its result is forwarded unchanged, so a
     * login only succeeds once the profile can also be read.
     */
    private GetMyProfileEventListener getMyProfileEventListener = new GetMyProfileEventListener() {

        @Override
        public void onSuccess(Bundle result) {
            mLoginEventListener.onSuccess(result);
            finish();
        }

        @Override
        public void onError(ErrorResult errorResult) {
            mLoginEventListener.onError(errorResult);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mConsumerKey = getIntent().getStringExtra(AuthManager.CONSUMER_KEY);
        mConsumerSecret = getIntent().getStringExtra(AuthManager.CONSUMER_SECRET);
        // The launch result is kept so that onWindowFocusChanged can report a failed login and
        // close this activity when the login screen was not started.
        mRequestResult = OAuthLogin.getNewInstance(mConsumerKey, mConsumerSecret, DEFAULT_APP_NAME).startOauthLoginActivityForResult(this, NAVER_LOGIN_REQUEST_CODE);

        // The listener must be set before any callback here runs; onActivityResult and
        // onWindowFocusChanged only come after onCreate returns.
        LoginEventListenerBridge loginEventListenerBridge = getIntent().getParcelableExtra(AuthManager.LOGIN_EVENT_LISTENER_BRIDGE);
        mLoginEventListener = loginEventListenerBridge.getLoginEventListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the launch call returned false, report a failed login and close as soon as this
        // activity holds focus.
        if (!mRequestResult && hasFocus) {
            mLoginEventListener.onError(AuthErrorType.LOGIN_FAIL.toErrorResult());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored and leave the activity open.
        switch (requestCode) {
            case NAVER_LOGIN_REQUEST_CODE:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The token pair is saved before getProfile, so later signed requests find
                        // it when they read the pair through AuthManager.getOAuthConsumer.
                        if (data != null) {
                            String accessToken = data.getStringExtra("oauth_token");
                            String accessSecret = data.getStringExtra("oauth_token_secret");

                            AuthSharedPreferences.setAccessInfos(getApplicationContext(), accessToken, accessSecret);
                            // No finish here, because the profile listener finishes the activity
                            // once the profile result arrives.
                            getProfile();

                        } else {
                            mLoginEventListener.onError(AuthErrorType.LOGIN_FAIL.toErrorResult());
                            finish();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // A cancel that carries an oauth_error_code counts as a failed login. A
                        // cancel without one is the user backing out and goes to onCancel.
                        if (data != null && data.getStringExtra("oauth_error_code") != null) {
                            mLoginEventListener.onError(AuthErrorType.LOGIN_FAIL.toErrorResult());
                            finish();
                        } else {
                            mLoginEventListener.onCancel();
                            finish();
                        }
                        break;
                    // Any other result code is treated as a failed login.
                    default:
                        mLoginEventListener.onError(AuthErrorType.LOGIN_FAIL.toErrorResult());
                        finish();
                        break;
                }
                break;
        }
    }

    private void getProfile() {
        ProfileManager profileManager = ProfileManager.getInstance();
        profileManager.getMyProfile(getMyProfileEventListener);
    }
}
