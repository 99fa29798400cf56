import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Base64;

import kr.co.fenvorix.gcm.GCMBridge;
import kr.co.fenvorix.gcm.GCMIntentService;
import kr.co.fenvorix.inapp.tstore.tstoreBridge;
import kr.co.fenvorix.inapp.tstore.tstoreBridgeBase;
import kr.co.fenvorix.nhniap.NhnPluginBase;
import kr.co.fenvorix.nhniap.NhnProxyActivity;
import kr.co.fenvorix.unitynavergame.NHNBridge;
import kr.co.fenvorix.unitynavergame.NHNBridgeBase;
import kr.co.fenvorix.unityplugin.admob.AdBannerController;
import kr.co.fenvorix.util.AndroidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.ContactsProvider;

/**
 * Plays Unity's part: starts the player activity and calls each plug-in as a game's script does.
 * Robolectric is the Android host; where Android or Google's services would act, this plays them.
 * Every message that the game receives is printed by UnityPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void playUnity() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity unity = Robolectric.setupActivity(UnityPlayerActivity.class);

		// Naver game: this example holds no signed channeling key, so the licence check refuses it.
		NHNBridge naver = NHNBridgeBase.getInstance();
		String unsignedKey = "consumerKey&consumerSecret&cp&gatewayKey;" + app.getPackageName() + "&1;"
				+ Base64.getEncoder().encodeToString(new byte[128]);
		try {
			naver.Initialize(Base64.getEncoder().encodeToString(unsignedKey.getBytes()), true);
		} catch (RuntimeException refused) {
			System.out.println("Naver Initialize refused: " + refused.getMessage() + " " + refused.getCause());
		}

		// NHN in-app purchase: the store stand-in answers unpaid.
		NhnPluginBase.instance().NhnPurchaseProduct("APP", "IAPKEY", "gem_100", 1100, "payload-1");
		Robolectric.buildActivity(NhnProxyActivity.class, shadowOf(unity).getNextStartedActivity()).setup();

		// T store: the first purchase attaches the store plug-in, the second is sent to it.
		tstoreBridge tstore = tstoreBridgeBase.instance();
		tstore.PurchaseTIAP("aid0001", "pid0001", "Gem", "tid-1");
		tstore.PurchaseTIAP("aid0001", "pid0001", "Gem", "tid-1");
		tstore.exit();

		// GCM: the device has GCM's service app; the example answers as the GCM service would.
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		shadowOf(app.getPackageManager()).installPackage(gsf);
		GCMBridge.InitGCMBridge(unity, true);
		GCMBridge.Regist(unity, "sender-1");
		System.out.println("GCM service asked: " + shadowOf(app).getNextStartedService().getAction());
		deliverGcm(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		GCMIntentService.SetFocus(true);
		deliverGcm(app, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("receiverType", "10").putExtra("metaData", "{\"gift\":\"gem\"}"));
		GCMBridge.SendMetaData(unity);

		// AdMob: a banner, and an interstitial shown as soon as it arrives.
		AdBannerController.tryCreateBanner(unity, "banner-publisher", null, android.view.Gravity.BOTTOM);
		AdBannerController.requestInterstitalAd(unity, "interstitial-publisher", true);
		ShadowLooper.idleMainLooper();

		// Device utilities, with the device's contacts.
		System.out.println("Language: " + AndroidUtil.getLocalCode(unity) + ", online: " + AndroidUtil.isOnline(unity));
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
		Uri phones = Uri.parse("content://com.android.contacts/data/phones");
		String[][] contacts = { { "Tom", "010-1111-2222", "1" }, { "김민수", "010-3333-4444", "2" } };
		for (String[] contact : contacts) {
			ContentValues row = new ContentValues();
			row.put(Phone.DISPLAY_NAME, contact[0]);
			row.put(Phone.NUMBER, contact[1]);
			row.put(Phone.CONTACT_ID, contact[2]);
			app.getContentResolver().insert(phones, row);
		}
		System.out.println("Contacts: " + AndroidUtil.GetContact(unity));

		System.out.println("The game received " + UnityPlayer.messages.size() + " messages.");
	}

	/** GCM's broadcast goes to the app's receiver, which starts the service; Android runs it. */
	private static void deliverGcm(Application app, Intent gcmIntent) {
		app.sendBroadcast(gcmIntent.setPackage(app.getPackageName()));
		ShadowLooper.idleMainLooper();
		Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}
}
