package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * SKELETON: to be written (issue 5).
 */
public class AudioService extends Service {

    static final String ACTION_PLAY = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioService.action.PLAY";
    static final String ACTION_STOP = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioService.action.STOP";
    static final String EXTRA_TITLE = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TITLE";

    static void onPlaylistLoaded(final Playlist playlist) { throw new UnsupportedOperationException(); }
    static void onPlaylistExpanded(final Playlist playlist) { throw new UnsupportedOperationException(); }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
