/*
 * Wraps AudioManager's focus calls around one OnAudioFocusChangeListener. requestFocus drops any
 * earlier request, registers a new listener that forwards every change to the caller, and reports
 * an immediate grant as a gain. Each change reaches the Listener twice, once by name and code and
 * once as GAINED or LOST. abandonFocus needs the same listener object that was registered, which
 * the field keeps.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks the AudioManager for audio focus and tells a listener whenever it is gained or lost.
 */
final class AudioFocusTracker {

    interface Listener {

        enum AudioFocusState { GAINED, LOST }

        void onStateChanged(AudioFocusState audioFocusState);

        /**
         * @param audioFocusChangeId the name of the change
         * @param audioFocusStateChange AudioManager's code of the change
         */
        void onFocusChange(String audioFocusChangeId, int audioFocusStateChange);
    }

    private final AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;

    AudioFocusTracker(final Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @SuppressWarnings("deprecation")
    void requestFocus(final Listener listener) {
        // Abandoning first means a second request does not leave the old listener registered.
        abandonFocus();
        focusChangeListener = change -> dispatch(listener, change);
        if (audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            dispatch(listener, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @SuppressWarnings("deprecation")
    void abandonFocus() {
        if (focusChangeListener != null) {
            audioManager.abandonAudioFocus(focusChangeListener);
            focusChangeListener = null;
        }
    }

    private static void dispatch(final Listener listener, final int change) {
        listener.onFocusChange(getChangeName(change), change);
        // AudioManager's gain codes are positive and its loss codes negative, so the sign alone
        // decides the state; LOSS_TRANSIENT_CAN_DUCK, for example, reports LOST.
        listener.onStateChanged(change > 0 ? Listener.AudioFocusState.GAINED : Listener.AudioFocusState.LOST);
    }

    private static String getChangeName(final int change) {
        switch (change) {
            case AudioManager.AUDIOFOCUS_LOSS: return "LOSS";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: return "LOSS_TRANSIENT";
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: return "LOSS_TRANSIENT_CAN_DUCK";
            // Every code that is not one of the three losses, including the transient gains, is
            // named GAIN.
            default: return "GAIN";
        }
    }
}
