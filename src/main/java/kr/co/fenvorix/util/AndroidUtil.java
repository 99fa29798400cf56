/*
 * Static helpers called with the current Activity, for Unity code: a progress dialog, locale,
 * network and device queries, an overlay WebView, contacts as JSON, SMS sending, and sharing an
 * image or a link to a story app. UI work is posted with runOnUiThread. mProgress and mWebView
 * each hold one static instance, so HideDialog and SetVisibleWebView act only on the most recently
 * created one. To share an image, the no-path overload builds a directory under external storage.
 * The four-argument overload then copies a drawable to that file through MakeFileWithIcon if the
 * file is missing, and sends it by ACTION_SEND when the target package is installed; otherwise it
 * shows an alert.
 */
package kr.co.fenvorix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidUtil {

	/**
	 * Overwritten by each ShowDialog, so HideDialog dismisses only the latest dialog.
	 */
	private static ProgressDialog mProgress;
	private static final boolean DEBUG = true;
	private static final String TAG = "AndroidUtil";

	/**
	 * Set by CreateWebView; SetVisibleWebView needs it to be non-null.
	 */
	static WebView mWebView;
	
	//--- for KakaoLink-----
	private static String KakaoLinkURLBaseString = "kakaolink://sendurl";

	/**
	 * Default output file and drawable resource name; MakeFileWithIcon looks the drawable up by
	 * the name without an extension, so a drawable with that name must exist.
	 */
	private static final String KakaoStoryImageFileName = "my_kakao_story_image.png";
	private static final String KakaoStoryImageFileNameWithoutExtension = "my_kakao_story_image";
	
	public static void ShowDialog(final Activity activity,final String Title,final String Message) {

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Blocks nothing here; the dialog is shown later on the UI thread and stored for
				// HideDialog.
				mProgress = ProgressDialog.show(activity, Title, Message);
			}
		});
	}

	public static void HideDialog(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mProgress != null) {
					mProgress.dismiss();
				}
			}
		});
	}

	/**
	 * 
	 * @param activity
	 * @return Language Code
	 */
	public static String getLocalCode(Activity activity) {
		PrintDebug("Version v1.130806_2");

		// Returns the language part only, such as "ko" or "en", with no country.
		Locale local = activity.getResources().getConfiguration().locale;

		return local.getLanguage();
	}

	public static String getMACWifi(Activity activity) {

		WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);

		return wm.getConnectionInfo().getMacAddress();
	}

	/**
	 * Each name gets a leading "|", so packages a.b and c.d give "|a.b|c.d"; no packages gives "".
	 * Splitting on "|" therefore yields an empty first element.
	 */
	public static String getInstalledPackage(Activity activity) {
		String output = "";

		final List<ApplicationInfo> packages = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages) {
			output += "|" + packageInfo.packageName;
		}

		return output;
	}

	/**
	 * Returns true if in online else false
	 * */
	public static boolean isOnline(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Connecting also counts as online; with no active network the result is false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * width, height and the margins are in pixels and place the view from the top-left of the
	 * content area. Each call adds another WebView and repoints mWebView to it.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public static void CreateWebView(final Activity _activity, final String url,
			final int width, final int height, final int leftMargin,final int topMargin,
			final float xScale, final float yScale) {

		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mWebView = new WebView(_activity);
				WebSettings webSettings = mWebView.getSettings();
				// Saving passwords and form data is off, and JavaScript is on for the loaded page.
				webSettings.setSavePassword(false);
				webSettings.setSaveFormData(false);
				webSettings.setJavaScriptEnabled(true);

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

				params.topMargin = topMargin;
				params.leftMargin = leftMargin;

				mWebView.loadUrl(url);

				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Loading the URL in this view and returning false keeps link navigation
						// inside the WebView rather than passing it to another app.
						view.loadUrl(url);
						return false;				
					}
				});
				_activity.addContentView(mWebView, params);
				mWebView.setLayoutParams(params);				
			}
		});
	}

	public static void SetVisibleWebView(final Activity _activity,final boolean isVisible) {
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (isVisible) {
					mWebView.setVisibility(View.VISIBLE);				
				} else {
					mWebView.setVisibility(View.INVISIBLE);				
				}								
			}
		});
	}

	/**
	 * word must be non-empty, since charAt(0) throws otherwise. The test is the half-open range
	 * [0x4F00, 0x9FBF); for example 'A' (0x41) gives false.
	 */
	public static boolean isChineseLanguage(String word) {
		int firstChar = word.charAt(0);

		if (firstChar >= 0x4F00 && firstChar < 0x9FBF)
			return true;
		else
			return false;
	}

	public static String GetContact(Activity _activity) {
		ContentResolver contentResolver = _activity.getContentResolver();
		Uri phoneUri = Uri.parse("content://com.android.contacts/data/phones");
		// Orders rows by group: names starting between 'ㄱ' and '힣' first, then uppercase A–Z, then
		// lowercase a–z, then the rest, with names within each group in localized order.
		String sortOrder = "case when substr(display_name, 1, 1) BETWEEN 'ㄱ' AND '힣'  then 1  "+
	"when substr(display_name, 1, 1) BETWEEN 'A' AND 'Z' then 2  "+
	"when substr(display_name, 1, 1) BETWEEN 'a' AND 'z' then 3  "+
	"else 4 end, display_name COLLATE LOCALIZED ASC";

		// Each phone row is one result, so a contact with two numbers appears twice.
		Cursor cursor = contentResolver.query(phoneUri, null, null, null,
				sortOrder);

		ArrayList<JSONObject> contactList = new ArrayList<JSONObject>();

		while (cursor.moveToNext()) {

			JSONObject jsonColumn = new JSONObject();

			// The display name column is read through the Contacts.People constant, which names
			// the same display_name column the sort order uses.
			int indexName = cursor.getColumnIndex(Contacts.People.DISPLAY_NAME);
			String name = cursor.getString(indexName);

			PrintDebug(name);

			int indexNumber = cursor.getColumnIndex(Phone.NUMBER);
			String number = cursor.getString(indexNumber);

			int indexContactId = cursor.getColumnIndex(Phone.CONTACT_ID);
			String idString = cursor.getString(indexContactId);

			try {
				jsonColumn.put("Name", name);
				jsonColumn.put("Number", number);

				jsonColumn.put("ImageURI",
						"content://com.android.contacts/contacts/" + idString);

				// contacts whose name starts with a CJK character are skipped
				if (!isChineseLanguage(name))
					contactList.add(jsonColumn);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		// ArrayList.toString wraps the JSONObject strings in brackets joined by ", ", giving a
		// JSON array string; no rows give "[]".
		return contactList.toString();
	}

	public static boolean sendSMS(final Activity _activity, final String ActionName,
			final String phoneNumber, final String textMessage) {
		// The send is only posted to the UI thread, so the true returned below means scheduled,
		// not sent.
		_activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SmsManager smsManager = SmsManager.getDefault();
				// The sent-status broadcast goes to an Intent with action ActionName; no delivery
				// intent is passed.
				PendingIntent pIntent = PendingIntent.getBroadcast(_activity, 0,
						new Intent(ActionName), 0);
				
				smsManager.sendTextMessage(phoneNumber, null, textMessage,
						pIntent, null);				
			}
		});
		
		return true;
	}

	public static String GetExternalStoragePath() {
		File externalDirectory = Environment.getExternalStorageDirectory();

		return externalDirectory.getPath();
	}

	public static void openStoryLinkImageApp(final Activity _activity, String filePath,final String fileName,final String fileNameWithoutExtension)
	{
		PrintDebug("openStoryLinkImageApp1");

		String imagePath = filePath+File.separator+fileName;
		PrintDebug("openStoryLinkImageApp2");

		File imageFile = new File(imagePath);
		PrintDebug("openStoryLinkImageApp3");

		// A missing image is first created from the drawable resource, then shared either way.
		if(!imageFile.exists())
		{
			PrintError("Image File Not Exits");

			MakeFileWithIcon(_activity,filePath,fileName,fileNameWithoutExtension);
		}

		PrintDebug("openStoryLinkImageApp4");

		Intent intent;
		
		if(isPackageInstalled(_activity, "com.kakao.story"))
		{
			PrintDebug("openStoryLinkImageApp5");

			intent = new Intent(Intent.ACTION_SEND);

			PrintDebug("openStoryLinkImageApp6");

			intent.setType("image/png");  

			PrintDebug("openStoryLinkImageApp7");

			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));

			PrintDebug("openStoryLinkImageApp8");

			intent.setPackage("com.kakao.story");

			PrintDebug("openStoryLinkImageApp9");

			_activity.startActivity(intent);		
		}else{
			// An app that is not installed gets an OK-only alert instead of an Intent.
			alert(_activity,"Not installed KakaoStory.");
		}		
	}

	public static void openStoryLinkImageApp(final Activity _activity)
	{
		// Builds a path such as <external storage>/Android/Data/<package name>.
		String filePath = GetExternalStoragePath()+ File.separator+"Android"+File.separator+"Data"+File.separator+_activity.getPackageName();
		
		openStoryLinkImageApp(_activity,filePath
				,KakaoStoryImageFileName,KakaoStoryImageFileNameWithoutExtension);
	}

	/**
	 * Posts to the UI thread, so it can be called from any thread.
	 */
	private static void alert(final Activity _activity,final String message) {
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(_activity)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.create()
				.show();
			}
		});
	}

	public static boolean isAvailableKakaoStoryIntent(final Activity _activity) {		
		Uri kakaoLinkTestUri = Uri.parse(KakaoLinkURLBaseString);

		Intent intent = new Intent(Intent.ACTION_SEND, kakaoLinkTestUri);

		// Matches only activities in the default category that accept ACTION_SEND with this URI;
		// any match gives true.
		List< ResolveInfo > list = _activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		return list != null && list.size() > 0;
	}
	
	/**
	 * Copies the drawable resource named fileNameWithoutExtension to filePath/fileName.
	 */
	private static void MakeFileWithIcon(final Activity _activity,
			final String filePath,final String fileName,final String fileNameWithoutExtension)
	{
		File appDir = new File(filePath);

		// mkdirs creates any missing parent directories; its failure is only logged, and the copy
		// below still runs.
		if(!appDir.exists() && !appDir.isDirectory())
		{
			// create empty directory          
			if (appDir.mkdirs())                  
				PrintDebug( "Directory Created");
			else
				PrintError("Directory Not Created");
		}else{
			PrintError( "Directory Already Exists");		}		

		File outputImageFile = new File(filePath+File.separator+fileName);		
		// getIdentifier returns 0 when no drawable has that name, and openRawResource then throws
		// Resources.NotFoundException before the try block.
		InputStream in = _activity.getResources().openRawResource(_activity.getResources().getIdentifier(fileNameWithoutExtension,"drawable", _activity.getPackageName()));           
		FileOutputStream out = null;

		try { 
			out = new FileOutputStream(outputImageFile); 

			byte[] buff = new byte[1024]; 

			int read = 0; 

			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((read = in.read(buff)) > 0) { 
				out.write(buff, 0, read); 
			} 
		} catch (FileNotFoundException e) { 
			PrintError("FileNotFoundException e : "+e.getMessage());
			e.printStackTrace();			
		} catch (IOException e) { 
			PrintError("IOException e : "+e.getMessage());
			e.printStackTrace();			
		} finally {
			// The input is closed first, and the output only if it was opened.
			try {
				in.close(); 
				if (out != null)
					out.close();
			} catch (IOException e) {
				PrintError("IOException e : "+e.getMessage());
			}
		}
	}
	
	public static  boolean isPackageInstalled(final Activity _activity,final String packageName) {
		boolean ret = false;		
		final PackageManager pm = _activity.getPackageManager();
		// Linear scan over installed applications, stopping at the first exact name match.
		final List<ApplicationInfo> packages = pm.getInstalledApplications(0);

		for (ApplicationInfo packageInfo : packages) {

			if(packageInfo.packageName.equals(packageName))
			{
				ret = true;
				PrintDebug("isPackageInstalled PackageInstalled");
				break;	
			}					
		}

		return ret;
	}
	
	public static void sendPostingLink(final Activity _activity, 
			String title, 
			String desc, 
			String imageUrl, 
			String linkUrl, 
			String author) throws NameNotFoundException {
		String encoding = "UTF-8";

		// Hashtable rejects null values, so a null title, desc or author-side map entry throws
		// NullPointerException; the capacity of 1 grows as entries are added.
		Map<String, Object> urlInfoAndroid = new Hashtable<String, Object>(1);
		urlInfoAndroid.put("title", title);
		urlInfoAndroid.put("desc", desc);
		// The image URL is passed as a one-element array under "imageurl".
		urlInfoAndroid.put("imageurl", new String[] {imageUrl});
		urlInfoAndroid.put("type", "article");		

		final StoryLink storyLink = StoryLink.getLink(_activity);	

		if(!isPackageInstalled(_activity,"com.kakao.story"))
		{		
			alert(_activity,"Not installed KakaoStory.");	
			
		}else{
			// Passes the link, this app's package name and version name, the author, UTF-8 and the
			// metadata map. getPackageInfo throws NameNotFoundException, declared by this method,
			// if the own package cannot be found.
			storyLink.openKakaoLink(_activity, 
					linkUrl, 
					_activity.getPackageName(), 
					_activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0).versionName,
					author, 
					encoding, 
					urlInfoAndroid);	
		}		
	}
	
	private static void PrintDebug(String msg) {
		// Logging depends on the compile-time DEBUG constant; PrintError always logs.
		if (DEBUG)
			Log.v(TAG, msg);
	}

	private static void PrintError(String msg) {
		Log.e(TAG, msg);
	}
}
