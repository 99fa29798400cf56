/*
 * Static entry point: each getInstance call logs a check message and creates a fresh NHNBridge,
 * replacing the one kept in bridge.
 */
package kr.co.fenvorix.unitynavergame;

import android.util.Log;

public class NHNBridgeBase {

	public static NHNBridge bridge;
	
	public static NHNBridge getInstance()
	{
		//Initialize Check Message
		Log.i("Unity","Naver v1.130718_1");
		
		bridge = new NHNBridge();
		
		return bridge;
	}		
}
