package kr.co.fenvorix.inapp.tstore;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;

// base class encapsulating Android operations needed by the T store bridge
public class tstoreBridgeBase {
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;

	private static tstoreBridge _instance;

	protected static final String TAG = "tstoreBridge";

	/**
	 * Creates the shared tstoreBridge on the first call and returns that same object afterwards,
	 * so a purchase retried after the plug-in attached reaches it.
	 */
	public static tstoreBridge instance() {
		if (_instance == null) {
			_instance = new tstoreBridge();
		}

		return _instance;
	}

	/**
	 * Finds UnityPlayer by reflection so this class loads even without Unity. Failures are only
	 * logged, and getActivity then returns null.
	 */
	public tstoreBridgeBase()
	{
		try {
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
		} catch (Exception e) {
			Log.i(TAG, "could not find UnityPlayer.currentActivity: " + e.getMessage());
		}
	}

	protected Activity getActivity() {
		if (_unityPlayerActivityField != null) {
			try {
				return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			} catch (Exception e) {
				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
			}
		}

		return null;
	}
}
