/*
 * Holds the playback states of audio; Paused is the only one.
 */
package com.mivorio.dev518376.app501477;

public final class AudioStates {
    public enum PlaybackState {
        Paused
    }
}
