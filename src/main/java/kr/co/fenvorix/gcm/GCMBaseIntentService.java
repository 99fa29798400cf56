package kr.co.fenvorix.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Takes GCM's intents, which GCMBroadcastReceiver hands on: a registration answer stores or clears
 * the registration id and calls onRegistered, onUnregistered, onRecoverableError or onError; a
 * message calls onMessage.
 */
public abstract class GCMBaseIntentService extends IntentService {

	/** The error the GCM service gives while it cannot be reached; a later Regist may pass. */
	static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String action = intent.getAction();

		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = intent.getStringExtra("registration_id");
			String error = intent.getStringExtra("error");

			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (intent.getStringExtra("unregistered") != null) {
				String oldRegId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldRegId);
			} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
				onRecoverableError(context, error);
			} else {
				onError(context, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	/** Returns whether the registration should be tried again; the game does that with Regist. */
	public abstract boolean onRecoverableError(Context context, String errorId);
}
