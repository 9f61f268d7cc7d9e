/*
 * Plays one stream at a time with a single MediaPlayer, driven by start intents. PLAY releases any
 * current player, enters the foreground with a notification and prepares the new Uri
 * asynchronously, so playback begins in the prepared callback. STOP releases the player, leaves
 * the foreground and stops the service. The notification title comes from the static playlist
 * field, which playlist managers set from their own threads. Binding returns null.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;

/**
 * The foreground service that plays one track at a time. PLAY plays the intent's Uri, its
 * notification showing the current playlist's name and the track's title; STOP stops playing and
 * leaves the foreground. The playlist managers hand it the playlist they load or expand.
 */
public class AudioService extends Service {

    static final String ACTION_PLAY = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioService.action.PLAY";
    static final String ACTION_STOP = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioService.action.STOP";
    static final String EXTRA_TITLE = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TITLE";

    private static final String CHANNEL_ID = "audio_playback";

    /**
     * Set on a playlist manager's worker thread, read on the main thread.
     */
    private static volatile Playlist playlist;

    /**
     * The player of the current track; null when nothing plays.
     */
    MediaPlayer player;

    static void onPlaylistLoaded(final Playlist playlist) {
        AudioService.playlist = playlist;
    }

    static void onPlaylistExpanded(final Playlist playlist) {
        AudioService.playlist = playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW shows the notification without sound. Recreating an existing channel
            // on a later onCreate does not add a second one.
            final NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_player_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Any other action is ignored. START_NOT_STICKY means the system does not restart the
        // service with a null intent after killing it.
        if (ACTION_PLAY.equals(intent.getAction())) {
            play(intent.getData(), intent.getStringExtra(EXTRA_TITLE));
        } else if (ACTION_STOP.equals(intent.getAction())) {
            releasePlayer();
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Replaces the current track with this one, which starts once it is prepared.
     */
    private void play(final Uri uri, final String title) {
        // The old player is released before the new one is made, so two tracks never play at once.
        // startForeground comes before preparing, so the service is in the foreground while the
        // stream loads.
        releasePlayer();
        startForeground(R.id.audio_playback_notification, buildNotification(title));
        player = new MediaPlayer();
        // prepareAsync keeps the main thread free while the stream buffers; start then runs in the
        // prepared callback on the main thread, where the player was created.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(this, uri);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure no player is kept and the notification is removed, but the service keeps
            // running until STOP.
            releasePlayer();
            stopForeground(true);
        }
    }

    private Notification buildNotification(final String title) {
        // Read once into a local, since a manager thread can replace the playlist at any time;
        // with none set, only the track title shows.
        final Playlist current = playlist;
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(current == null ? null : current.name)
                .setContentText(title)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .build();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player when the system destroys the service without a STOP.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
