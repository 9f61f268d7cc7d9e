/*
 * Chooses the URI a player should open for an AudioItem and delivers it through a FetchListener
 * synchronously, so onFetched or onError runs before fetch returns. The cache service is asked
 * only when it is bound. A cached path is used only if its file still exists; otherwise the
 * track's own path is played, marked uncached.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Context;

import java.io.File;

/**
 * Finds what to play for a track: its cached file when the audio cache holds one, else its URL.
 */
final class PlaybackResolver {

    interface FetchListener {

        final class FetchResult {
            final String uri;
            final boolean cached;

            FetchResult(final String uri, final boolean cached) {
                this.uri = uri;
                this.cached = cached;
            }
        }

        void onFetched(FetchResult result);

        void onError(String message, int code);
    }

    private PlaybackResolver() {}

    /**
     * @param cacheService the bound audio cache, or null while it is not bound
     */
    static void fetch(final Context context, final AudioItem item, final AudioCacheService cacheService,
                      final FetchListener listener) {
        // A null or empty path can neither be played nor looked up, so the listener gets an error
        // with code -1 and no result.
        if (item.path == null || item.path.length() == 0) {
            listener.onError(context.getString(R.string.track_has_no_path, item.title), -1);
            return;
        }
        final String cachedPath = getCachedPath(item, cacheService);
        listener.onFetched(cachedPath != null
                ? new FetchListener.FetchResult(cachedPath, true)
                : new FetchListener.FetchResult(item.path, false));
    }

    /**
     * @return the path of the track's cached file, or null when it is not cached
     */
    static String getCachedPath(final AudioItem item, final AudioCacheService cacheService) {
        if (cacheService != null && item.path != null && cacheService.isCached(item.path)) {
            final String path = cacheService.getCachedPath(item.path);
            // The cache may list a path whose file has been deleted since; falling back to the URL
            // then keeps a missing file away from the player.
            if (path != null && new File(path).exists()) return path;
        }
        return null;
    }
}
