package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.app.IntentService;
import android.content.Intent;

/**
 * SKELETON: to be written (issue 4).
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        throw new UnsupportedOperationException();
    }
}
