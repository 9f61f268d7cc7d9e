package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.app.IntentService;
import android.content.Intent;

/**
 * SKELETON: to be written (issue 4).
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        throw new UnsupportedOperationException();
    }
}
