/*
 * Drives the Unity-facing GCMBridge and checks the messages it sends back through UnityPlayer,
 * read with Game.last. Regist starts a REGISTER service intent aimed at the GSF package. Once an
 * id is stored, a later Regist sends that id to Unity at once and starts no request. Unregist
 * sends UNREGISTER and clears the stored id. deliver carries each GCM answer through the app's
 * receiver into GCMIntentService.
 */
package kr.co.fenvorix.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class GCMBridgeTest {

	/**
	 * Unity object name that begins every expected message; the method name, a colon and the
	 * payload follow it.
	 */
	static final String LISTENER = "FenvorixGCM.";

	private Activity unity;

	@Before
	public void setUp() {
		unity = Game.start();
	}

	@Test
	public void initWithDebugChecksThatTheDeviceHasGcm() {
		// Without debug the device is not checked, so this passes with no GSF package. With debug
		// it throws UnsupportedOperationException until the package is installed below.
		GCMBridge.InitGCMBridge(unity, false);
		try {
			GCMBridge.InitGCMBridge(unity, true);
			fail("a device without GCM's service app passed");
		} catch (UnsupportedOperationException expected) {
		}
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = GCMRegistrar.GSF_PACKAGE;
		shadowOf(unity.getPackageManager()).installPackage(gsf);
		GCMBridge.InitGCMBridge(unity, true);
	}

	@Test
	public void registrationIsAskedOnceThenTheStoredIdIsSentAtOnce() {
		Application app = RuntimeEnvironment.getApplication();
		GCMBridge.Regist(unity, "sender-1");
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals(GCMRegistrar.GSF_PACKAGE, request.getPackage());
		assertEquals("sender-1", request.getStringExtra("sender"));

		deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("registration_id", "reg-1"));
		assertEquals(LISTENER + "MessageFromGCMClass: reg-1", Game.last());

		// Clearing the messages shows that the id read next comes from this second Regist, not
		// from the earlier answer.
		com.unity3d.player.UnityPlayer.messages.clear();
		GCMBridge.Regist(unity, "sender-1");
		assertEquals(LISTENER + "MessageFromGCMClass: reg-1", Game.last());
		// No service was started: the stored id answered the call.
		assertNull(shadowOf(app).getNextStartedService());

		GCMBridge.Unregist(unity);
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
		deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("unregistered", GCMRegistrar.GSF_PACKAGE));
		// Unregistering leaves the last message to Unity unchanged and empties the stored id.
		assertEquals(LISTENER + "MessageFromGCMClass: reg-1", Game.last());
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void errorAnswersReachUnity() {
		deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		// ACCOUNT_MISSING goes to onError while SERVICE_NOT_AVAILABLE goes to onRecoverableError,
		// so the two kinds of error reach Unity under different labels.
		assertEquals(LISTENER + "MessageFromGCMClass: onError : ACCOUNT_MISSING", Game.last());
		deliver(new Intent(GCMRegistrar.ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals(LISTENER + "MessageFromGCMClass: onRecoverableError : SERVICE_NOT_AVAILABLE", Game.last());
	}

	@Test
	public void metaDataIsSentAndDeleted() {
		// Type 0 with metaData stores it; SendMetaData forwards it, and after DeleteMetaData the
		// payload is empty.
		deliver(new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("receiverType", "0").putExtra("metaData", "{\"gift\":1}"));
		GCMBridge.SendMetaData(unity);
		assertEquals(LISTENER + "MetaDataFromGCMClass: {\"gift\":1}", Game.last());
		GCMBridge.DeleteMetaData(unity);
		GCMBridge.SendMetaData(unity);
		assertEquals(LISTENER + "MetaDataFromGCMClass: ", Game.last());
	}

	/**
	 * Plays GCM: its broadcast reaches the app's receiver, and the service that the receiver
	 * started takes the intent, as Android's IntentService would hand it on.
	 */
	static GCMIntentService deliver(Intent gcmIntent) {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage keeps the broadcast within this app, so its own receiver takes it.
		app.sendBroadcast(gcmIntent.setPackage(app.getPackageName()));
		Game.last();
		// The receiver answers by starting GCMIntentService; its start intent is taken here so the
		// service handles exactly that intent.
		Intent started = shadowOf(app).getNextStartedService();
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
		// buildService only creates the service, so onHandleIntent is called by hand with the
		// started intent.
		service.onHandleIntent(started);
		return service;
	}
}
