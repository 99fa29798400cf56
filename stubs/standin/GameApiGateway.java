/*
 * Stand-in for the game API gateway, a game's server that is not here: a loopback HTTP server for
 * <host>/<cpName>/NMobileGame/checkStatus.json, getProfiles.json, registerProfile.json and
 * modifyProfile.json, answering as ApiResult reads ({"code":"0","result":...}). It keeps one
 * profile in memory for each OAuth token that signs a request. One server serves the whole JVM:
 * start() points the system property that ApiDefine reads at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameApiGateway {

	public static final String HOST_PROPERTY = "com.nhn.mgc.sdk.api.host";

	private static final Pattern API_PATH = Pattern.compile("/[^/]+/NMobileGame/(\\w+)\\.json");
	private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]+)\"");

	private final Map<String, JSONObject> profiles = new HashMap<String, JSONObject>();
	private int lastMemberNo = 1000;

	/** Starts the server unless one already serves this JVM, and returns its address. */
	public static synchronized String start() throws IOException {
		String host = System.getProperty(HOST_PROPERTY);
		if (host == null) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			server.createContext("/", new GameApiGateway()::handle);
			server.start();
			host = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
			System.setProperty(HOST_PROPERTY, host);
		}
		return host;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher path = API_PATH.matcher(exchange.getRequestURI().getPath());
		Matcher token = OAUTH_TOKEN.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
		int status = 200;
		String answer;
		try {
			if (!path.matches()) {
				status = 404;
				answer = error("9999", "no such API");
			} else if (!token.find()) {
				status = 401;
				answer = error("9202", "the request is not signed with a token");
			} else {
				String owner = URLDecoder.decode(token.group(1), "UTF-8");
				JSONObject profile = profiles.get(owner);
				switch (path.group(1)) {
				case "checkStatus":
					answer = success(new JSONObject().put("authorization", "OK"));
					break;
				case "getProfiles":
					answer = success(profile == null ? new JSONArray() : new JSONArray().put(profile));
					break;
				case "registerProfile":
					profile = new JSONObject().put("memberNo", ++lastMemberNo);
					profiles.put(owner, profile);
					answer = success(profile);
					break;
				case "modifyProfile":
					if (profile == null) {
						status = 404;
						answer = error("9104", "no profile is registered");
						break;
					}
					JSONObject changes = new JSONObject(body);
					for (Iterator<String> keys = changes.keys(); keys.hasNext();) {
						String key = keys.next();
						profile.put(key, changes.get(key));
					}
					answer = success(profile);
					break;
				default:
					status = 404;
					answer = error("9999", "no such API");
				}
			}
		} catch (JSONException e) {
			status = 400;
			answer = "{\"code\":\"9104\",\"message\":\"bad JSON\"}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String success(Object result) throws JSONException {
		return new JSONObject().put("code", "0").put("result", result).toString();
	}

	private static String error(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message).toString();
	}
}
