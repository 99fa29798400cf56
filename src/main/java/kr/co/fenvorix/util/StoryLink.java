package kr.co.fenvorix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Opens the KakaoStory app's posting screen through its posting link.
 */
public class StoryLink {

	private static final String STORY_LINK_URL = "storylink://posting";
	private static final String API_VERSION = "1.0";

	public static StoryLink getLink(Context context) {
		return new StoryLink();
	}

	/**
	 * Each value is URL-encoded in the given encoding; urlInfo goes as JSON, so an array value
	 * becomes a JSON array.
	 */
	public void openKakaoLink(Activity activity, String post, String appId, String appVer, String appName,
			String encoding, Map<String, Object> urlInfo) {
		try {
			String link = STORY_LINK_URL
					+ "?post=" + URLEncoder.encode(post, encoding)
					+ "&appid=" + URLEncoder.encode(appId, encoding)
					+ "&appver=" + URLEncoder.encode(appVer, encoding)
					+ "&apiver=" + API_VERSION
					+ "&appname=" + URLEncoder.encode(appName, encoding)
					+ "&urlinfo=" + URLEncoder.encode(new JSONObject(urlInfo).toString(), encoding);

			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("Unsupported encoding : " + encoding, e);
		}
	}
}
