package com.nhn.mgc.sdk.common.api;

import android.os.AsyncTask;
import android.util.Log;

import com.nhn.mgc.sdk.auth.AuthErrorType;
import com.nhn.mgc.sdk.auth.AuthException;
import com.nhn.mgc.sdk.auth.AuthManager;
import com.nhn.mgc.sdk.common.security.HmacManager;
import com.nhn.mgc.sdk.common.security.HmacSecurityException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * API호출시 Request, Response에 대한 HTTP 호출을 담당한다.<br> 
 * 
 * setHttpRequest() 함수로 요청을 구성하고, open() 함수로 AsyncTask를 통해 요청을 실행한다.<br> 
 * 응답 결과는 ApiEventListener로 전달된다.
 * 
 */
public class ApiHttpClient {

	private final static String TAG =
			ApiHttpClient.class.getName();

	/**
	 * GET 요청의 query string을 만들때, UTF-8 인코딩을 사용한다.
	 */
	private final static String DEFAULT_ENCODING = "UTF-8";

	/** Request 정의 */
	private ApiDefine apiDefine;
	/** 사용자의 비지니스 로직 처리. */
	private ApiEventListener apiEventListener;
	/** Http 요청을 실행하는 AsyncTask */
	private ApiAsyncTask apiAsyncTask;

	private List<NameValuePair> getParams;
	private String body;

	private HttpRequestBase httpRequest;

	/** ApiHttpClient를 생성한다. */
	public static ApiHttpClient create(
			ApiDefine apiDefine,
			ApiEventListener apiEventListener) {
		ApiHttpClient apiHttpClient = new ApiHttpClient();
		apiHttpClient.apiEventListener = apiEventListener;
		apiHttpClient.apiDefine = apiDefine;
		return apiHttpClient;
	}

	/** AsyncTask로 Http 요청을 실행한다. */
	public void open() {

		// setHttpRequest must run first, or httpRequest is null, nothing is sent and the listener
		// gets the null-response error. A new task is made each time because an AsyncTask runs
		// only once.
		apiAsyncTask = new ApiAsyncTask();
		apiAsyncTask.execute();
	}

	/**
	 * HttpRequest 객체를 만들어 각각의 파라미터를 설정한다.
	 * 
	 * @throws HmacSecurityException
	 * @throws AuthException 
	 */
	public void setHttpRequest()
			throws AuthException, HmacSecurityException {

		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.

		int timeoutConnection = apiDefine.getConnectionTimeout();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.

		int timeoutSocket = apiDefine.getSocketTimeout();
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpRequestBase httpRequestBase = null;

		try {

			// GET uses only getParams, POST and PUT only body, DELETE neither.
			switch (apiDefine.getMethod()) {
			case GET:
				// GET 요청시 파라미터를 추가한다.
				if (getParams != null) {
					// Query values are always encoded as UTF-8, whatever apiDefine.getEncoding()
					// returns.
					String getParamStr = URLEncodedUtils.format(getParams, DEFAULT_ENCODING);

					httpRequestBase = new HttpGet(apiDefine.getUrl() + "?" + getParamStr);
					break;
				}

				httpRequestBase = new HttpGet(apiDefine.getUrl());
				break;

			case POST:
				httpRequestBase = new HttpPost(apiDefine.getUrl());

				// POST 요청시 파라미터를 추가한다.
				if (body != null) {
					((HttpPost) httpRequestBase).setEntity(new StringEntity(body, apiDefine.getEncoding()));
					// Content-Type is sent only when a body is set.
					httpRequestBase.setHeader("Content-Type", apiDefine.getContentType().getHeaderContentType());
				}
				break;

			case PUT:
				httpRequestBase = new HttpPut(apiDefine.getUrl());

				// PUT 요청시 파라미터를 추가한다.
				if (body != null) {
					((HttpPut) httpRequestBase).setEntity(new StringEntity(body, apiDefine.getEncoding()));
					httpRequestBase.setHeader("Content-Type", apiDefine.getContentType().getHeaderContentType());
				}
				break;

			case DELETE:
				httpRequestBase = new HttpDelete(apiDefine.getUrl());
				break;
			}

		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "지원하지 않는 Enoding : " + apiDefine.getEncoding(), e);
		}


		// OAuth 사용시, Header 삽입
		if (apiDefine.isNeedOAuthSigning()) {
			// Signing runs on the URI built above, before the HMAC parameters are added to it; the
			// realm is the plain API URL.
			doOAuthSigning(httpRequestBase);
			insertRealm(httpRequestBase, apiDefine.getUrl());
		}

		// HMAC 인증을 위한 Url 삽입
		httpRequestBase.setURI(URI.create(HmacManager.getEncryptUrl(httpRequestBase.getURI().toString())));
		// 타임아웃 설정 적용
		httpRequestBase.setParams(httpParameters);
		// doInBackground sends only what is stored here, after the URI and timeout params are set.
		httpRequest = httpRequestBase;
	}

	/**
	 * OAuth 사용이 필요한 경우 OAuthConsumer를 통해서 Signing
	 * 
	 * @param httpRequestBase
	 * @throws AuthException
	 */
	private void doOAuthSigning(HttpRequestBase httpRequestBase) throws AuthException {
		// Oauth 인증
		try {
			// AuthException passes through unchanged; any other signing error becomes
			// SIGNING_FAIL.
			AuthManager.getOAuthConsumer().sign(httpRequestBase);
		} catch (AuthException e) {
			// 인증과 관련된 Exception은 호출한 곳으로 exception 처리를 위임한다.
			throw e;
		} catch (Exception e) {
			// SIGNING 실패 그 외 예외
			throw new AuthException(AuthErrorType.SIGNING_FAIL);
		}
	}


	/**
	 * OAuth 실행결과 만들어진 Authorization Header에 realm을 삽입한다.
	 * 
	 * @param httpRequest
	 * @param realm
	 */
	private void insertRealm(HttpRequestBase httpRequest, String realm) {
		// Appends a realm only to an existing Authorization header that lacks one; with no such
		// header nothing is set. Example: 'OAuth oauth_token="t"' becomes 'OAuth oauth_token="t",
		// realm="<url>"'.
		String authValue = "";
		Header[] headArr = httpRequest.getAllHeaders();
		for (Header head : headArr) {
			if ("Authorization".equalsIgnoreCase(head.getName())) {
				authValue = head.getValue();
				if (!authValue.contains("realm=\"")) {
					authValue += ", realm=\"" + realm + "\"";
				}
			}
		}
		if (authValue.length() > 0) {
			httpRequest.setHeader("Authorization", authValue);
		}
	}

	/** POST, PUT Method를 사용하는 경우 Http의 Body에 들어갈 내용을 설정한다. */
	public void setBody(String data) {
		body = data;
	}

	/** GET Method를 사용하는 경우 Http의 query string으로 들어갈 내용을 설정한다. */
	public void setGetParams(List<NameValuePair> getParams) {
		this.getParams = getParams;
	}

	/**
	 * Http Client 호출<br>
	 * <p>
	 * 서버의 응답이 200이 아닌 경우, 에러로 처리한다. 그 외 30x, 40x, Exception 이 발생한 경우, 에러로만
	 * 처리한다.
	 */
	public class ApiAsyncTask extends AsyncTask<Void, Integer, HttpResponse> {

		/**
		 * Written on the background thread and read in onPostExecute; AsyncTask runs these in that
		 * order.
		 */
		private Exception exception = null;

		@Override
		protected HttpResponse doInBackground(Void... params) {
			HttpResponse response = null;
			if (httpRequest != null) {
				// Timeouts come from the params set on the request in setHttpRequest.
				HttpClient httpclient = new DefaultHttpClient();
				try {
					response = httpclient.execute(httpRequest);
					// The body is read here, off the main thread; onPostExecute reads it from memory.
					response.setEntity(new BufferedHttpEntity(response.getEntity()));
				} catch (Exception e) {

					Log.e(TAG, "Http 호출 도중 오류 발생", e);

					// 에러에 대한 정보를 저장해두고, onPostExcute에서 예외처리한다.
					exception = e;
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			super.onPostExecute(response);

			if (exception != null) {

				// Unless the message parses as JSON, ApiResult turns this into code 9999 and
				// status 999.
				apiEventListener.onError(ApiResult.error(exception.getMessage()));

			} else {
				if (response == null) {
					Log.e(TAG, "Http 응답으로 받은 Response가 null 입니다.");
					apiEventListener.onError(ApiResult.error("Http 응답으로 받은 Response가 null 입니다."));
				} else {

					// 정상적인 처리시, 응답 StatusCode는 200.
					int statusCode = response.getStatusLine().getStatusCode();
					HttpEntity entity = response.getEntity();

					try {

						InputStream inputStream = entity.getContent();

						StringBuilder builder = new StringBuilder();

						if (inputStream != null) {

							BufferedReader bufReader =
									new BufferedReader(
											new InputStreamReader(
													inputStream,
													apiDefine.getEncoding()));

							String line = null;
							// readLine drops line breaks, so a multi-line body is joined without
							// them.
							while ((line = bufReader.readLine()) != null) {
								builder.append(line);
							}
							bufReader.close();

							inputStream.close();
						}

						// Only exactly 200 counts; other 2xx codes go to onError. onSuccess means
						// only HTTP success; ApiResult.isSuccess checks the body code.
						if (statusCode == HttpStatus.SC_OK) {
							Log.d(TAG, builder.toString());
							apiEventListener.onSuccess(ApiResult.success(builder.toString()));

						} else {
							Log.d(TAG, builder.toString());
							apiEventListener.onError(ApiResult.error(statusCode, builder.toString()));

						}

					} catch (IllegalStateException e) {

						Log.e(TAG, "Http 호출 도중 오류 발생", e);

						// The status code is passed on, but ApiResult replaces it with 999 unless
						// the message parses as JSON.
						apiEventListener.onError(ApiResult.error(statusCode, e.getMessage()));

					} catch (IOException e) {

						Log.e(TAG, "Http 호출 도중 오류 발생", e);

						apiEventListener.onError(ApiResult.error(statusCode, e.getMessage()));

					} catch (Exception e) {

						Log.e(TAG, "Http 호출 도중 오류 발생", e);

						apiEventListener.onError(ApiResult.error(statusCode, e.getMessage()));
					}
				}
			}
		}
	}

}
