/*
 * Supplies the plugin with a lazily created NhnPlugin singleton, a current Activity and log
 * helpers. The constructor looks up UnityPlayer.currentActivity by reflection, so this class loads
 * even when Unity is absent. getActivity then reads that static field on each call and falls back
 * to the public _activity field.
 */
package kr.co.fenvorix.nhniap;

import android.app.Activity;
import android.util.Log;

import java.lang.reflect.Field;

// base class encapsulating Android operations needed by the plugin
public class NhnPluginBase {
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;

	/**
	 * Used only when the reflective lookup is missing or fails, so the caller must set it in that
	 * case.
	 */
	public Activity _activity;

	private static NhnPlugin _instance;

	protected static final String TAG = "NhnPlugin";
	private static final boolean DEBUG = true;
	
	/**
	 * Created on the first call and returned on every later call.
	 */
	public static NhnPlugin instance() {
		if (_instance == null) {
			_instance = new NhnPlugin();
		}

		return _instance;
	}

	public NhnPluginBase()
	{
		try {
			_unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			_unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
		} catch (ClassNotFoundException e) {
			Log.i(TAG, "could not find UnityPlayer class: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			Log.i(TAG, "could not find currentActivity field: " + e.getMessage());
		} catch (Exception e) {
			Log.i(TAG, "unkown exception occurred locating getActivity(): " + e.getMessage());
		}
	}

	protected Activity getActivity() {
		if (_unityPlayerActivityField != null) {
			try {
				// The field is static, so the argument passed to get is ignored; a failed read is
				// logged and falls through to _activity.
				return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
			} catch (Exception e) {
				Log.i(TAG, "error getting currentActivity: " + e.getMessage());
			}
		}

		return _activity;
	}

	public static void PrintDebug(String msg)
	{
		Log.v(NhnPlugin.TAG, msg);
	}

	public static void PrintError(String msg)
	{
		Log.e(NhnPlugin.TAG, msg);
	}
}
