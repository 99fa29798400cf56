/*
 * Covers AndroidUtil's helpers as Unity calls them: locale, Wi-Fi MAC, online state and package
 * lookups. It also covers a progress dialog, a positioned web view, and the contact list as sorted
 * JSON. SMS sending is checked with its sent result forwarded to Unity. The story-app helpers copy
 * a bundled image to external storage and share it, or build a storylink posting URI, and show a
 * "Not installed KakaoStory." alert when KAKAO_STORY is absent. installKakaoStory adds that
 * package to the shadow package manager.
 */
package kr.co.fenvorix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.ContactsProvider;
import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {

	private static final String KAKAO_STORY = "com.kakao.story";

	private final Application app = RuntimeEnvironment.getApplication();
	private Activity unity;

	@Before
	public void setUp() {
		unity = Game.start();
	}

	@Test
	public void deviceFacts() {
		// Robolectric's default locale is English, so the language code is en.
		assertEquals("en", AndroidUtil.getLocalCode(unity));

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("12:34:56:78:9a:bc");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("12:34:56:78:9a:bc", AndroidUtil.getMACWifi(unity));

		assertTrue(AndroidUtil.isOnline(unity));
		// With no active network isOnline is false.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(AndroidUtil.isOnline(unity));

		assertFalse(AndroidUtil.isPackageInstalled(unity, KAKAO_STORY));
		installKakaoStory();
		assertTrue(AndroidUtil.isPackageInstalled(unity, KAKAO_STORY));
		String packages = AndroidUtil.getInstalledPackage(unity);
		// The package list is one string with a pipe before each name, e.g.
		// "|a.b|com.kakao.story".
		assertTrue(packages, packages.matches("(\\|[\\w.]+)+") && packages.contains("|" + KAKAO_STORY));
	}

	@Test
	public void theProgressDialogAndTheWebViewAreShownAndHidden() {
		AndroidUtil.ShowDialog(unity, "Title", "Loading");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AndroidUtil.HideDialog(unity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With both float arguments at 1, width 300, height 200, left 10 and top 20 reach the
		// layout params unchanged.
		AndroidUtil.CreateWebView(unity, "http://example.invalid/notice", 300, 200, 10, 20, 1f, 1f);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) AndroidUtil.mWebView.getLayoutParams();
		assertArrayEquals(new int[] { 300, 200, 10, 20 }, new int[] { params.width, params.height, params.leftMargin, params.topMargin });
		assertEquals("http://example.invalid/notice", shadowOf(AndroidUtil.mWebView).getLastLoadedUrl());
		AndroidUtil.SetVisibleWebView(unity, false);
		// Hiding sets INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, AndroidUtil.mWebView.getVisibility());
	}

	@Test
	public void contactsComeInHangulUpperLowerOtherOrderWithoutCjkNames() throws Exception {
		// ClosedContacts is registered under the contacts authority, so the query in GetContact
		// goes through it.
		Robolectric.setupContentProvider(ClosedContacts.class, ContactsProvider.AUTHORITY);
		// The names mix Hangul, upper- and lowercase Latin, digits and Chinese characters so every
		// sort group is present.
		String[] names = { "zoe", "Bob", "김철수", "123", "王小明", "Adam", "가나다" };
		for (int i = 0; i < names.length; i++) {
			ContentValues row = new ContentValues();
			row.put(Phone.DISPLAY_NAME, names[i]);
			// Row i gets a number ending in i and contact id i, so Adam at index 5 has ...0005 and
			// id 5.
			row.put(Phone.NUMBER, "010-0000-000" + i);
			row.put(Phone.CONTACT_ID, i);
			app.getContentResolver().insert(Uri.parse("content://com.android.contacts/data/phones"), row);
		}
		JSONArray contacts = new JSONArray(AndroidUtil.GetContact(unity));
		String[] sorted = new String[contacts.length()];
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = contacts.getJSONObject(i).getString("Name");
		}
		// Hangul names first, then Latin names starting uppercase, then lowercase, then the rest;
		// the Chinese name is left out, leaving six of seven.
		assertArrayEquals(new String[] { "가나다", "김철수", "Adam", "Bob", "zoe", "123" }, sorted);
		JSONObject adam = contacts.getJSONObject(2);
		assertEquals("010-0000-0005", adam.getString("Number"));
		// ImageURI is the contacts URI with the contact id appended.
		assertEquals("content://com.android.contacts/contacts/5", adam.getString("ImageURI"));
		// GetContact closes the cursor it read.
		assertTrue(ClosedContacts.closed);
	}

	/** The contacts provider, telling whether the last cursor it gave was closed. */
	public static class ClosedContacts extends ContactsProvider {
		/**
		 * Static because Robolectric creates the provider instance, so the test reads the flag
		 * through the class.
		 */
		static boolean closed;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// Reset on each query so the flag describes the latest cursor.
			closed = false;
			return new CursorWrapper(super.query(uri, projection, selection, selectionArgs, sortOrder)) {
				@Override
				public void close() {
					closed = true;
					super.close();
				}
			};
		}
	}

	@Test
	public void theSentResultOfAnSmsReachesUnity() {
		assertTrue(AndroidUtil.sendSMS(unity, "kr.co.fenvorix.contact.SMS_SENT", "01012345678", "Join me"));
		SmsManager sms = SmsManager.getDefault();
		assertEquals("Join me", shadowOf(sms).getLastSentTextMessageParams().getText());
		Intent sent = shadowOf(shadowOf(sms).getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
		// The sent intent is replayed as an ordered broadcast with RESULT_OK, whose value is -1;
		// that code is what Unity receives.
		app.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		assertEquals("UtilityEventListener.GetMessage: -1", Game.last());
	}

	@Test
	public void theStoryImageIsCopiedOnlyWhenMissingThenShared() throws Exception {
		// The path AndroidUtil copies to: external storage, Android/Data, the package name, then
		// my_kakao_story_image.png.
		File image = new File(AndroidUtil.GetExternalStoragePath() + "/Android/Data/" + unity.getPackageName(), "my_kakao_story_image.png");
		File own = new File(image.getParent(), "own.png");
		assertFalse(image.exists());
		AndroidUtil.openStoryLinkImageApp(unity);
		// The alert appears because the app is missing, yet the bundled image has already been
		// copied, as the byte compare shows.
		assertEquals("Not installed KakaoStory.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		int drawable = app.getResources().getIdentifier("my_kakao_story_image", "drawable", app.getPackageName());
		try (InputStream in = app.getResources().openRawResource(drawable)) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(image.toPath()));
		}

		installKakaoStory();
		AndroidUtil.openStoryLinkImageApp(unity);
		Intent shared = shadowOf(unity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals(KAKAO_STORY, shared.getPackage());
		// The share targets KAKAO_STORY directly and streams the copied file.
		assertEquals(Uri.fromFile(image), shared.getParcelableExtra(Intent.EXTRA_STREAM));

		Files.write(own.toPath(), new byte[] { 1, 2, 3 });
		// Given an existing file, this overload shares it as it is; the drawable is not copied
		// over it.
		AndroidUtil.openStoryLinkImageApp(unity, own.getParent(), "own.png", "my_kakao_story_image");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(own.toPath()));
	}

	@Test
	public void aPostingLinkOpensKakaoStoryWhenInstalled() throws Exception {
		// The intent that the availability check must resolve; a ResolveInfo for it is added
		// below.
		Intent send = new Intent(Intent.ACTION_SEND, Uri.parse("kakaolink://sendurl"));
		assertFalse(AndroidUtil.isAvailableKakaoStoryIntent(unity));
		AndroidUtil.sendPostingLink(unity, "Title", "Desc", "http://example.invalid/i.png", "http://example.invalid/", "Author");
		assertEquals("Not installed KakaoStory.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		installKakaoStory();
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new android.content.pm.ActivityInfo();
		handler.activityInfo.packageName = KAKAO_STORY;
		handler.activityInfo.name = "Posting";
		// Installing the package alone is not enough; the posting intent must also resolve.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, handler);
		assertTrue(AndroidUtil.isAvailableKakaoStoryIntent(unity));

		AndroidUtil.sendPostingLink(unity, "Title", "Desc", "http://example.invalid/i.png", "http://example.invalid/", "Author");
		Uri link = shadowOf(unity).getNextStartedActivity().getData();
		// The posting URI carries post, appid, appname and urlinfo; urlinfo is JSON with the image
		// URL in an array and type article.
		assertEquals("storylink://posting", link.getScheme() + "://" + link.getAuthority());
		assertEquals("http://example.invalid/", link.getQueryParameter("post"));
		assertEquals(unity.getPackageName(), link.getQueryParameter("appid"));
		assertEquals("Author", link.getQueryParameter("appname"));
		JSONObject urlInfo = new JSONObject(link.getQueryParameter("urlinfo"));
		assertEquals("http://example.invalid/i.png", urlInfo.getJSONArray("imageurl").getString(0));
		assertEquals("article", urlInfo.getString("type"));
	}

	private void installKakaoStory() {
		PackageInfo kakaoStory = new PackageInfo();
		kakaoStory.packageName = KAKAO_STORY;
		shadowOf(app.getPackageManager()).installPackage(kakaoStory);
	}
}
