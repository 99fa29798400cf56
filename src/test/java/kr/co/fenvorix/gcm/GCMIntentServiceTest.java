/*
 * Checks what GCMIntentService does with each receiverType. Type 0 stores metaData and posts a
 * notification, and type 5 posts one with images fetched from URLs. Type 1 shows a toast, and
 * types 2 and 3 start TransparentActivity for an alert or an image ad. Types 4 and 10 send
 * metaData to Unity only while focused, and otherwise post a notification. A local HTTP server on
 * a free loopback port answers every image URL with the app's noti_icon bytes. Each notification
 * is looked up under id 7, the uniqueAppId that message puts in every intent.
 */
package kr.co.fenvorix.gcm;

import static kr.co.fenvorix.gcm.GCMBridgeTest.LISTENER;
import static kr.co.fenvorix.gcm.GCMBridgeTest.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer images;
	private String imageUrl;

	@Before
	public void setUp() throws Exception {
		Game.start();
		// Focus is set through a call on the class, so each test resets it to unfocused before
		// delivering anything.
		GCMIntentService.SetFocus(false);
		int icon = app.getResources().getIdentifier("noti_icon", "drawable", app.getPackageName());
		final byte[] png;
		// The served bytes are the app's own noti_icon resource, so every image URL yields a
		// decodable picture.
		try (InputStream in = app.getResources().openRawResource(icon)) {
			png = in.readAllBytes();
		}
		// Port 0 lets the system pick a free port; the URL below is built from the address
		// actually bound.
		images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// The root context answers every path, /ad.png included, with the same bytes.
		images.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			// The length is the exact byte count, so the body goes out with a fixed length.
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(png);
			}
		});
		images.start();
		imageUrl = "http://" + images.getAddress().getHostString() + ":" + images.getAddress().getPort() + "/ad.png";
	}

	@After
	public void tearDown() {
		// stop(0) closes the server without waiting for open exchanges.
		images.stop(0);
	}

	@Test
	public void aNotificationMessageSavesTheMetaDataAndNotifies() {
		deliver(message("0").putExtra("metaData", "m0").putExtra("titleMsg", "Gift").putExtra("text", "A gem for you"));
		Notification shown = notification(7);
		assertEquals("Gift", shown.extras.getString(Notification.EXTRA_TITLE));
		// The small icon is the noti_icon_small resource. A large icon is set although this type 0
		// message carries no iconLarge URL.
		assertEquals(app.getResources().getIdentifier("noti_icon_small", "drawable", app.getPackageName()), shown.icon);
		assertNotNull(shown.getLargeIcon());
		GCMBridge.SendMetaData(Game.start());
		// SendMetaData reads the metaData that the type 0 message stored.
		assertEquals(LISTENER + "MetaDataFromGCMClass: m0", Game.last());
	}

	@Test
	public void aNotificationMissingItsDataIsNotShown() {
		// Each message below lacks one required item: the first has no packageName, type 5 has no
		// imageBig, and both types lack uniqueAppId. None may post a notification.
		Intent withoutPackage = message("0");
		withoutPackage.removeExtra("packageName");
		deliver(withoutPackage);
		deliver(message("5").putExtra("smallMsg", "s").putExtra("titleMsg", "t").putExtra("text", "x")
				.putExtra("iconLarge", imageUrl));
		for (String receiverType : new String[] { "0", "5" }) {
			Intent withoutId = message(receiverType).putExtra("smallMsg", "s").putExtra("titleMsg", "t").putExtra("text", "x")
					.putExtra("iconLarge", imageUrl).putExtra("imageBig", imageUrl);
			withoutId.removeExtra("uniqueAppId");
			deliver(withoutId);
		}
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void aStylishNotificationCarriesTheImagesFromItsUrls() {
		deliver(message("5").putExtra("smallMsg", "s").putExtra("titleMsg", "t").putExtra("text", "x")
				.putExtra("iconLarge", imageUrl).putExtra("imageBig", imageUrl));
		Notification shown = notification(7);
		assertNotNull(shown.getLargeIcon());
		// EXTRA_PICTURE comes from a big-picture style, so its presence shows that imageBig was
		// fetched and used.
		assertNotNull(shown.extras.getParcelable(Notification.EXTRA_PICTURE));
	}

	@Test
	public void aToastMessageShowsItsText() {
		deliver(message("1").putExtra("text", "Hello"));
		Game.last();
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void metaDataGoesToUnityOnlyInTheForeground() {
		deliver(message("4").putExtra("metaData", "m4"));
		deliver(message("10").putExtra("metaData", "m10"));
		// Unfocused, types 4 and 10 send nothing to Unity and post a notification under id 7
		// instead.
		assertNull(Game.last());
		assertNotNull(notification(7));

		GCMIntentService.SetFocus(true);
		deliver(message("4").putExtra("metaData", "m4"));
		assertEquals(LISTENER + "MetaDataFromGCMClass: m4", Game.last());
		deliver(message("10").putExtra("metaData", "m10"));
		assertEquals(LISTENER + "MetaDataFromGCMClass: m10", Game.last());

		UnityPlayer.messages.clear();
		// An unknown type such as 99 sends nothing even while focused.
		deliver(message("99").putExtra("metaData", "m99"));
		assertNull(Game.last());
	}

	@Test
	public void anAlertOpensTheLinkOnYesAndDefaultsItsButtons() {
		TransparentActivity alert = transparent(message("2").putExtra("titleMsg", "Update").putExtra("text", "New stage")
				.putExtra("linkUrl", "market://details?id=kr.co.game").putExtra("yes", "Go"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button reads Yes although the yes extra is Go, and with no no extra the
		// negative button reads No.
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click handler's work runs through the main looper; idling lets it start the view
		// intent and finish the activity.
		ShadowLooper.idleMainLooper();
		Intent opened = shadowOf(alert).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=kr.co.game", opened.getDataString());
		assertTrue(alert.isFinishing());

		// No title, text or link this time, and the dialog still opens; a no extra replaces the
		// negative button's default.
		transparent(message("2").putExtra("yes", "Go").putExtra("no", "Later"));
		assertEquals("Later", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void anImageAdShowsTheImageWithACloseButton() {
		TransparentActivity ad = transparent(message("3").putExtra("imageUrl", imageUrl).putExtra("linkUrl", "http://example.invalid/"));
		Game.last();
		// 102 is the id of the close button that TransparentActivity builds.
		Button close = ad.findViewById(102);
		assertNotNull(((BitmapDrawable) close.getBackground()).getBitmap());
		// The width is 32 density-independent pixels times the screen density, truncated to int;
		// at density 1.5 that is 48.
		assertEquals((int) (32 * app.getResources().getDisplayMetrics().density), close.getLayoutParams().width);
		close.performClick();
		assertTrue(ad.isFinishing());
	}

	@Test
	public void anImageAdThatCannotBeShownFinishes() {
		// This path answers with two bytes that are not an image.
		images.createContext("/text", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("no".getBytes());
			}
		});
		// BitmapFactory now returns null for undecodable bytes, so the activity sees the decode
		// fail.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// A bad image and a missing imageUrl both make the activity finish itself.
		assertTrue(transparent(message("3").putExtra("imageUrl", imageUrl.replace("ad.png", "text"))).isFinishing());
		assertTrue(transparent(message("3")).isFinishing());
	}

	private static Intent message(String receiverType) {
		// Every message carries uniqueAppId 7, the id its notification is posted under, and the
		// package name the service checks for.
		return new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("receiverType", receiverType)
				.putExtra("uniqueAppId", "7").putExtra("packageName", "kr.co.fenvorix.gcmtest");
	}

	/** The service starts TransparentActivity; Android then creates it. */
	private TransparentActivity transparent(Intent gcmIntent) {
		deliver(gcmIntent);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(TransparentActivity.class.getName(), started.getComponent().getClassName());
		// setup runs create, start and resume, so the dialog or ad view exists before the caller
		// looks at it.
		return Robolectric.buildActivity(TransparentActivity.class, started).setup().get();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification(int id) {
		return shadowOf(notifications()).getNotification(id);
	}
}
