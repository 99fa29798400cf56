package com.nhn.mgc.sdk.auth.listener;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

/**
 * @brief 저장된 로그인 정보의 유효성 확인에 대한 리스너입니다.
 */
public interface TokenCheckEventListener {

    public void onValid();

    public void onInvalid();

    public void onError(ErrorResult errorResult);
}
