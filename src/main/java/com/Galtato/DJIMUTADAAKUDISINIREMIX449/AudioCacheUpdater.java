/*
 * Marks one URL as downloaded in a named audio cache file and saves it. If AudioCacheService has a
 * map registered under the name, that map is changed in memory and written out. Otherwise the file
 * is read into a fresh map, changed and written back, and nothing is written when neither exists.
 * onStartCommand moves the service into the foreground for each start, and the broadcast of SAVED,
 * CANCELLED or ERROR carries all extras of the request.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records a finished download in an audio cache file other than the current one, in a background
 * thread as a foreground service, and broadcasts the outcome with the request's extras.
 */
public class AudioCacheUpdater extends IntentService {

    private static final String ACTION_SET_DOWNLOADED = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheUpdater.action.SET_DOWNLOADED";

    private static final String BROADCAST_SAVED = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheUpdater.broadcast.SAVED";
    private static final String BROADCAST_CANCELLED = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheUpdater.broadcast.CANCELLED";
    private static final String BROADCAST_ERROR = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheUpdater.broadcast.ERROR";

    private static final String EXTRA_AUDIO_CACHE_FILENAME = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUDIO_CACHE_FILENAME";
    private static final String EXTRA_KEY = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.KEY";
    private static final String EXTRA_PATH = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.PATH";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    /**
     * As in AudioCacheSaver, startForeground follows each start at once.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        AudioCacheSaver.startForeground(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Intents with any other action are ignored, but they still reach stopForeground below.
        if (ACTION_SET_DOWNLOADED.equals(intent.getAction())) {
            final String name = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
            final String key = intent.getStringExtra(EXTRA_KEY);
            String result = BROADCAST_CANCELLED;
            // The registered map holds the file's latest state; without one the file is read
            AudioCacheMap cache = AudioCacheService.getCache(name);
            try {
                // getFileStreamPath gives the File that openFileInput would open, so a file that
                // was never saved leads to CANCELLED instead of FileNotFoundException.
                if (cache == null && getFileStreamPath(name).exists()) {
                    // A map read here has no listeners and is not registered, so it lives only for
                    // this request.
                    cache = new AudioCacheMap(AudioCacheService.getMaxCacheSize(), null);
                    try (InputStream in = openFileInput(name)) {
                        cache.read(in);
                    }
                }
                if (cache != null) {
                    // setPath, setCached and setStatus each create the record if needed. setStatus
                    // comes last, so the status listener of a registered map is told only after
                    // path and cached are set.
                    cache.setPath(key, intent.getStringExtra(EXTRA_PATH));
                    cache.setCached(key, true);
                    cache.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
                    // The whole map is written, so when cache came from the registry, its other
                    // in-memory changes are saved too.
                    try (OutputStream out = openFileOutput(name, MODE_PRIVATE)) {
                        cache.write(out);
                    }
                    result = BROADCAST_SAVED;
                }
            } catch (IOException e) {
                e.printStackTrace();
                result = BROADCAST_ERROR;
            }

            final Intent broadcast = new Intent(result);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // putExtras copies the request's file name, key and path, so receivers can tell which
            // download the result belongs to.
            broadcast.putExtras(intent);
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        }
        stopForeground(true);
    }
}
