/*
 * Static entry points, called with the Unity activity, for registering the device through
 * GCMRegistrar and for reading or clearing a stored metadata string. Results go back to the Unity
 * game object FenvorixGCM through UnitySendMessage. InitGCMBridge sets the shared DEBUG flag that
 * gates verbose logging and, only when that flag is on, runs GCMRegistrar's device and manifest
 * checks. Metadata is read from the private preferences file "mGCM" under the key metaData.
 */
package kr.co.fenvorix.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class GCMBridge {
	private static String TAG = "GCMBridge";
	/**
	 * Starts as true, so verbose logs appear even before InitGCMBridge is called; InitGCMBridge
	 * replaces it.
	 */
	private static boolean DEBUG = true;

	public static final String GCM_CALLBACK_NAME = "MessageFromGCMClass";
	public static final String GCM_CALLBACK_METADATA_NAME = "MetaDataFromGCMClass";
	public static final String GAME_OBEJCT_NAME = "FenvorixGCM";

	public static final String GCM_KEY_YES = "yes";
	public static final String GCM_KEY_NO = "no";
	public static final String GCM_KEY_UNIQUE_APP_ID = "uniqueAppId";
	public static final String GCM_KEY_META_DATA = "metaData";
	public static final String GCM_KEY_BUTTON_SIZE = "buttonSize";
	public static final String GCM_KEY_TEXT = "text";
	public static final String GCM_KEY_LINK_URL = "linkUrl";
	public static final String GCM_KEY_IMAGE_URL = "imageUrl";
	public static final String GCM_KEY_TITLE_MSG = "titleMsg";
	public static final String GCM_KEY_SMALL_MSG = "smallMsg";
	public static final String GCM_KEY_LARGE_MSG = "largeMsg";
	public static final String GCM_KEY_RECEIVER_TYPE = "receiverType";
	public static final String GCM_KEY_PACKAGE_NAME = "packageName";

	public static void InitGCMBridge(Activity _activity, boolean _DEBUG) {
		DEBUG = _DEBUG;

		// The device and manifest checks run only in debug mode.
		if (DEBUG) {
			Log.v(TAG, "InitGCMBridge version 1.130806");
			GCMRegistrar.checkDevice(_activity);
			GCMRegistrar.checkManifest(_activity);
		}
	}

	public static void Regist(Activity _activity, String _senderId) {
		if (DEBUG) {
			Log.v(TAG, "Regist");
		}

		final String regId = GCMRegistrar.getRegistrationId(_activity);

		// An empty id means none is stored; the method then requests registration and sends
		// nothing to Unity, whereas a stored id is sent straight back on the MessageFromGCMClass
		// callback.
		if (regId.equals("")) {
			GCMRegistrar.register(_activity, _senderId);
		} else {
			if (DEBUG) {
				Log.v(TAG, "Already registered id : " + regId);
			}
			UnityPlayer.UnitySendMessage(GAME_OBEJCT_NAME, GCM_CALLBACK_NAME,
					regId);
		}
	}

	public static void Unregist(Activity _activity) {
		if (DEBUG) {
			Log.v(TAG, "Unregist");
		}
		GCMRegistrar.unregister(_activity);
	}

	public static void SendMetaData(Activity _activity) {
		PrintDebug("Send Meta Data Called");

		// This is the same preferences file that DeleteMetaData clears.
		SharedPreferences pref = _activity.getSharedPreferences("mGCM", Context.MODE_PRIVATE);
		// A missing key gives an empty string.
		String metaData = pref.getString(GCM_KEY_META_DATA, "");
		// An empty value is only logged; Unity still receives "" on the metadata callback.
		if (metaData.equals("")) {
			Log.e(TAG, "Meta Data is null.");
		}
		UnityPlayer.UnitySendMessage(GAME_OBEJCT_NAME,
				GCM_CALLBACK_METADATA_NAME, metaData);
	}

	public static void DeleteMetaData(Activity _activity) {
		PrintDebug("DeleteMetaData");

		SharedPreferences pref = _activity.getSharedPreferences("mGCM", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// clear removes every key in the preferences file, not just metaData; commit writes
		// synchronously before returning.
		editor.clear();
		editor.commit();
	}

	/**
	 * Verbose log line written only when DEBUG is set.
	 */
	public static void PrintDebug(String msg) {
		if (DEBUG)
			Log.v(TAG, msg);
	}
}
