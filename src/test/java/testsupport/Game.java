package testsupport;

import android.content.Context;

import com.nhn.mgc.sdk.auth.AuthManager;
import com.nhn.mgc.sdk.key.KeyTokenizer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.List;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.GameApiGateway;

/** What the tests share: the game's activity, what the game received, and a Naver set-up. */
public final class Game {

	/** Starts the game with nothing received yet; AsyncTasks run on the calling thread. */
	public static UnityPlayerActivity start() {
		UnityPlayer.messages.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		return Robolectric.setupActivity(UnityPlayerActivity.class);
	}

	/** The last message the game received, after the main thread ran what it had. */
	public static String last() {
		ShadowLooper.idleMainLooper();
		List<String> messages = UnityPlayer.messages;
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/**
	 * Leaves AuthManager as a passed initialize would, with the test's own key token, since no key
	 * here passes the licence check, and the gateway stand-in serving. A bridge, if given, gets
	 * the manager that its Initialize would have set.
	 */
	public static void initializeNaver(Context context, Object bridge) throws Exception {
		GameApiGateway.start();
		String key = "consumerKey&consumerSecret&testcp&gatewayKey;kr.co.fenvorix.gcmtest&1;c2lnbmF0dXJl";
		set(AuthManager.class, null, "mKeyToken", KeyTokenizer.tokenize(Base64.getEncoder().encodeToString(key.getBytes())));
		set(AuthManager.class, null, "mOAuthConsumer", new CommonsHttpOAuthConsumer("consumerKey", "consumerSecret"));
		set(AuthManager.class, null, "mContext", context);
		if (bridge != null) {
			set(bridge.getClass(), bridge, "authManager", AuthManager.getInstance());
		}
	}

	public static void resetNaver() throws Exception {
		for (String field : new String[] { "mKeyToken", "mOAuthConsumer", "mContext" }) {
			set(AuthManager.class, null, field, null);
		}
	}

	public static void set(Class<?> type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
