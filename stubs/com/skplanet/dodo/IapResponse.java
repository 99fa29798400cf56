/*
 * Stand-in for the T store in-app purchase SDK, a billing service that no registry serves: the
 * store's answer to a payment request.
 */
package com.skplanet.dodo;

import java.nio.charset.StandardCharsets;

public class IapResponse {

	private final String content;

	public IapResponse(String content) {
		this.content = content;
	}

	public int getContentLength() {
		return content.getBytes(StandardCharsets.UTF_8).length;
	}

	public String getContentToString() {
		return content;
	}
}
