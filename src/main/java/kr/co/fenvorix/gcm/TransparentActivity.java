/*
 * Shows the interactive push types handed over by GCMIntentService. For receiverType 2 it shows a
 * modal two-button dialog. For type 3 it downloads an ad image on an AsyncTask and overlays it
 * with a close button. Accepting either view opens linkUrl through an ACTION_VIEW intent, and
 * dismissing it, or an image that fails to load, closes the activity.
 */
package kr.co.fenvorix.gcm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class TransparentActivity extends Activity 
{
	private final boolean DEBUG = true;
	private final String TAG = "TransparentActivity";
	
	/**
	 * Set to this only for type 3, so the DownImage task can post back to the UI thread; it stays
	 * null for other types.
	 */
	Activity activity;
	
	ImageView frameImageView;
	Button closeButton;
	/**
	 * Written by DownImage on its background thread, then read on the UI thread inside the
	 * runnable it posts.
	 */
	Bitmap bitmap;
	
	RelativeLayout frameLayout;
	ImageView bgImageView;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		// GCMIntentService starts this activity only after parsing receiverType as 2 or 3, so on
		// that path the extra is present and numeric.
		int action = Integer.parseInt(intent.getStringExtra("receiverType"));
		
		String linkUrl = intent.getStringExtra("linkUrl");
		
		
		switch (action)
		{			
		case 2: //alerdialog
			String title = intent.getStringExtra("titleMsg");
			String message = intent.getStringExtra("text");
			String yes = intent.getStringExtra("yes");
			String no = intent.getStringExtra("no");
			
			// If either label is missing, both revert to Yes and No, so custom and default labels
			// are never mixed.
			if(yes == null || yes.equals("") || no == null || no.equals(""))
			{
				yes = "Yes";
				no = "No";
			}
			
			ShowAlertDialog(title, message, linkUrl, yes, no);
			
			break;
			
		case 3: //admage
			activity = this;
			
			String imageUrl = intent.getStringExtra("imageUrl");
			String buttonSize = intent.getStringExtra("buttonSize");
			
			// buttonSize is in dp, and the default is 32 dp.
			if(buttonSize == null || buttonSize.equals(""))
				buttonSize = "32";
			
			// The download runs off the UI thread, so onCreate returns with no content view until
			// the image arrives.
			new DownImage().execute(imageUrl, linkUrl, buttonSize);
			
			break;
			
		default:
			PrintError("Action type is Unknown.");
			break;
		}
	}
	
	private class DownImage extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... params) 
		{
			String imageUrl = params[0];
			final String linkUrl = params[1];
			final String dip = params[2];
			
			PrintDebug("Image url : " + imageUrl + "Link url : " + linkUrl + ",\tDip : " + dip);
			
			try {
				// Network IO happens here in doInBackground; any IOException, including a
				// malformed URL, finishes the activity without showing anything.
				InputStream is = (InputStream)new URL(imageUrl).getContent();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				
				// Views may only be built on the UI thread, so the result is handed over through a
				// runnable posted via activity.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{
						// content that is not an image decodes to null: nothing to show
						if(bitmap == null)
							finish();
						else
							ShowImageView(bitmap, linkUrl, dip);
					}
				});
			} catch (MalformedURLException e) {
				e.printStackTrace();
				finish();
			} catch (IOException e) {
				e.printStackTrace();
				finish();
			}
			
			return null;
		}		
	}
	
	private void PrintDebug(String msg)
	{
			Log.v(TAG, msg);
	}
	
	private void PrintError(String msg)
	{
			Log.e(TAG, msg);
	}
	
	@SuppressLint("NewApi")
	private void ShowImageView(Bitmap adImage, final String link, String dip)
	{
		// The view is built in code, with no layout resource: a full-screen RelativeLayout holding
		// a dimmed backdrop, the ad image centred at its pixel size, and the close button.
		frameLayout = new RelativeLayout(this);
		frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
		frameLayout.setId(9997);
		frameLayout.setVisibility(View.VISIBLE);
		
		bgImageView = new ImageView(this);
		// An alpha of 100 out of 255 gives a translucent black backdrop behind the ad.
		bgImageView.setBackgroundColor(Color.argb(100, 0, 0, 0));
		bgImageView.setVisibility(View.VISIBLE);
		
		frameImageView = new ImageView(this);
		// Ids 101 and 102 let the close button's ALIGN rules refer to the image view.
		frameImageView.setId(101);
		frameImageView.setVisibility(View.VISIBLE);
		frameImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				GoPlayStore(link);
				finish();				
			}
		});
		
		Drawable d = new BitmapDrawable(getApplicationContext().getResources(), adImage);	
		
		// setBackground exists only from API 16, so older versions use setBackgroundDrawable.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			frameImageView.setBackground(d);
		else
			frameImageView.setBackgroundDrawable(d);
		
		
		closeButton = new Button(this);
		closeButton.setId(102);
		closeButton.setVisibility(View.VISIBLE);
		
		// The close icon is loaded from the app's assets; if it is missing, getBitmap returns null
		// and the drawable wraps no bitmap.
		Drawable dButton = new BitmapDrawable(getApplicationContext().getResources(), getBitmap("gcm/close_button_128_1.png"));
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			closeButton.setBackground(dButton);
		else
			closeButton.setBackgroundDrawable(dButton);
			
	
		// The order of adding sets the drawing order: backdrop, then image, then the button on
		// top.
		frameLayout.addView(bgImageView);
		frameLayout.addView(frameImageView);
		frameLayout.addView(closeButton);
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;		
		
		
		RelativeLayout.LayoutParams frameLayoutParams = new RelativeLayout.LayoutParams(w, h);
		frameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		bgImageView.setLayoutParams(frameLayoutParams);
		
		// The image is shown at its raw bitmap size in pixels, not scaled to fit the screen.
		RelativeLayout.LayoutParams imageLayout = new RelativeLayout.LayoutParams(adImage.getWidth(), adImage.getHeight());
		imageLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		frameImageView.setLayoutParams(imageLayout);
		
		// Example: the default 32 dp at density 2.0 gives a 64 px square; a non-numeric buttonSize
		// makes Float.valueOf throw.
		int buttonSize = getPxFromDip(Float.valueOf(dip)); 
		
		// close button sits on the top-right corner of the ad image
		RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
		buttonLayout.addRule(RelativeLayout.ALIGN_RIGHT, frameImageView.getId());
		buttonLayout.addRule(RelativeLayout.ALIGN_TOP, frameImageView.getId());
		closeButton.setLayoutParams(buttonLayout);
		
		this.addContentView(frameLayout, frameLayout.getLayoutParams());	
	}
	
	
	private int getPxFromDip(float dip)
    {
            // applyDimension multiplies dp by the display density and the cast truncates, so 33 dp
            // at density 1.5 becomes 49.5 and then 49 px.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
	
	/**
	 * Any failure to open or decode the asset is logged and yields null rather than an exception.
	 */
	private Bitmap getBitmap(String filename) {
		Bitmap bitmap = null;
		try {
			InputStream is = getAssets().open(filename);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
			
		} catch (Exception e) {
			Log.e("Unity", "Error while Loading Image");
		}
		
		
		return bitmap;
	}
	
	private void GoPlayStore(final String link)
	{
		// Hands the link to whichever app handles ACTION_VIEW for that URI, such as a browser or
		// store app.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
	}
	
	
	
	public void ShowAlertDialog(String title, String message, final String link, String yes, String no)
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle(title);
		
		// setCancelable(false) means the back key and outside taps cannot dismiss the dialog; the
		// user must press one of the two buttons, and both end the activity.
		alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton(yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) 
			{
				GoPlayStore(link);
				
				dialog.cancel();
				
				finish();
			}
		}).setNegativeButton(no,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {			
				dialog.cancel();
				
				finish();
			}
		});
	
		// 다이얼로그 생성
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// 다이얼로그 보여주기
		alertDialog.show();
	}
	
}
