/*
 * Declares the callback through which an audio cache reports each item's status change.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

/**
 * Implemented by the parts that follow an audio cache.
 */
public interface AudioCacheListener {

    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheStatus status);
    }
}
