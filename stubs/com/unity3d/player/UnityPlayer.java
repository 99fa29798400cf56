/*
 * Stand-in for the Unity engine's player, the host that loads these plug-ins and is served by no
 * registry. It holds the game's current activity and takes the messages that the plug-ins send to
 * the game: each is printed and kept, so that the example and the tests read what the game got.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	/** Every message the game received, in order, as "gameObject.method: message". */
	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String received = gameObject + "." + method + ": " + message;
		System.out.println("Unity received " + received);
		messages.add(received);
	}
}
