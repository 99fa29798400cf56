/*
 * Bridges a Unity game to the Tstore in-app billing plugin. PurchaseTIAP builds a parameter string
 * through makeRequest, hands it to the IapPlugin held in mPlugin and keeps the returned request
 * id. The purchase outcome arrives later through requestCallback, which forwards it to the Unity
 * object TstoreEventListener. Failures found before or while sending go to that object's error
 * function as JSON with a numeric code. mPlugin is filled only by onAttach on the UI thread, so a
 * purchase tried before that fails and queues the attach for a later retry.
 */
package kr.co.fenvorix.inapp.tstore;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

//Tstore Callback 함수 모임 클래스
public class tstoreBridge extends tstoreBridgeBase {

	/**
	 * Filled asynchronously by onAttach and stays null until that UI-thread task has run.
	 */
	public IapPlugin	mPlugin;
	/**
	 * Request id from the latest successful sendPaymentRequest, overwritten by each purchase call.
	 */
	private String 		mRequestId;
	
	private final boolean 	DEBUG 				= true;
	private final String	TAG					= "PaymentFragment";
	private final String	GAME_OBJECT			= "TstoreEventListener";
	private final String	FUNCTION_NAME		= "TstoreEvent";
	private final String	FUNCTION_ERROR		= "TstoreEventForError";
	private final String	ERROR_CODE			= "ErrorCode";
	private final String	ERROR_MSG			= "ErrorMsg";
	
	/**
	 * Codes passed to SendErrorToUnity: 1 no parameter string, 2 no plugin, 3 empty callback
	 * response, 4 no result bundle, 5 empty request id.
	 */
	private final String	ERROR_1				= "1";
	private final String	ERROR_2				= "2";
	private final String	ERROR_3				= "3";
	private final String	ERROR_4				= "4";
	private final String	ERROR_5				= "5";
	
	private void SendErrorToUnity(String errorCode, String errorMsg)
	{
		PrintError("ErroCode : " + errorCode + ",\tErrorMsg : " + errorMsg);
		
		// Builds a payload such as {"ErrorCode":"2","ErrorMsg":"..."} and delivers it to the
		// TstoreEventForError function.
		JsonObject errObj = new JsonObject();
        errObj.addProperty(ERROR_CODE, errorCode);
        errObj.addProperty(ERROR_MSG, errorMsg);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, FUNCTION_ERROR, errObj.toString());
	}
	
	//Tstore 결제 요청
	public boolean
	PurchaseTIAP(
			String AID,			//Tstore App Id 
			String PID,			//Product Id
			String PNAME,		//Product Name
			String TID			//Developer Payload
			){
		
		boolean success = false;
		String parameter = makeRequest(AID, PID, PNAME, TID);
		
		if(parameter == null)
		{
			SendErrorToUnity(ERROR_1, "Parameter is null.");
			return success;
		}
		
        if(mPlugin == null){
        	
        	SendErrorToUnity(ERROR_2, "mPlugin or parameter is null.");
        	
        	// The attach is only queued on the UI thread and finishes after this method returns,
        	// so this call still reports failure; a later PurchaseTIAP can succeed once mPlugin is
        	// set.
        	onAttach();
            return success;
        }
        
		Bundle reqResult = mPlugin.sendPaymentRequest(parameter, requestCallback);
		
		if(reqResult == null)
		{
			SendErrorToUnity(ERROR_4, "Req is null");
			return success;
		}
		
		// Returning true means only that the bundle carried a non-empty "req.id"; whether the
		// payment went through is reported later in requestCallback.
		mRequestId = reqResult.getString("req.id");
		if(mRequestId == null || mRequestId.length() == 0)
		{
			SendErrorToUnity(ERROR_5, "mRequestId is null or length is 0.");
			return success;
		}
		else
			success = true;
		
		return success;
	}
	
	public void
	exit()
	{
		PrintDebug("Tstore Bridge Exit Called.");
		
		if( mPlugin != null ) {
			
			try {
    			mPlugin.exit();
	        }catch(Exception exception) {
    	        exception.printStackTrace();
	        }
		}		
	}

	protected void
	onAttach()
	{
    	// Plugin creation is posted to the activity's UI thread, using the getActivity inherited
    	// from the base class.
    	getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				PrintDebug("Invoke onAttach in tstoreBridge Class.");
				
				mPlugin = IapPlugin.getPlugin(getActivity());
				if(mPlugin == null) PrintError("mPlugin is not set properly.");
			}    		
    	});
	}

	//Tstore parameter 구성 함수
	private String
	makeRequest(String AID, String PID, String PNAME, String TID){
		ParamsBuilder paramsBuilder = new ParamsBuilder();
		
		// AID and PID must be non-null because trim is called on them; the app id is upper-cased
		// with an English locale so the result does not depend on the device locale, for example
		// Turkish dotless i.
		paramsBuilder.put("appid", AID.trim().toUpperCase(Locale.ENGLISH));
		paramsBuilder.put("product_id", PID.trim());
		
		String tmp = PNAME;
		// A null or empty name or payload is still sent, as an empty string, rather than left out.
		if ( !TextUtils.isEmpty(tmp) ) {
			paramsBuilder.put("product_name", tmp );
		} else {
			paramsBuilder.put("product_name", "" );
		}
		
		tmp = TID;
		if ( !TextUtils.isEmpty(tmp) ) {
			paramsBuilder.put("tid", tmp );
		} else {
			paramsBuilder.put("tid", "" );
		}
		
		tmp = "";
		if ( !TextUtils.isEmpty(tmp) ) {
			paramsBuilder.put( "bpinfo", tmp );
		} else {
			paramsBuilder.put( "bpinfo", tmp );
		}
		
		return paramsBuilder.build();
	}

	private void
	PrintDebug(String msg)
	{
		Log.v(TAG, msg);
	}
	
	private void
	PrintError(String msg)
	{
		Log.e(TAG, msg);
	}
	
    //Tstore Callback 함수.
    private IapPlugin.RequestCallback requestCallback = new IapPlugin.RequestCallback() {
        @Override
        public void onResponse(IapResponse data) {
        	//결제 성공
        	if( data != null && data.getContentLength() > 0) {

            	// Success needs a non-null response with a positive content length; its content
            	// string goes to TstoreEvent unchanged.
            	UnityPlayer.UnitySendMessage(GAME_OBJECT, FUNCTION_NAME, data.getContentToString());
        	}
        	//결제 실패
        	else{
            	SendErrorToUnity(ERROR_3, "onResponse() response data is null");
        	}
        }

        @Override
        public void onError(String reqid, String errcode, String errmsg) {
        	//결제 시작 후 실패
            JsonObject errObj = new JsonObject();
            // Unlike SendErrorToUnity, this goes to TstoreEvent with the keys REQ_ID, ERROR_CODE
            // and ERROR_MSG, so the Unity listener must tell it apart from a success by its keys.
            errObj.addProperty("REQ_ID", reqid);
            errObj.addProperty("ERROR_CODE", errcode);
            errObj.addProperty("ERROR_MSG", errmsg);

            PrintDebug("onError() identifier:" + reqid + " code:" + errcode + " msg:" + errmsg);
            
            UnityPlayer.UnitySendMessage(GAME_OBJECT, FUNCTION_NAME, errObj.toString());
        }
    };
}
