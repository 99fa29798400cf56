/*
 * Stand-in for the legacy AdMob SDK, an ad service that no registry serves: a full-screen ad. A
 * load is answered on the main thread, received unless the publisher id is empty; show() puts up
 * a plain placeholder screen.
 */
package com.google.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InterstitialAd implements Ad {

	private final Activity activity;
	private final String publisherId;
	private AdListener adListener;
	private boolean received = false;

	public InterstitialAd(Activity activity, String publisherId) {
		this.activity = activity;
		this.publisherId = publisherId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (publisherId == null || publisherId.isEmpty()) {
					adListener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.INVALID_REQUEST);
				} else {
					received = true;
					adListener.onReceiveAd(InterstitialAd.this);
				}
			}
		});
	}

	public void show() {
		if (!received) {
			return;
		}
		View placeholder = new View(activity);
		placeholder.setBackgroundColor(Color.rgb(33, 150, 243));
		Dialog screen = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		screen.setContentView(placeholder);
		screen.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				adListener.onDismissScreen(InterstitialAd.this);
			}
		});
		screen.show();
		adListener.onPresentScreen(InterstitialAd.this);
	}
}
