/*
 * Checks AdBannerController on the Unity activity. tryCreateBanner adds one AdView with the fixed
 * bannerViewId to the content view and reuses it on later calls, and SetVisible changes its
 * visibility. An interstitial request reports LoadCompleteAdmob to Unity and either shows at once
 * or waits for ShowInterstitialAd.
 */
package kr.co.fenvorix.unityplugin.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class AdBannerControllerTest {

	private static final String LOADED = "AdmobAndroidEvent.LoadCompleteAdmob: SUCCESS";

	private Activity unity;

	@Before
	public void setUp() {
		unity = Game.start();
	}

	@Test
	public void theBannerIsAddedOnceThenReusedAndCanBeHidden() {
		ViewGroup content = unity.findViewById(android.R.id.content);
		int before = content.getChildCount();
		AdBannerController.tryCreateBanner(unity, "publisher", "test-device", Gravity.BOTTOM);
		AdView banner = unity.findViewById(AdBannerController.bannerViewId);
		// The banner gets a background when it is created.
		assertTrue(banner.getBackground() != null);

		// A second call with other gravity and no test device keeps the same view and adds no
		// child.
		AdBannerController.tryCreateBanner(unity, "publisher", null, Gravity.TOP);
		assertSame(banner, unity.findViewById(AdBannerController.bannerViewId));
		assertEquals(before + 1, content.getChildCount());

		AdBannerController.SetVisible(unity, View.GONE);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void anAutomaticInterstitialShowsAsSoonAsItIsReceived() {
		// true asks for the interstitial to show as soon as it is received.
		AdBannerController.requestInterstitalAd(unity, "publisher", true);
		assertEquals(LOADED, Game.last());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anInterstitialWaitsForShowAndOnlyTheLatestRequestReports() {
		AdBannerController.requestInterstitalAd(unity, "first", "test-device", false);
		// Two requests in a row, yet only one load message reaches Unity: the earlier request does
		// not report.
		AdBannerController.requestInterstitalAd(unity, "second", "test-device", false);
		assertEquals(LOADED, Game.last());
		assertEquals(1, UnityPlayer.messages.size());
		// Not automatic, so no dialog exists until ShowInterstitialAd.
		assertNull(ShadowDialog.getLatestDialog());

		AdBannerController.ShowInterstitialAd();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
