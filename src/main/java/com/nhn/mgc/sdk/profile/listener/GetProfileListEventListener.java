package com.nhn.mgc.sdk.profile.listener;

import android.os.Bundle;

import com.nhn.mgc.sdk.common.reuslt.ErrorResult;

/**
 * @brief 게임 내 사용자들의 프로파일 목록 조회에 대한 리스너입니다.
 */
public interface GetProfileListEventListener {

    public void onSuccess(Bundle result);

    public void onError(ErrorResult errorResult);
}
