/*
 * Joins a player screen to its base activity and to the matching playlist manager service. The
 * screen names three broadcast actions to listen for and builds a load intent. On expansion it
 * sets a Playlist with this screen's id and title as current, then starts the service with
 * resource arrays and the filename. A tap sends the item through PlaybackResolver.fetch with a
 * PlaybackListener: a fetched result starts playback, and an error coded -3 or -1 is saved in
 * errorMessage, which getStatusMessage returns. The listener and fallback share the info fields
 * and trackInfoLoaded, rewriting them before rebuilding the info dialog, while the failure only
 * closes progress and toasts.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Intent;
import android.widget.Toast;

/**
 * Player screen 8dc896ce6c: plays a tapped track, its cached file or its URL as the playback resolver
 * finds it, and shows an error of the resolver in the status line.
 */
public class Audioplayer_1607139503_8dc896ce6c extends AudioplayerActivity {

    /**
     * Null until a -3 or -1 error is reported; nothing in this class resets it, so later
     * successful fetches do not clear the status line.
     */
    String errorMessage;
    /**
     * Reassigned in full by TrackInfoListener and TrackInfoFallback before updateTrackInfoText
     * reads them.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    /**
     * Set true by the listener and fallback only; the failure path leaves it alone, and it is
     * never reset to false here.
     */
    boolean trackInfoLoaded;

    @Override
    String[] getPlaylistActions() {
        // These actions belong to this screen's own manager, so events from other screens'
        // managers are not among them.
        return new String[] {
                Audioplayer_1607139503_8dc896ce6c_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1607139503_8dc896ce6c_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1607139503_8dc896ce6c_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED};
    }

    @Override
    Intent createLoadIntent() {
        // The same filename is passed as EXTRA_FILENAME in expandPlaylist, so load and expand
        // address one playlist file.
        return Audioplayer_1607139503_8dc896ce6c_PlaylistManager.createLoadIntent(this, getPlaylistFilename());
    }

    @Override
    void expandPlaylist() {
        // The current Playlist is replaced before the service is started, so getPlaylist returns
        // this screen's id and title while expansion is pending.
        Audioplayer_1607139503_8dc896ce6c_PlaylistManager.setCurrentPlaylist(
                new Playlist(getPlaylistId(), getString(R.string.audioplayer_8dc896ce6c)));
        // The service is given resource ids for files, titles, descriptions and track types, not
        // the arrays, plus the filename and a save-after-expanding flag that is always true here.
        startService(new Intent(Audioplayer_1607139503_8dc896ce6c_PlaylistManager.ACTION_EXPAND, null, this,
                Audioplayer_1607139503_8dc896ce6c_PlaylistManager.class)
                .putExtra(Audioplayer_1607139503_8dc896ce6c_PlaylistManager.EXTRA_FILES_RES_ID,
                        R.array.audioplayer_8dc896ce6c_files)
                .putExtra(Audioplayer_1607139503_8dc896ce6c_PlaylistManager.EXTRA_TITLES_RES_ID,
                        R.array.audioplayer_8dc896ce6c_titles)
                .putExtra(Audioplayer_1607139503_8dc896ce6c_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                        R.array.audioplayer_8dc896ce6c_descriptions)
                .putExtra(Audioplayer_1607139503_8dc896ce6c_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                        R.array.audioplayer_8dc896ce6c_track_types)
                .putExtra(Audioplayer_1607139503_8dc896ce6c_PlaylistManager.EXTRA_FILENAME,
                        getPlaylistFilename())
                .putExtra(Audioplayer_1607139503_8dc896ce6c_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                        true));
    }

    @Override
    Playlist getPlaylist() {
        return Audioplayer_1607139503_8dc896ce6c_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void onTrackClick(final AudioItem item) {
        // A new listener per tap holds the item for its own request; playback starts only when the
        // resolver calls onFetched.
        PlaybackResolver.fetch(this, item, cacheService, new PlaybackListener(this, item));
    }

    @Override
    String getStatusMessage() {
        // Returns the last recorded error text, or null before one has arrived.
        return errorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(final AudioItem item) {
        // Each factory returns a new object bound to this activity, and to the item where one is
        // passed, so the callback can set the activity's fields later.
        return new TrackInfoListener(this, item);
    }

    @Override
    Runnable createTrackInfoFailure() {
        return new TrackInfoFailure(this);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new TrackInfoFallback(this, item);
    }

    static void playFetched(final Audioplayer_1607139503_8dc896ce6c activity, final AudioItem item,
            final PlaybackResolver.FetchListener.FetchResult result) {
        // The uri and cached flag come from the result, and the title always comes from the item
        // the request was made for.
        activity.startPlayback(result.uri, result.cached, item.title);
    }

    static void updateTrackInfoText(final Audioplayer_1607139503_8dc896ce6c activity) {
        // Arguments are in title, artist, album, genre, comment, description order, so all six
        // fields must be filled before the call.
        activity.setTrackInfoText(
                activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoGenre,
                activity.infoComment, activity.infoDescription);
    }

    static void forgetTrackInfoLookup(final Audioplayer_1607139503_8dc896ce6c activity) {
        // Clears the activity's lookup reference once the lookup has answered; the listener and
        // fallback call it, the failure does not.
        activity.trackInfoLookup = null;
    }

    static void removeTrackInfoDialog(final Audioplayer_1607139503_8dc896ce6c activity) {
        // Removing the dialog makes the next showDialog build it again, so it shows the updated
        // text rather than an earlier instance.
        activity.removeDialog(DIALOG_TRACK_INFO);
    }

    /**
     * Forwards the fetch result for the item captured at creation to the activity.
     */
    static final class PlaybackListener implements PlaybackResolver.FetchListener {
        final Audioplayer_1607139503_8dc896ce6c activity;
        final AudioItem item;

        PlaybackListener(final Audioplayer_1607139503_8dc896ce6c activity, final AudioItem item) {
            super();
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onError(final String message, final int code) {
            // Only codes -3 and -1 set errorMessage. Other codes are ignored here.
            if ((code == -3) || (code == -1)) {
                this.activity.errorMessage = message;
            }
        }

        @Override
        public final void onFetched(final FetchResult fetchResult) {
            playFetched(this.activity, this.item, fetchResult);
        }
    }

    /**
     * Receives the lookup result for one item; trackInfo may be null.
     */
    static final class TrackInfoListener implements TrackInfoCallback {
        final Audioplayer_1607139503_8dc896ce6c activity;
        final AudioItem item;

        TrackInfoListener(final Audioplayer_1607139503_8dc896ce6c activity, final AudioItem item) {
            super();
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(final TrackInfo trackInfo) {
            // The progress dialog is dismissed before the info fields are filled and the track info
            // dialog is shown.
            this.activity.removeDialog(DIALOG_PROGRESS);
            forgetTrackInfoLookup(this.activity);
            this.activity.infoTitle = this.item.title;
            // Null track info resets artist, album and genre to empty strings, so values from an
            // earlier track are not carried over.
            if (trackInfo != null) {
                this.activity.infoArtist = trackInfo.artist;
                this.activity.infoAlbum = trackInfo.album;
                this.activity.infoGenre = trackInfo.genre;
            } else {
                this.activity.infoArtist = "";
                this.activity.infoAlbum = "";
                this.activity.infoGenre = "";
            }
            this.activity.infoComment = "";
            this.activity.infoDescription = this.item.description;
            // Example: item titled T with a null trackInfo gives T, "", "", "", "" and the item's
            // description.
            updateTrackInfoText(this.activity);
            this.activity.trackInfoLoaded = true;
            // The dialog is removed only after the fields and flag are set, then shown again.
            removeTrackInfoDialog(this.activity);
            this.activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Used when no lookup result is available for the item.
     */
    static final class TrackInfoFallback implements Runnable {
        final Audioplayer_1607139503_8dc896ce6c activity;
        final AudioItem item;

        TrackInfoFallback(final Audioplayer_1607139503_8dc896ce6c activity, final AudioItem item) {
            super();
            this.activity = activity;
            this.item = item;
        }

        @Override
        public final void run() {
            // Works like the track-info callback, but only the item's title and description are known.
            // Artist, album, genre and comment are cleared.
            this.activity.removeDialog(DIALOG_PROGRESS);
            forgetTrackInfoLookup(this.activity);
            // The dialog is removed before the fields change here, earlier than in onTrackInfo,
            // but because it still precedes showDialog the dialog is rebuilt in both cases.
            removeTrackInfoDialog(this.activity);
            this.activity.infoTitle = this.item.title;
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
            this.activity.infoComment = "";
            this.activity.infoDescription = this.item.description;
            updateTrackInfoText(this.activity);
            this.activity.trackInfoLoaded = true;
            this.activity.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Error path of the track info lookup; holds only the activity.
     */
    static final class TrackInfoFailure implements Runnable {
        final Audioplayer_1607139503_8dc896ce6c activity;

        TrackInfoFailure(final Audioplayer_1607139503_8dc896ce6c activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void run() {
            // Dismisses the progress dialog and shows a long toast instead of the track info dialog.
            this.activity.removeDialog(DIALOG_PROGRESS);
            // The info fields and trackInfoLoaded are not changed here, and the lookup reference
            // is not cleared on this path.
            Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
