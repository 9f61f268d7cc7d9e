/*
 * Saves a registered audio cache map on request. onStartCommand moves the service into the
 * foreground at once. Then onHandleIntent, on the worker thread, looks the map up by file name in
 * AudioCacheService, writes it to the app-private file of that name and broadcasts SAVED,
 * CANCELLED when no map is registered, or ERROR. Each handled intent ends by leaving the
 * foreground.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the audio cache map registered under a name to the app's file of that name in a
 * background thread, as a foreground service, and broadcasts the outcome.
 */
public class AudioCacheSaver extends IntentService {

    private static final String BROADCAST_SAVED = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheSaver.broadcast.SAVED";
    private static final String BROADCAST_CANCELLED = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheSaver.broadcast.CANCELLED";
    private static final String BROADCAST_ERROR = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheSaver.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /**
     * Brings a service started with startForegroundService into the foreground, with the
     * notification channel AudioCacheService creates. AudioCacheUpdater uses it too.
     */
    static void startForeground(final Service service) {
        final Notification notification = new NotificationCompat.Builder(service, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .build();
        // Both services that call this use the same notification id, so their notifications
        // replace each other rather than stacking.
        service.startForeground(R.id.audio_cache_notification, notification);
    }

    /**
     * Each start from startForegroundService must reach startForeground soon, so it happens here
     * on the main thread rather than when the queued intent is handled.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        startForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String name = intent.getStringExtra(EXTRA_FILENAME);
        final AudioCacheMap cache = AudioCacheService.getCache(name);
        // CANCELLED stays the result when AudioCacheService has no map registered under the name.
        String result = BROADCAST_CANCELLED;
        if (cache != null) {
            try {
                // MODE_PRIVATE replaces the file's contents. try-with-resources closes the stream,
                // since write only flushes it.
                try (OutputStream out = openFileOutput(name, MODE_PRIVATE)) {
                    cache.write(out);
                }
                result = BROADCAST_SAVED;
            } catch (IOException e) {
                e.printStackTrace();
                result = BROADCAST_ERROR;
            }
        }

        final Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, name);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        // Leaves the foreground and removes the notification. The IntentService itself stops once
        // its queue is empty.
        stopForeground(true);
    }
}
