/*
 * Hooks a player screen into its base activity and into this screen's playlist manager service.
 * The screen lists the manager's three playlist broadcasts and builds its load intent. On
 * expansion it sets a titled Playlist as current, then starts the service with the resource arrays
 * and filename. Tapping a track calls PlaybackResolver.fetch with a PlaybackListener for that
 * item: a result starts playback, and an error coded -3 or -1 is kept in statusMessage for the
 * status line. The track-info callbacks share the info fields and trackInfoReady: the listener and
 * fallback rewrite them and reopen the info dialog, and the failure only shows a toast.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Intent;
import android.widget.Toast;

/**
 * Player screen be2e5465a8: plays a tapped track, its cached file or its URL as the playback resolver
 * finds it, and shows an error of the resolver in the status line.
 */
public class Audioplayer_1607139501_be2e5465a8 extends AudioplayerActivity {

    /**
     * Stays null until a -3 or -1 error is reported; no code here clears it, so the last such
     * error remains after later successful fetches.
     */
    String statusMessage;
    /**
     * Every info field is reassigned on each listener or fallback call before updateTrackInfoText
     * reads them.
     */
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    /**
     * Only the listener and fallback set this to true; TrackInfoFailure leaves it unchanged, and
     * nothing in this class sets it back to false.
     */
    boolean trackInfoReady;

    @Override
    String[] getPlaylistActions() {
        // Returns this screen's own manager actions, so broadcasts from other player screens'
        // managers are not named here.
        return new String[] {
                Audioplayer_1607139501_be2e5465a8_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1607139501_be2e5465a8_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1607139501_be2e5465a8_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED};
    }

    @Override
    Intent createLoadIntent() {
        // Loading and expansion both use getPlaylistFilename, so they refer to the same playlist
        // file.
        return Audioplayer_1607139501_be2e5465a8_PlaylistManager.buildLoadIntent(this, getPlaylistFilename());
    }

    @Override
    void expandPlaylist() {
        // The Playlist is made current before the service starts, so getPlaylist returns this
        // screen's id and title while the expand request is still pending.
        Audioplayer_1607139501_be2e5465a8_PlaylistManager.setCurrentPlaylist(
                new Playlist(getPlaylistId(), getString(R.string.audioplayer_be2e5465a8)));
        // Only resource ids are sent, for files, titles, descriptions and track types, with the
        // playlist filename and a save-after-expanding flag that this screen always sets to true.
        startService(new Intent(Audioplayer_1607139501_be2e5465a8_PlaylistManager.ACTION_EXPAND, null, this,
                Audioplayer_1607139501_be2e5465a8_PlaylistManager.class)
                .putExtra(Audioplayer_1607139501_be2e5465a8_PlaylistManager.EXTRA_FILES_RES_ID,
                        R.array.audioplayer_be2e5465a8_files)
                .putExtra(Audioplayer_1607139501_be2e5465a8_PlaylistManager.EXTRA_TITLES_RES_ID,
                        R.array.audioplayer_be2e5465a8_titles)
                .putExtra(Audioplayer_1607139501_be2e5465a8_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                        R.array.audioplayer_be2e5465a8_descriptions)
                .putExtra(Audioplayer_1607139501_be2e5465a8_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                        R.array.audioplayer_be2e5465a8_track_types)
                .putExtra(Audioplayer_1607139501_be2e5465a8_PlaylistManager.EXTRA_FILENAME,
                        getPlaylistFilename())
                .putExtra(Audioplayer_1607139501_be2e5465a8_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                        true));
    }

    @Override
    Playlist getPlaylist() {
        return Audioplayer_1607139501_be2e5465a8_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void onTrackClick(final AudioItem item) {
        // A separate listener per tap keeps the item with its request; nothing plays until the
        // resolver calls onFetched.
        PlaybackResolver.fetch(this, item, cacheService, new PlaybackListener(this, item));
    }

    @Override
    String getStatusMessage() {
        // Returns the raw resolver error text, which is null before any -3 or -1 error has
        // arrived.
        return statusMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(final AudioItem item) {
        // Each factory builds a new object holding this activity, plus the item where given, so
        // the callbacks can later write the activity's fields.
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

    static void playFetched(final Audioplayer_1607139501_be2e5465a8 activity, final AudioItem item,
            final PlaybackResolver.FetchListener.FetchResult result) {
        // The item's own title labels playback, while the uri and cached flag come from the
        // result.
        activity.startPlayback(result.uri, result.cached, item.title);
    }

    static void updateTrackInfoText(final Audioplayer_1607139501_be2e5465a8 activity) {
        // The fields are passed in title, artist, album, genre, comment, description order, so all
        // six must be assigned first.
        activity.setTrackInfoText(
                activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoGenre,
                activity.infoComment, activity.infoDescription);
    }

    static void forgetTrackInfoLookup(final Audioplayer_1607139501_be2e5465a8 activity) {
        // Clearing the reference marks the lookup as answered once any callback has run.
        activity.trackInfoLookup = null;
    }

    static void removeTrackInfoDialog(final Audioplayer_1607139501_be2e5465a8 activity) {
        // showDialog builds a removed dialog again, so removing it first makes the next showing
        // use the new text.
        activity.removeDialog(DIALOG_TRACK_INFO);
    }

    /**
     * Resolver callback bound to one activity and one tapped item.
     */
    static final class PlaybackListener implements PlaybackResolver.FetchListener {

        @Override
        public final void onFetched(FetchResult result) {
            // Passes the fetch result to the owner together with the item this listener was created
            // for.
            playFetched(this.owner, this.item, result);
        }

        @Override
        public final void onError(String message, int code) {
            // Only codes -3 and -1 replace the owner's statusMessage; every other code is dropped.
            if ((code != -3) && (code != -1))
                return;

            this.owner.statusMessage = message;
        }

        PlaybackListener(Audioplayer_1607139501_be2e5465a8 audioPlayer, AudioItem audioItem) {
            this.owner = audioPlayer;
            this.item = audioItem;
        }

        final Audioplayer_1607139501_be2e5465a8 owner;
        final AudioItem item;
    }

    /**
     * Callback for a finished lookup for one item; trackInfo may be null.
     */
    static final class TrackInfoListener implements TrackInfoCallback {

        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            // The progress dialog is removed before the fields are filled and the track info dialog
            // is shown.
            this.owner.removeDialog(DIALOG_PROGRESS);
            forgetTrackInfoLookup(this.owner);
            this.owner.infoTitle = this.item.title;
            // A null trackInfo leaves artist, album and genre as empty strings, never null. Title and
            // description always come from the item.
            if (trackInfo != null) {
                this.owner.infoArtist = trackInfo.artist;
                this.owner.infoAlbum = trackInfo.album;
                this.owner.infoGenre = trackInfo.genre;
            } else {
                this.owner.infoArtist = "";
                this.owner.infoAlbum = "";
                this.owner.infoGenre = "";
            }

            this.owner.infoComment = "";
            this.owner.infoDescription = this.item.description;
            // Example: item titled T with a null trackInfo gives T, "", "", "", "" and the item's
            // description.
            updateTrackInfoText(this.owner);
            // trackInfoReady is set before the track info dialog is shown.
            this.owner.trackInfoReady = true;
            removeTrackInfoDialog(this.owner);
            this.owner.showDialog(DIALOG_TRACK_INFO);
        }

        TrackInfoListener(Audioplayer_1607139501_be2e5465a8 audioPlayer, AudioItem audioItem) {
            this.owner = audioPlayer;
            this.item = audioItem;
        }

        final Audioplayer_1607139501_be2e5465a8 owner;
        final AudioItem item;
    }

    /**
     * Used when the lookup yields no result for the item.
     */
    static final class TrackInfoFallback implements Runnable {

        @Override
        public final void run() {
            // Fallback with no track info: only title and description come from the item, the other
            // fields are cleared, and the track info dialog is still shown.
            this.owner.removeDialog(DIALOG_PROGRESS);
            forgetTrackInfoLookup(this.owner);
            // The dialog is removed before the fields are filled here, the reverse of onTrackInfo,
            // but because it still precedes showDialog the dialog is rebuilt either way.
            removeTrackInfoDialog(this.owner);
            this.owner.infoTitle = this.item.title;
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
            this.owner.infoComment = "";
            this.owner.infoDescription = this.item.description;
            updateTrackInfoText(this.owner);
            this.owner.trackInfoReady = true;
            this.owner.showDialog(DIALOG_TRACK_INFO);
        }

        TrackInfoFallback(Audioplayer_1607139501_be2e5465a8 audioPlayer, AudioItem audioItem) {
            this.owner = audioPlayer;
            this.item = audioItem;
        }

        final Audioplayer_1607139501_be2e5465a8 owner;
        final AudioItem item;
    }

    /**
     * Error path of the track info lookup.
     */
    static final class TrackInfoFailure implements Runnable {

        @Override
        public final void run() {
            // Replaces the progress dialog with a toast; the info fields and trackInfoReady are left
            // unchanged.
            this.owner.removeDialog(DIALOG_PROGRESS);
            // The track info dialog is neither removed nor shown here, so only the progress dialog
            // changes on this path.
            Toast.makeText(this.owner,
                    R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }

        TrackInfoFailure(Audioplayer_1607139501_be2e5465a8 audioPlayer) {
            this.owner = audioPlayer;
        }

        final Audioplayer_1607139501_be2e5465a8 owner;
    }
}
