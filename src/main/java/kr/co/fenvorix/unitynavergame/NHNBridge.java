/*
 * Connects a Unity game to the NHN auth SDK's AuthManager and reports every auth outcome back to
 * Unity. Initialize must run first: authManager stays null until then, and isValidToken, login and
 * logout all dereference it. Each SDK callback becomes one UnityPlayer.UnitySendMessage to the
 * GameObject named by EVENT_LISTENER. The method name says which event fired. The argument is a
 * fixed status word, the login result string, or a Code/Message JSON string built by GetData. The
 * Activity handed to the SDK is read through reflection from UnityPlayer's static currentActivity
 * field, which the constructor resolves once.
 */
package kr.co.fenvorix.unitynavergame;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.nhn.mgc.sdk.auth.AuthManager;
import com.nhn.mgc.sdk.auth.listener.LoginEventListener;
import com.nhn.mgc.sdk.auth.listener.LogoutEventListener;
import com.nhn.mgc.sdk.auth.listener.TokenCheckEventListener;
import com.nhn.mgc.sdk.common.reuslt.ErrorResult;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class NHNBridge {
	private final String TAG = "NHNBridge";
	/**
	 * UnitySendMessage delivers by GameObject name, so this must match the receiving object's name
	 * in the Unity scene exactly.
	 */
	private final String EVENT_LISTENER = "NMobileGameEventListener";
	
	/**
	 * Unity-side method names; each listener callback picks exactly one of these.
	 */
	private final String TokenCheckSuccess = "TokenCheckSuccess";
	private final String TokenCheckFail = "TokenCheckFail";
	private final String TokenCheckError = "TokenCheckError";
	private final String LoginEventSuccess = "LoginEventSuccess";	
	private final String LoginEventCancel = "LoginEventCancel";
	private final String LoginEventError = "LoginEventError";
	private final String LogoutEventSuccess = "LogoutEventSuccess";
	private final String LogoutEventError = "LogoutEventError";	
	
    /**
     * Fixed payloads for outcomes that carry no data of their own.
     */
    private final String SUCCESS = "Success";
    private final String FAIL = "Fail";
    private final String CANCEL = "Cancel";
    
    /**
     * JSON keys used by GetData for error payloads.
     */
    private final String CODE = "Code";
    private final String MESSAGE = "Message";
	
	private AuthManager authManager;
	/**
	 * Starts true so the constructor's message is logged before Initialize can switch debug
	 * logging off.
	 */
	private boolean DEBUG = true;
	
	/**
	 * Stays null if the constructor's lookup fails; getActivity then logs and returns null.
	 */
	private Field unityPlayerActivity;
	private Class<?> unityPlayerClass;	
	
	public NHNBridge()
	{
		PrintDebug("NHNBridge Constructor v1.130731_1");
		
		try {
			// Resolved once here; getActivity reads the field fresh on each call, so it always
			// sees Unity's current activity.
			unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			unityPlayerActivity = unityPlayerClass.getField("currentActivity");
		} catch (ClassNotFoundException e) {
			PrintError("ClassNotFoundException e : "+e.getMessage());
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			PrintError("NoSuchFieldException e : "+e.getMessage());
			e.printStackTrace();
		}		
	}

	/**
	 * Stores the debug flag, initializes the SDK with the key and current activity, then caches
	 * the SDK singleton used by all later auth calls.
	 */
	public void Initialize(String CHANNELING_KEY, boolean isDebug) {
		DEBUG = isDebug;		
		AuthManager.initialize(CHANNELING_KEY,getActivity());
		authManager = AuthManager.getInstance();	  
	}

	public void isValidToken() {
		// Only the token check is posted to the UI thread; login and logout call the SDK on the
		// caller's thread.
		getActivity().runOnUiThread(
				new Runnable(){	
			public void run() {
				authManager.isValidToken(tokenCheckEventListener);
			}
		});
	}

	public void login() {
		authManager.login(loginEventListener);		
	}

	public void logout()
	{
		authManager.logout(logoutEventListener);				
	}	

	/**
	 * Listener fields are created with the instance, so they exist before any auth call can pass
	 * them to the SDK.
	 */
	TokenCheckEventListener tokenCheckEventListener = new TokenCheckEventListener() {
		
		@Override
		public void onValid() {
			UnityPlayer.UnitySendMessage(EVENT_LISTENER, TokenCheckSuccess, SUCCESS);
		}
		
		@Override
		public void onInvalid() {
			UnityPlayer.UnitySendMessage(EVENT_LISTENER, TokenCheckFail, FAIL);
		}
		
		@Override
		public void onError(ErrorResult errorResult) {
			// An error with code "E01" and message "bad" is sent as a string such as
			// {"Code":"E01","Message":"bad"}.
			String Data = GetData(errorResult.getCode(),errorResult.getMessage());			
			UnityPlayer.UnitySendMessage(EVENT_LISTENER, TokenCheckError, Data);
		}
	};	
	
	LoginEventListener loginEventListener = new LoginEventListener() {
		
		@Override
		public void onError(ErrorResult errorResult) {
			String Data = GetData(errorResult.getCode(),errorResult.getMessage());				
			UnityPlayer.UnitySendMessage(EVENT_LISTENER, LoginEventError, Data);
		}
		
		@Override
		public void onCancel() {
			UnityPlayer.UnitySendMessage(EVENT_LISTENER, LoginEventCancel, CANCEL);
		}
		
		@Override
		public void onSuccess(Bundle bundle) {
			// Forwards the Bundle's "result" string as-is; the bridge does not parse it.
			UnityPlayer.UnitySendMessage(EVENT_LISTENER, LoginEventSuccess, bundle.getString("result"));
		}
	};		
	
	LogoutEventListener logoutEventListener = new LogoutEventListener() {
		@Override
		public void onSuccess() {
			UnityPlayer.UnitySendMessage(EVENT_LISTENER, LogoutEventSuccess, SUCCESS);				
		}
		
		@Override
		public void onError(ErrorResult errorResult) {
			String Data = GetData(errorResult.getCode(),errorResult.getMessage());				
			UnityPlayer.UnitySendMessage(EVENT_LISTENER, LogoutEventError, Data);	
		}
	};	
	
	public void getMyProfile()
	{
		// Placeholder: it only logs at error level and makes no SDK call.
		PrintError("getMyProfile is not implementation");		
	}
	
	public void modifyProfile()
	{
		PrintError("modifyProfile is not implementation");		
	}
	
	private void PrintDebug(String msg)
	{
		// Verbose logs depend on DEBUG, while PrintError always logs.
		if(DEBUG)
		{
			Log.v(TAG, msg);
		}		
	}
	
	private void PrintError(String msg)
	{
		Log.e(TAG, msg);		
	}	
	
	private Activity getActivity()
	{
		if (unityPlayerActivity != null) {

			try {					
				// For a static field the target argument of Field.get is ignored, so passing the
				// Class object works.
				return (Activity) unityPlayerActivity.get(unityPlayerClass);					
			} catch (IllegalArgumentException e) {
				PrintError("IllegalArgumentException e : "+e.getMessage());
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				PrintError("IllegalAccessException e : "+e.getMessage());
				e.printStackTrace();
			}
		}

		// Reached when the field lookup failed or reflection threw; callers receive null.
		PrintError("unityPlayerActivity is null");
		return null;
	}	
	
    private String GetData(String code, String message)
    {   
    	JSONObject json = new JSONObject();  	
    	    	
    	// Stays null if a put throws, so the caller then sends null as the message argument.
    	String s = null;
    	
    	try{
    		json.put(CODE,code);
    		json.put(MESSAGE,message);   		
    		s = json.toString();
    	}catch(JSONException e){
    		e.printStackTrace();
    		
    		PrintError("Error in Json");
    	}
    	
    	return s;	
    }		    
}
