/*
 * Holds four tags of an audio file and reads them with MediaMetadataRetriever inside an AsyncTask.
 * The task separates three outcomes. Tags that are found go to the callback, and a file with no
 * tags gives the callback null. A file that cannot be read runs onFailure instead.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/**
 * The tags of an audio file.
 */
class TrackInfo {

    String title;
    String artist;
    String album;
    String genre;

    /**
     * Reads the tags of the file at the given path off the main thread, then hands them to the
     * callback, or runs onFailure when the file cannot be read.
     */
    static final class Lookup extends AsyncTask<String, Void, TrackInfo> {

        private final TrackInfoCallback callback;
        private final Runnable onFailure;
        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has finished.
         */
        private boolean failed;

        Lookup(final TrackInfoCallback callback, final Runnable onFailure) {
            this.callback = callback;
            this.onFailure = onFailure;
        }

        @Override
        protected TrackInfo doInBackground(final String... paths) {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // Only the first path is used; setDataSource throws IllegalArgumentException for a
                // path it cannot open, and the catch turns that into onFailure.
                retriever.setDataSource(paths[0]);
                final TrackInfo info = new TrackInfo();
                info.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                info.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                info.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                // A file with none of the four tags yields null rather than an empty TrackInfo, so
                // the callback gets the same value for every untagged track.
                final boolean none = info.title == null && info.artist == null && info.album == null && info.genre == null;
                return none ? null : info;
            } catch (RuntimeException e) {
                failed = true;
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // Nothing is left to free
                }
            }
        }

        @Override
        protected void onPostExecute(final TrackInfo trackInfo) {
            if (failed) {
                onFailure.run();
            } else {
                callback.onTrackInfo(trackInfo);
            }
        }
    }
}
