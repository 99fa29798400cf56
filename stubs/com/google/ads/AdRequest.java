/*
 * Stand-in for the legacy AdMob SDK, an ad service that no registry serves: a request for an ad.
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		INVALID_REQUEST
	}

	/** The stand-in serves test devices the same placeholder as any other. */
	public AdRequest addTestDevice(String testDevice) {
		return this;
	}
}
