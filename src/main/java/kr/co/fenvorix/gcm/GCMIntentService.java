/*
 * Receives push messages from the GCM base service and acts on each one according to its numeric
 * receiverType extra. A message can become a plain or big-picture system notification, a toast on
 * the main thread, a translucent activity for dialogs and ad images, or metadata forwarded to the
 * Unity object FenvorixGCM. Registration, unregistration and error callbacks are also relayed to
 * that object through UnitySendMessage. A static foreground flag, set by SetFocus, decides whether
 * types 4 and 10 send metadata straight to the game. Metadata from types 0 and 10 is also stored
 * in the mGCM shared preferences.
 */
package kr.co.fenvorix.gcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("ShowToast")
public class GCMIntentService extends GCMBaseIntentService {
	
	private static String TAG = "GCMIntentService";
	/**
	 * When false, PrintDebug and PrintError log nothing.
	 */
	private static boolean DEBUG = true;
	
	/**
	 * Static, so it is shared by every instance of the service; it is written only by SetFocus and
	 * read by onMessage for types 4 and 10. It starts false, so until SetFocus(true) is called
	 * those types never reach Unity directly.
	 */
	private static boolean isForeGround = false;
		
	/**
	 * Called from outside this class to report whether the game has focus; the value stays until
	 * the next call, since nothing here resets it.
	 */
	public static void SetFocus(boolean isFocused)
	{
		isForeGround = isFocused;
	}
	
	@Override
	public boolean onRecoverableError(Context context, String errorId) {
		PrintDebug("onRecoverableError Id : " + errorId);
		
		
		// The error id gets an "onRecoverableError : " prefix so the Unity side can tell it from a
		// registration id, which arrives on the same method with no prefix.
		UnityPlayer.UnitySendMessage("FenvorixGCM", "MessageFromGCMClass", "onRecoverableError : " + errorId);
		return false;
	}

	@Override
	protected void onError(Context context, String errorId) {
		PrintDebug("onError Id : " + errorId);
		
		UnityPlayer.UnitySendMessage("FenvorixGCM", "MessageFromGCMClass", "onError : " + errorId);
	}

	
	
	@Override
	protected void onMessage(Context context, Intent intent) 
	{	
		PrintDebug("version 130806_1 onMessage packageName : " + intent.getStringExtra("packageName"));

		String receiverType = intent.getStringExtra("receiverType");
		
		PrintDebug("onMessage receiverType : " + receiverType);
		
		// A missing receiverType falls back to type 0, the path that saves metadata and then shows
		// a notification.
		if(receiverType == null)
		{
			PrintError("Receiver Type is NULL");
			receiverType = "0"; //default type;
		}
		
		// A non-numeric receiverType makes parseInt throw NumberFormatException, which is not
		// caught here.
		int GCMType = Integer.parseInt(receiverType);
		
		switch(GCMType)
		{
		
		case 0: //notification
			// Metadata is saved before the notification is shown, so it persists even though
			// nothing is sent to Unity on this path.
			TryToSaveMetaData(intent);
			ShowNotification(context, intent);
			break;
		case 1: //toast massage
			ShowToast(context, intent);
			break;
		// Types 2 and 3 take the same path; TransparentActivity reads receiverType again from the
		// forwarded intent to choose between the dialog and the ad image.
		case 2: //alertdialog
			StartTransparentActivity(context, intent);
			break;
		case 3: //adimage
			StartTransparentActivity(context, intent);
			break;
			
		// Metadata only: it is delivered to Unity while the game is in the foreground; otherwise
		// it is dropped, with no notification and nothing saved.
		case 4:
			if(isForeGround == true)
				SendMetaData(context, intent);

			break;
			
		case 5: //notification
			ShowStylishNotification(context, intent);
			break;
			
		// Example: with isForeGround false, metaData is stored and a plain notification is shown;
		// with true, it is stored and sent to Unity, and no notification appears.
		case 10: //save meta and notification
			TryToSaveMetaData(intent);
			
			if(isForeGround == true)
				SendMetaData(context, intent);
			else
				ShowNotification(context, intent);
			
			break;
			
		default:
			PrintError("GCMType is Unknown Type : " + GCMType);
			break;
		}
	}
	
	private void TryToSaveMetaData(Intent intent)
	{
		String metaData = intent.getStringExtra("metaData");
		PrintDebug("(Try Save MetaData)");
		
		// Null or empty metadata leaves any previously saved value in place.
		if(metaData == null || metaData.equals(""))
		{
			PrintError("Try to save meta Data but there is nothing.");
		}
		else
		{			
			SharedPreferences preference = getSharedPreferences("mGCM", Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = preference.edit();
        	
        	// Only one value is kept, so each new message overwrites the last one under the key
        	// metaData; commit writes synchronously and its result is ignored.
        	editor.putString("metaData", metaData);	            	
        	editor.commit();
		}
	}
	private void SendMetaData(Context context, Intent intent)
	{
		String metaData = intent.getStringExtra("metaData");
		// metaData may be null here and is passed to Unity as it is.
		PrintDebug("metaData : " + metaData);
		
		UnityPlayer.UnitySendMessage("FenvorixGCM", "MetaDataFromGCMClass", metaData);
	}
	
	//Start Transparent Activity
	private void StartTransparentActivity(Context context, Intent intent)
	{
		PrintDebug("StartTransparentActivity");
		// The incoming GCM intent is reused, so all its extras (receiverType, titleMsg, imageUrl,
		// linkUrl and so on) reach TransparentActivity unchanged; only its target class and flags
		// are replaced.
		intent.setClass(context, TransparentActivity.class);
		// NEW_TASK is needed because the activity is started from a service, not from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	//Show Toast Message
	private void ShowToast(final Context context, Intent intent)
	{
		PrintDebug("ShowToast4");
		
		final String text = intent.getStringExtra("text");
		// onMessage runs on the IntentService worker thread, so the toast is posted to the main
		// looper, where a Looper is available.
		Handler h = new Handler(Looper.getMainLooper());
		h.post(new Runnable() 
		{
            @Override
            public void run() 
            {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
	}
	
	@SuppressLint("ShowToast")
	private void ShowNotification(Context context, Intent intent)
	{		
		String uniqueAppId = intent.getStringExtra("uniqueAppId");
		String packageName = intent.getStringExtra("packageName");
		String smallMsg = intent.getStringExtra("smallMsg");
		String titleMsg = intent.getStringExtra("titleMsg");
		String text = intent.getStringExtra("text");
		String largeMsg = intent.getStringExtra("largeMsg");
		
		
		// Only the display strings get empty defaults; uniqueAppId and packageName must be
		// present, and largeMsg is passed on even if null.
		if(smallMsg == null)
			smallMsg = "";
		if(titleMsg == null)
			titleMsg = "";
		if(text == null)
			text = "";
		
		// uniqueAppId must be numeric or parseInt throws; on API 16 and up it becomes the
		// notification id.
		if(uniqueAppId != null && packageName != null)
			ShowNotification(context, Integer.parseInt(uniqueAppId), packageName, smallMsg, largeMsg, text, titleMsg);
		else
			PrintError("Data is null. Detail -> packageName : " + packageName + ",\tsmallMsg : " + smallMsg + ",\ttitleMsg : " + titleMsg + ",\ttext : " + text);
	}
	@SuppressLint("ShowToast")
	private void ShowStylishNotification(Context context, Intent intent)
	{		
		String uniqueAppId = intent.getStringExtra("uniqueAppId");
		String packageName = intent.getStringExtra("packageName");
		String smallMsg = intent.getStringExtra("smallMsg");
		String titleMsg = intent.getStringExtra("titleMsg");
		String text = intent.getStringExtra("text");
		String largeMsg = intent.getStringExtra("largeMsg");
		String iconLarge = intent.getStringExtra("iconLarge");
		String imageBig = intent.getStringExtra("imageBig");
		
		// Unlike ShowNotification, every extra except largeMsg is required here; if one is
		// missing, an error is logged and nothing is shown.
		if(uniqueAppId != null && packageName != null && smallMsg != null && titleMsg != null && text != null && iconLarge != null && imageBig != null)
			ShowStylishNotification(context, Integer.parseInt(uniqueAppId), packageName, smallMsg, largeMsg, text, titleMsg, iconLarge, imageBig);
		else
			PrintError("Data is null. Detail -> packageName : " + packageName + ",\tsmallMsg : " + smallMsg + ",\ttitleMsg : " + titleMsg + ",\ttext : " + text);
	}
	
	@Override
	protected void onRegistered(Context context, String regId) {
		PrintDebug("onRegistered regid : " + regId);
		
		// The raw registration id goes to the same Unity method as the error messages, but with no
		// prefix.
		UnityPlayer.UnitySendMessage("FenvorixGCM", "MessageFromGCMClass", regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		PrintDebug("onUnregistered regid : " + regId);
		
		// Unregistration uses the same target, method and unprefixed format as registration.
		UnityPlayer.UnitySendMessage("FenvorixGCM", "MessageFromGCMClass", regId);
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void ShowNotification(Context context, int uniqueAppId,  String packageName, String smallMsg, String largeMsg, String text, String titleMsg) 
	{
		// The builder path runs on API 16 and above; older devices use the Notification
		// constructor in the else branch.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			// Tapping the notification opens the app named by packageName through its launch
			// intent. Request code 1 with FLAG_UPDATE_CURRENT means every notification shares one
			// PendingIntent, refreshed by the latest one.
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	
			Resources res = context.getResources();
			Notification.Builder builder = new Notification.Builder(context);
	
			// Icons are looked up by name at runtime, so drawables named noti_icon and
			// noti_icon_small must exist in this app's resources; a missing name yields 0.
			int drawableIcon = getResources().getIdentifier("noti_icon", "drawable", getPackageName());
			int drawableSmallIcon = getResources().getIdentifier("noti_icon_small", "drawable", getPackageName());
			
			builder.setContentIntent(contentIntent).setSmallIcon(drawableSmallIcon).setLargeIcon(BitmapFactory.decodeResource(res, drawableIcon)).setTicker(smallMsg).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(titleMsg).setContentText(text);
	
			Notification n;
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				n = builder.getNotification();
			}
			else {
				n = builder.build();
			}
	
			n.number = 6;
			
			// With uniqueAppId as the id, each app id keeps its own notification, and a repeated
			// id replaces the earlier one.
			nm.notify(uniqueAppId, n);
		}
		else
		{			
			PrintDebug("receive msg "+text);
			int drawableId = getResources().getIdentifier("noti_icon", "drawable", getPackageName());
			
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	
			//Notification status bar icon 
			Notification noti = new Notification(drawableId, smallMsg, System.currentTimeMillis());		
			// Auto Close whne notification is selected						
			noti.flags |= Notification.FLAG_AUTO_CANCEL; 
			noti.defaults |= Notification.DEFAULT_ALL; 
	
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			noti.setLatestEventInfo(context, titleMsg, text, contentIntent);
			// This older-API path always posts with id 1, so each new notification replaces the
			// previous one whatever uniqueAppId is.
			nm.notify(1, noti);
		}
	}
	
	
	/**
	 * Downloads and decodes an image synchronously on the calling thread. It returns null on any
	 * IOException, including MalformedURLException for a bad URL, or when the response does not
	 * decode. Connect and read are each capped at 3000 ms.
	 */
	public Bitmap getBitmapFromUrl(String urlString)
	{
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			connection.setInstanceFollowRedirects(true);
			connection.connect();
			
			InputStream is = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			PrintError("Bitmap Creation Error");
			e.printStackTrace();

		} finally {
			// The connection is released whether or not decoding succeeded.
			if(connection != null)
				connection.disconnect();
		}
		
		return bitmap;
	}
	
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void ShowStylishNotification(Context context, int uniqueAppId,  String packageName, String smallMsg, String largeMsg, String text, String titleMsg, String iconLarge, String imageBig) 
	{
		PrintDebug("Android Version : " + Build.VERSION.SDK_INT);
		
		// Same version split as ShowNotification; only the builder path uses iconLarge and
		// imageBig, and the older path ignores both.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
		{
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	
			Notification.Builder builder = new Notification.Builder(context);
	
			int drawableSmallIcon = getResources().getIdentifier("noti_icon_small", "drawable", getPackageName());
			
			// Both images are fetched here on the onMessage worker thread before the notification
			// is built; a failed download passes null as the large icon or big picture.
			builder.setContentIntent(contentIntent).setSmallIcon(drawableSmallIcon).setLargeIcon(getBitmapFromUrl(iconLarge)).setTicker(smallMsg).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(titleMsg).setStyle(new Notification.BigPictureStyle().bigPicture(getBitmapFromUrl(imageBig))).setContentText(text);
	
			Notification n;
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			{
				n = builder.getNotification();
			}
			else {
				n = builder.build();
			}
			
			// Posted under uniqueAppId, so a stylish and a plain notification with the same id
			// replace each other.
			nm.notify(uniqueAppId, n);
		}
		else
		{			
			PrintDebug("receive msg "+text);
			int drawableId = getResources().getIdentifier("noti_icon", "drawable", getPackageName());
			
			NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	
			//Notification status bar icon 
			Notification noti = new Notification(drawableId, smallMsg, System.currentTimeMillis());		
			// Auto Close whne notification is selected						
			noti.flags |= Notification.FLAG_AUTO_CANCEL; 
			noti.defaults |= Notification.DEFAULT_ALL; 
	
			Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			noti.setLatestEventInfo(context, titleMsg, text, contentIntent);
			nm.notify(1, noti);
		}
	}
	
	/**
	 * Both helpers log under the shared TAG, at verbose and error level respectively.
	 */
	private void PrintDebug(String msg)
	{
		if(DEBUG)
			Log.v(TAG, msg);
	}
	
	private void PrintError(String msg)
	{
		if(DEBUG)
			Log.e(TAG, msg);
	}

	

	
}
