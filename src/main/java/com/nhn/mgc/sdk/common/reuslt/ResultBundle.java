/*
 * Wraps one result string in a new Android Bundle under the fixed key "result"; a null result is
 * stored as null.
 */
package com.nhn.mgc.sdk.common.reuslt;

import android.os.Bundle;

public class ResultBundle {
	private static final String RESULT_DATA_KEY = "result";
	String result;

	public ResultBundle(String result) {
		this.result = result;
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(RESULT_DATA_KEY, result);
		return bundle;
	}
}
