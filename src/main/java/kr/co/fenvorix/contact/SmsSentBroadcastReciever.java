/*
 * Receives the broadcast for an SMS send result, logs the result code, and forwards that code as a
 * decimal string to Unity's UtilityEventListener.GetMessage. The switch only picks a log line; the
 * code is forwarded whatever it is.
 */
package kr.co.fenvorix.contact;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class SmsSentBroadcastReciever extends BroadcastReceiver {
	private final String TAG = "Unity";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Example: Activity.RESULT_OK is -1, so Unity receives "-1"; codes the switch does not
		// list are still sent unchanged.
		String data = String.valueOf(getResultCode());

		Log.i(TAG, "BroadCastReceiver Coming" + data);

		switch (getResultCode()) {
		case Activity.RESULT_OK:
			Log.i(TAG, "SMS sent");
			break;

		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			Log.e(TAG, "Generic failure");
			break;

		case SmsManager.RESULT_ERROR_NO_SERVICE:
			Log.e(TAG, "No service");
			break;

		case SmsManager.RESULT_ERROR_NULL_PDU:
			Log.e(TAG, "PDU NULL");
			break;

		case SmsManager.RESULT_ERROR_RADIO_OFF:
			Log.e(TAG, "Radio off");
			break;
		}

		try {
			Log.e(TAG, "Send to Message");
			// Exceptions from the Unity call are logged and do not leave onReceive.
			UnityPlayer.UnitySendMessage("UtilityEventListener", "GetMessage",
					data);

		} catch (Exception e) {
			Log.e(TAG, "Send to Message failed", e);
		}
	}
}
