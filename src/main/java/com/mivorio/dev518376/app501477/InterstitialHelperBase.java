/*
 * Static state shared by interstitial helpers, plus a receiver for audio playback state
 * broadcasts. When a broadcast with the expected action reports the Paused state while
 * audioPausedPending is set, the receiver stores its parcelable extra in pendingAudioItem. Any
 * Paused report clears the pending flag.
 */
package com.mivorio.dev518376.app501477;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
	static android.support.v4.content.LocalBroadcastManager localBroadcastManager = null;
	static AudioServiceReceiver audioServiceReceiver = null;
	static AudioItem pendingAudioItem = null;
	static boolean audioPausedPending = false;

	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if ("".equals(action)) {
					String stateString = intent.getStringExtra("");
					AudioStates.PlaybackState state = AudioStates.PlaybackState.valueOf(stateString);
					switch(state) {
					case Paused:
						if (audioPausedPending) {
							pendingAudioItem = intent.getParcelableExtra("");
						}
						audioPausedPending = false;
						break;
					}
				}
			}
		}
	}
}
