/*
 * Wraps the profile web calls (get own profile, get profiles by member number, register, modify)
 * behind a lazily created singleton. Each request method builds an ApiHttpClient from an
 * ApiDefines entry plus an adapter ApiEventListener, sets any params or body, then calls
 * setHttpRequest and open in that order. AuthException and HmacSecurityException thrown while
 * building the request go to the caller's onError instead of propagating. The adapters turn an
 * ApiResult into a Bundle through ResultBundle, or into an ErrorResult. Getting one's own profile
 * chains into registration when the server returns an empty list, so the caller gets one outcome
 * either way.
 */
package com.nhn.mgc.sdk.profile;

import android.os.Bundle;
import android.util.Log;

import com.nhn.mgc.sdk.auth.AuthException;
import com.nhn.mgc.sdk.auth.AuthManager;
import com.nhn.mgc.sdk.common.api.ApiDefines;
import com.nhn.mgc.sdk.common.api.ApiErrorType;
import com.nhn.mgc.sdk.common.api.ApiEventListener;
import com.nhn.mgc.sdk.common.api.ApiHttpClient;
import com.nhn.mgc.sdk.common.api.ApiResult;
import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import com.nhn.mgc.sdk.common.reuslt.ResultBundle;
import com.nhn.mgc.sdk.common.security.HmacSecurityException;
import com.nhn.mgc.sdk.profile.listener.GetMyProfileEventListener;
import com.nhn.mgc.sdk.profile.listener.GetProfileListEventListener;
import com.nhn.mgc.sdk.profile.listener.ModifyProfileEventListener;
import com.nhn.mgc.sdk.profile.listener.RegisterProfileEventListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @file
 * @brief 프로파일을 관리하기 위한 class 입니다.
 */
public class ProfileManager {
    private static final String TAG = ProfileManager.class.getName();

    /**
     * Query key that getMemberNoListParams repeats once per requested member number.
     */
    public static final String PROFILE_KEY_MEMBER_NUMBER = "memberNo";

    public static final String PROFILE_KEY_NICKNAME = "nickname";

    /**
     * Set only inside getInstance and kept for the life of the process.
     */
    private static ProfileManager instance;

    public static ProfileManager getInstance() {
        // The null check and the assignment run under a lock on the AuthManager class object, so
        // concurrent first calls that all go through here share one instance.
        synchronized (AuthManager.class) {
            if (instance == null)
                instance = new ProfileManager();

            return instance;
        }
    }

    /**
     * 사용자의 프로파일 정보를 가져옵니다.</br>
     * 프로파일이 아직 없으면 새로 등록한 뒤 그 결과를 전달합니다.
     *
     * @param getMyProfileEventListener
     *            사용자의 프로파일 정보를 성공적으로 HttpClient로 부터 가져왔을 경우 수신 받을 listener.
     */
    public void getMyProfile(GetMyProfileEventListener getMyProfileEventListener) {
        // No GET params are set here, unlike getProfile, so GET_PROFILE is called without member
        // numbers and the adapter takes the first array element as the caller's own profile.
        try {
            ApiHttpClient client = ApiHttpClient.create(ApiDefines.GET_PROFILE.getApiDefine(),
                    getMyProfileApiEventListener(getMyProfileEventListener));
            client.setHttpRequest();
            client.open();
        } catch (AuthException e) {
            // Failures while building the request reach the listener synchronously on the calling
            // thread, not from the HTTP callback.
            getMyProfileEventListener.onError(e.getType().toErrorResult());
        } catch (HmacSecurityException e) {
            getMyProfileEventListener.onError(e.getType().toErrorResult());
        }
    }

    /**
     * Same endpoint as getMyProfile but with one memberNo param per entry; the raw result string
     * is passed to the listener without being parsed.
     */
    private void getProfile(GetProfileListEventListener getProfileListEventListener, List<String> memberNoList) {
        try {
            ApiHttpClient client = ApiHttpClient.create(ApiDefines.GET_PROFILE.getApiDefine(),
                    getProfileListApiEventListener(getProfileListEventListener));
            client.setGetParams(getMemberNoListParams(memberNoList));
            client.setHttpRequest();
            client.open();
        } catch (AuthException e) {
            getProfileListEventListener.onError(e.getType().toErrorResult());
        } catch (HmacSecurityException e) {
            getProfileListEventListener.onError(e.getType().toErrorResult());
        }
    }

    /**
     * Example: ["10", "20"] gives memberNo=10 and memberNo=20 in list order; an empty list gives
     * no params; a null list throws NullPointerException in the for-each, which the caller's catch
     * blocks do not handle.
     */
    private List<NameValuePair> getMemberNoListParams(List<String> memberNoList) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String memberNo : memberNoList)
            params.add(new BasicNameValuePair(PROFILE_KEY_MEMBER_NUMBER, memberNo));

        return params;
    }

    /**
     * Posts an empty JSON object, "{}", as the body; it is reached only from the getMyProfile
     * adapter when the profile list comes back empty.
     */
    private void registerProfile(RegisterProfileEventListener registerProfileEventListener) {
        try {
            ApiHttpClient client = ApiHttpClient.create(ApiDefines.REGISTER_PROFILE.getApiDefine(),
                    getRegisterProfileApiEventListener(registerProfileEventListener));
            JSONObject body = new JSONObject();

            client.setBody(body.toString());
            client.setHttpRequest();
            client.open();
        } catch (AuthException e) {
            registerProfileEventListener.onError(e.getType().toErrorResult());
        } catch (HmacSecurityException e) {
            registerProfileEventListener.onError(e.getType().toErrorResult());
        }
    }

    /**
     * The profile JSON is sent as given; a null profileJson throws NullPointerException before the
     * client opens, and it is not caught here.
     */
    public void modifyProfile(JSONObject profileJson, ModifyProfileEventListener modifyProfileEventListener) {
        try {
            ApiHttpClient client = ApiHttpClient.create(ApiDefines.MODIFY_PROFILE.getApiDefine(),
                    getModifyProfileApiEventListener(modifyProfileEventListener));
            client.setBody(profileJson.toString());
            client.setHttpRequest();
            client.open();
        } catch (AuthException e) {
            modifyProfileEventListener.onError(e.getType().toErrorResult());
        } catch (HmacSecurityException e) {
            modifyProfileEventListener.onError(e.getType().toErrorResult());
        }
    }

    private ApiEventListener getMyProfileApiEventListener(final GetMyProfileEventListener getMyProfileEventListener) {
        return new ApiEventListener() {

            @Override
            public void onSuccess(ApiResult successResult) {
                try {
                    // The result must be a JSON array; any other text throws JSONException and is
                    // reported as a PROCESSING error.
                    JSONArray profileList = new JSONArray(successResult.getResult());

                    // Example: a successful "[]" triggers registration; "[{...}]" delivers the
                    // first object and ignores any later ones; an unsuccessful result with an
                    // empty array falls into the else branch, where getJSONObject(0) throws and
                    // yields a PROCESSING error.
                    if (successResult.isSuccess() && profileList.length() == 0) {
                        // The registration reply is routed back to the same caller, so onSuccess
                        // receives the newly registered profile's bundle.
                        registerProfile(getRegisterProfileEventListener(getMyProfileEventListener));
                    } else {
                        JSONObject myProfile = profileList.getJSONObject(0);
                        getMyProfileEventListener.onSuccess(new ResultBundle(myProfile.toString()).toBundle());
                    }
                } catch (JSONException jse) {
                    Log.e(TAG, jse.getMessage());
                    getMyProfileEventListener.onError(ApiErrorType.PROCESSING.toErrorResult());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    getMyProfileEventListener.onError(ApiErrorType.PROCESSING.toErrorResult());
                }

            }

            @Override
            public void onError(ApiResult errorResult) {
                getMyProfileEventListener.onError(errorResult.toErrorResult());
            }
        };
    }

    private ApiEventListener getProfileListApiEventListener(final GetProfileListEventListener getProfileListEventListener) {
        return new ApiEventListener() {

            @Override
            public void onSuccess(ApiResult successResult) {
                getProfileListEventListener.onSuccess(new ResultBundle(successResult.getResult()).toBundle());
            }

            @Override
            public void onError(ApiResult errorResult) {
                getProfileListEventListener.onError(errorResult.toErrorResult());
            }
        };
    }

    /**
     * Adapts the registration callbacks onto the get-my-profile listener, passing the Bundle and
     * the ErrorResult through unchanged.
     */
    private RegisterProfileEventListener getRegisterProfileEventListener(final GetMyProfileEventListener getMyProfileEventListener) {
        return new RegisterProfileEventListener() {

            @Override
            public void onSuccess(Bundle result) {
                try {
                    // An exception thrown by the caller's handler is turned into a PROCESSING
                    // onError, as in the direct path above.
                    getMyProfileEventListener.onSuccess(result);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                    getMyProfileEventListener.onError(ApiErrorType.PROCESSING.toErrorResult());
                }
            }

            @Override
            public void onError(ErrorResult errorResult) {
                getMyProfileEventListener.onError(errorResult);
            }
        };
    }

    private ApiEventListener getRegisterProfileApiEventListener(final RegisterProfileEventListener registerProfileEventListener) {
        return new ApiEventListener() {

            @Override
            public void onSuccess(ApiResult successResult) {
                registerProfileEventListener.onSuccess(new ResultBundle(successResult.getResult()).toBundle());
            }

            @Override
            public void onError(ApiResult errorResult) {
                registerProfileEventListener.onError(errorResult.toErrorResult());
            }
        };
    }

    /**
     * Plain pass-through adapter: the result string is wrapped by ResultBundle without being
     * parsed, and errors are converted with toErrorResult.
     */
    private ApiEventListener getModifyProfileApiEventListener(final ModifyProfileEventListener modifyProfileEventListener) {
        return new ApiEventListener() {

            @Override
            public void onSuccess(ApiResult successResult) {
                modifyProfileEventListener.onSuccess(new ResultBundle(successResult.getResult()).toBundle());
            }

            @Override
            public void onError(ApiResult errorResult) {
                modifyProfileEventListener.onError(errorResult.toErrorResult());
            }
        };
    }
}
