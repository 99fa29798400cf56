/*
 * Runs a single NHN purchase as a short-lived activity. onCreate reads the extras set by
 * NhnPlugin, initializes the NHN billing SDK with the app code and key, and requests payment. Each
 * SDK callback is turned into JSON and sent through UnitySendMessage to the NHNEventListener
 * object, under a function name for that callback. Error, cancel and completion callbacks finish
 * the activity, while the payment-sequence, product-info and receipt callbacks leave it open.
 */
package kr.co.fenvorix.nhniap;

import android.content.Intent;
import android.os.Bundle;

import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NhnProxyActivity extends NIAPActivity {

	private static final String GAME_OBJECT_NAME = "NHNEventListener";
	private static final String UNITY_CALLBACK_FUNCTION_ONERROR = "NhnEventOnError";
	private static final String UNITY_CALLBACK_FUNCTION_PAYMENT_CANCELED = "NhnEventPaymentCanceled";
	private static final String UNITY_CALLBACK_FUNCTION_PAYMENT_COMPLETED = "NhnEventPaymentCompleted";
	private static final String UNITY_CALLBACK_FUNCTION_PAYMENT_SEQ = "NhnEventPaymentSeq";
	private static final String UNITY_CALLBACK_FUNCTION_RECEIVED_PRODUCT_INFOS = "NhnEventReceivedProductInfos";
	private static final String UNITY_CALLBACK_FUNCTION_RECEIVED_RECEIPT = "NhnEventReceivedReceipt";

    /**
     * Keeps initialize and requestPayment from running twice on this instance; a second onCreate
     * only logs.
     */
    private Boolean _created = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
        if( _created ) {
            NhnPlugin.PrintDebug("activity created twice. stopping one instance");

        } else {

            _created = true;

            try {
            	NhnPlugin.PrintDebug("Proxy Start by NHN Plugin v1.130619" );

            	Intent i = this.getIntent();
        		String APP_CODE = i.getStringExtra(NhnPlugin.APPCODE);
        		String IAP_KEY = i.getStringExtra(NhnPlugin.IAPKEY);
        		String productCode = i.getStringExtra(NhnPlugin.PRODUCTCODE);
        		// A missing price arrives as -1 and is passed on unchanged.
        		int price = i.getIntExtra(NhnPlugin.PRICE, -1);
        		String developerPayload = i.getStringExtra(NhnPlugin.DEVELOPERPAYLOAD);
        		
        		// Missing values are only logged; initialize and requestPayment still run with
        		// them.
        		if(APP_CODE == null || IAP_KEY == null || productCode == null) {
        			NhnPlugin.PrintError("Parameter is not valid" +
									" -> appCode : " + APP_CODE +
									",\tiapKey : " + IAP_KEY +
									",\tproductCode : " + productCode
						);
        		}
        		
				// Initialize
        		initialize(APP_CODE, IAP_KEY);
				
				//Purchase
        		requestPayment(productCode, price, developerPayload);
    		} catch (Exception e) {
                // Any exception during setup or the payment request closes the activity without
                // sending anything to Unity.
                NhnPlugin.PrintDebug("unhandled exception while attempting to login nhn Message : " + e.getMessage() + ",\ttoString : " + e.toString());
                this.finish();
            }
        }
    }

	@Override
	public void onError(NIAPResult result) {
        // The payload carries ResultCode, RequestCode and SignedData.
        SendToUnity(UNITY_CALLBACK_FUNCTION_ONERROR, GetJsonResult(result).toString());
		this.finish();
	}

	@Override
	public void onPaymentCanceled(NIAPResult result) {
        // The cancel payload carries only ResultCode and RequestCode.
        SendToUnity(UNITY_CALLBACK_FUNCTION_PAYMENT_CANCELED, GetJsonResultType(result).toString());
		this.finish();
	}

	@Override
	public void onPaymentCompleted(NIAPResult result) {
        // Adds ExtraValue on top of the fields from GetJsonResult.
        SendToUnity(UNITY_CALLBACK_FUNCTION_PAYMENT_COMPLETED, GetJsonExtra(result).toString());
		this.finish();
	}

	@Override
	public void onReceivedPaymentSeq(NIAPResult result) {
        // Does not finish, so the activity stays open for later callbacks.
        SendToUnity(UNITY_CALLBACK_FUNCTION_PAYMENT_SEQ, GetJsonResult(result).toString());
	}
	
	@Override
	public void onReceivedProductInfos(NIAPResult result) {
		SendToUnity(UNITY_CALLBACK_FUNCTION_RECEIVED_PRODUCT_INFOS, GetJsonResult(result).toString());
	}

	@Override
	public void onReceivedReceipt(NIAPResult result) {
        SendToUnity(UNITY_CALLBACK_FUNCTION_RECEIVED_RECEIPT, GetJsonExtra(result).toString());
	}
	
	private void SendToUnity(String functionName, String message)
	{
		NhnPlugin.PrintDebug("Function : " + functionName + "\n,Message : " + message);
        UnityPlayer.UnitySendMessage(GAME_OBJECT_NAME, functionName, message);		
	}
	
	private JSONObject GetJsonResultType(NIAPResult result)
	{
		JSONObject jsonObject=new JSONObject(); 
		try {
			// Shared base of every payload; a JSONException leaves the object partly filled
			// instead of failing the callback.
			jsonObject.put("ResultCode", result.getResultType().getCode());
			jsonObject.put("RequestCode", result.getRequestType().getCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	private JSONObject GetJsonResult(NIAPResult result)
	{
		String signedData = result.getResult();
		NhnPlugin.PrintDebug("signedData : " + signedData);
		
		JSONObject jsonObject = GetJsonResultType(result);
		try {
			jsonObject.put("SignedData", signedData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
	
	private JSONObject GetJsonExtra(NIAPResult result)
	{
		JSONObject jsonObject = GetJsonResult(result);
		try {
			// ExtraValue is parsed as a JSON object; if it is not valid JSON the exception is
			// caught and the key is left out, so Unity still gets the other fields.
			jsonObject.put("ExtraValue",  new JSONObject(result.getExtraValue()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObject;
	}
}
