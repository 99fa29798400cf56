/*
 * Shows legacy Google AdMob ads over an Android Activity. A banner sits in a full-screen
 * RelativeLayout overlay and is found again by a fixed view id. A single interstitial is held in a
 * static field. All view and ad work is posted to the UI thread. When an interstitial loads, the
 * listener sends "SUCCESS" to Unity's "AdmobAndroidEvent" object, method "LoadCompleteAdmob". With
 * isAuto set it shows the ad at once; otherwise ShowInterstitialAd shows it later, after a request
 * has run.
 */
package kr.co.fenvorix.unityplugin.admob;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

public class AdBannerController {

	// Admob
	static final int bannerViewId = 1713033990;

	private static String TAG = "AdBannerController";
	private static final boolean DEBUG = true;
	
	private static final String GAME_OBJECT = "AdmobAndroidEvent";
	private static final String FUNCTION_NAME = "LoadCompleteAdmob";

	/**
	 * Replaced on every request, so show() and the listener apply only to the latest interstitial.
	 */
	public static InterstitialAd interstitialAd;
	
	public static void ShowInterstitialAd()
	{
		// Requires an earlier requestInterstitalAd; even then the ad may not have finished
		// loading.
		assert (interstitialAd != null) : "interstitialAd is null";
		interstitialAd.show();
	}
	
	/**
	 * The first call creates the overlay layout and banner; later calls find the existing view by
	 * id and only load a fresh request.
	 */
	public static void tryCreateBanner(final Activity activity, final String publisher, final String testDevice, final int layoutParam) {

		Log.i(TAG, "Fenvorix admob V1.130626_2");

		activity.runOnUiThread(new Runnable() {
			public void run() {
				AdView adBanner = activity.findViewById(bannerViewId);

				if (adBanner == null) {
					RelativeLayout layout = new RelativeLayout(activity);
					activity.addContentView(layout, new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT,
							RelativeLayout.LayoutParams.FILL_PARENT));

					// layoutParam is a Gravity flag set; for example, Gravity.BOTTOM |
					// Gravity.CENTER_HORIZONTAL pins the banner to the bottom centre.
					layout.setGravity(layoutParam);

					adBanner = new AdView(activity, AdSize.BANNER,
							publisher);
					adBanner.setId(bannerViewId);
					layout.addView(adBanner);
				}

				AdRequest adRequest = new AdRequest();

				// A null testDevice sends an ordinary, non-test request.
				if (testDevice != null)
					adRequest.addTestDevice(testDevice);

				adBanner.loadAd(adRequest);
			}
		});
	}

	/**
	 * visible is a View visibility constant (VISIBLE 0, INVISIBLE 4, GONE 8) and needs the banner
	 * from tryCreateBanner to exist.
	 */
	public static void SetVisible(final Activity activity, final int visible) {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				AdView adBanner = activity.findViewById(bannerViewId);
				adBanner.setVisibility(visible);
			}
		});
	}

	/**
	 * 
	 * @param activity
	 * @param publisherId
	 * @param isAuto  LoadComplete하자마자 Ad를 보여줄 것인가
	 */
	public static void requestInterstitalAd(final Activity activity,
			final String publisherId,final boolean isAuto) {
		// Builds a new interstitial and loads it with a plain request; the outcome arrives only
		// through the listener set in SetInterstitialAd.
		PrintDebug("(requestInterstitalAd) publisherId : " + publisherId);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				SetInterstitialAd(activity,publisherId,isAuto);

				AdRequest adRequest = new AdRequest();

				interstitialAd.loadAd(adRequest);
			}
		});
	}

	/**
	 * 
	 * @param activity
	 * @param publisherId
	 * @param isAuto  LoadComplete하자마자 Ad를 보여줄 것인가
	 */
	public static void requestInterstitalAd(final Activity activity,
			final String publisherId,final String testDevice, final boolean isAuto) {
		// Same as the three-argument overload, but the request can be marked for one test device.
		PrintDebug("(requestInterstitalAd) publisherId : " + publisherId);

		activity.runOnUiThread(new Runnable() {
			public void run() {
				SetInterstitialAd(activity,publisherId,isAuto);

				AdRequest adRequest = new AdRequest();

				if (testDevice != null)
					adRequest.addTestDevice(testDevice);

				interstitialAd.loadAd(adRequest);
			}
		});
	}
	
	/**
	 * 
	 * @param activity
	 * @param publisherId 
	 * @param isAuto LoadComplete하자마자 Ad를 보여줄 것인가
	 */
	private static void SetInterstitialAd(final Activity activity,final String publisherId,final boolean isAuto)
	{
		//interstitial ad
		interstitialAd = new InterstitialAd(activity, publisherId);

		// Only onReceiveAd reaches Unity; every other callback just logs.
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				PrintDebug("onReceived");

				// A callback from an older interstitial is skipped, because a newer request has
				// already replaced the field.
				if(ad==interstitialAd)
				{
					UnityPlayer.UnitySendMessage(GAME_OBJECT,FUNCTION_NAME, "SUCCESS");

					if(isAuto)
						interstitialAd.show();						
				}
			}

			@Override
			public void onPresentScreen(Ad ad) {
				PrintDebug("onPresentScreen");
			}

			@Override
			public void onLeaveApplication(Ad ad) {
				PrintDebug("onLeaveApplication");
			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
				// A failed load is only logged, so Unity receives no message at all.
				PrintDebug("onFailedToReceiveAd errorCode : " + errorCode.name());
			}

			@Override
			public void onDismissScreen(Ad ad) {
				PrintDebug("onDismissScreen");
			}
		});		
	}
	
	/**
	 * Logging depends on the compile-time DEBUG constant.
	 */
	public static void PrintDebug(String msg) {
		if (DEBUG)
			Log.v(TAG, msg);
	}
}
