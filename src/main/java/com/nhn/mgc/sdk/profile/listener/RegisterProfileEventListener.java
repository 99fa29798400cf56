package com.nhn.mgc.sdk.profile.listener;

import android.os.Bundle;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

/**
 * @file
 * @brief 게임 내 새로운 사용자의 프리파일 정보 등록에 대한 리스너 클래스입니다.
 * @remarks 게임 내 새로운 사용자의 프리파일 정보 등록에 대한 리스너입니다.
 */
public interface RegisterProfileEventListener {

    /**
     * @brief 성공한 경우 수신 받을 리스너입니다.
     * @param result 결과 값입니다.
     */
    public void onSuccess(Bundle result);

    /**
     * @brief 에러 발생한 경우 수신 받을 리스너입니다.
     * @param errorResult 에러 내용입니다.
     */
    public void onError(ErrorResult errorResult);
}
