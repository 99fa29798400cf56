package kr.co.fenvorix.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * The client side of GCM: checks that the device and the manifest can take GCM, asks the GCM
 * service to register or unregister this app, and keeps the registration id that its answer
 * brings to GCMBaseIntentService.
 */
public final class GCMRegistrar {

	/** The device's app that holds the GCM service. */
	public static final String GSF_PACKAGE = "com.google.android.gsf";

	static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
	static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static final String PREFERENCES = "GCMRegistrar";
	private static final String PROPERTY_REG_ID = "regId";

	/** Throws UnsupportedOperationException where the device lacks GCM's service app. */
	public static void checkDevice(Context context) {
		try {
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * Throws IllegalStateException where the manifest lacks the C2D_MESSAGE permission or a
	 * receiver for GCM's registration answers and messages.
	 */
	public static void checkManifest(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
		} catch (NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + Manifest.permission.C2D_MESSAGE);
		}
		for (String action : new String[] { ACTION_REGISTRATION, ACTION_RECEIVE }) {
			Intent intent = new Intent(action).setPackage(context.getPackageName());
			if (packageManager.queryBroadcastReceivers(intent, 0).isEmpty()) {
				throw new IllegalStateException("No receiver for action " + action);
			}
		}
	}

	/** "" when no registration id is stored. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	/** The answer comes back to GCMBaseIntentService as a REGISTRATION intent. */
	public static void register(Context context, String senderId) {
		context.startService(serviceIntent(context, ACTION_REGISTER).putExtra("sender", senderId));
	}

	public static void unregister(Context context) {
		context.startService(serviceIntent(context, ACTION_UNREGISTER));
	}

	/** The "app" extra tells the GCM service which app asks. */
	private static Intent serviceIntent(Context context, String action) {
		return new Intent(action).setPackage(GSF_PACKAGE)
				.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
