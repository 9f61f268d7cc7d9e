/*
 * Runs each load request on the IntentService worker thread. It builds an empty map capped at
 * AudioCacheService's maximum size, fills it from the app-private file named in the intent,
 * registers it under that name and reports LOADED, FILE_NOT_FOUND or ERROR as a local broadcast.
 * The broadcast passes back the file name and the merge-and-delete flag unchanged, so the receiver
 * can act on the original request.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an audio cache map from the app's file of that name in a background thread, registers it
 * with AudioCacheService under the name and broadcasts the outcome.
 */
public class AudioCacheLoader extends IntentService {

    private static final String BROADCAST_LOADED = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheLoader.broadcast.LOADED";
    private static final String BROADCAST_FILE_NOT_FOUND = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    private static final String BROADCAST_ERROR = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheLoader.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME";
    private static final String EXTRA_MERGE_AND_DELETE = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String name = intent.getStringExtra(EXTRA_FILENAME);
        String result;
        try {
            // No delete listener is attached, so records evicted while reading past maxSize have
            // their files deleted without anyone being told.
            final AudioCacheMap cache = new AudioCacheMap(AudioCacheService.getMaxCacheSize(), null);
            try (InputStream in = openFileInput(name)) {
                cache.read(in);
            }
            AudioCacheService.registerCache(name, cache);
            result = BROADCAST_LOADED;
        } catch (FileNotFoundException e) {
            result = BROADCAST_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            result = BROADCAST_ERROR;
        }

        final Intent broadcast = new Intent(result);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, name);
        broadcast.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
