/*
 * Receives a logout's outcome: plain success, or an ErrorResult carrying code and message.
 */
package com.nhn.mgc.sdk.auth.listener;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

/**
 * @brief 로그아웃에 대한 리스너입니다.
 */
public interface LogoutEventListener {

    public void onSuccess();

    public void onError(ErrorResult errorResult);
}
