package com.nhn.mgc.sdk.auth.listener;

import android.os.Bundle;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

/**
 * @brief 네이버 로그인에 대한 리스너입니다.
 */
public interface LoginEventListener {

    /**
     * @brief 로그인과 프로파일 조회가 성공한 경우 수신 받을 리스너입니다.
     * @param result 프로파일이 "result" 키에 담긴 결과 값입니다.
     */
    public void onSuccess(Bundle result);

    public void onError(ErrorResult errorResult);

    public void onCancel();
}
