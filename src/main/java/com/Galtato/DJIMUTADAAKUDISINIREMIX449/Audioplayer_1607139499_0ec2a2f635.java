/*
 * Connects one player screen to its base activity and to its own playlist manager service. The
 * screen names the three playlist broadcasts to watch and builds the load intent. On expansion it
 * sets a titled Playlist as current, then starts the service with this screen's resource arrays
 * and filename. A tapped track goes to PlaybackResolver.fetch with a PlaybackListener bound to
 * that item: a result starts playback, and a -3 or -1 error becomes fetchError, the status line
 * text. The track-info listener and fallback fill the shared track fields and reopen the track
 * info dialog, while the failure only closes progress and shows a toast.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Intent;
import android.widget.Toast;

/**
 * Player screen 0ec2a2f635: plays a tapped track, its cached file or its URL as the playback resolver
 * finds it, and shows an error of the resolver in the status line.
 */
public class Audioplayer_1607139499_0ec2a2f635 extends AudioplayerActivity {

    /**
     * Null until the first -3 or -1 error arrives; nothing in this class clears it, so a later
     * successful fetch still leaves the old text in the status line.
     */
    String fetchError;
    /**
     * Written in full by TrackInfoListener and TrackInfoFallback on every call, then read together
     * by updateTrackInfoText.
     */
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription;
    /**
     * Becomes true on the listener and fallback paths only; TrackInfoFailure does not touch it and
     * nothing here resets it to false.
     */
    boolean trackInfoReady;

    @Override
    String[] getPlaylistActions() {
        // All three actions come from this screen's own playlist manager, so broadcasts meant for
        // other player screens are not named here.
        return new String[] {
                Audioplayer_1607139499_0ec2a2f635_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1607139499_0ec2a2f635_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1607139499_0ec2a2f635_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED};
    }

    @Override
    Intent createLoadIntent() {
        // Uses the same getPlaylistFilename value that expandPlaylist sends as EXTRA_FILENAME, so
        // loading and expanding address one playlist file.
        return Audioplayer_1607139499_0ec2a2f635_PlaylistManager.createIntent(this, getPlaylistFilename());
    }

    @Override
    void expandPlaylist() {
        // The Playlist is set as current before the service is started, so getPlaylist already
        // returns this screen's id and title while expansion runs.
        Audioplayer_1607139499_0ec2a2f635_PlaylistManager.setCurrentPlaylist(
                new Playlist(getPlaylistId(), getString(R.string.audioplayer_0ec2a2f635)));
        // The service receives resource ids rather than array contents, for files, titles,
        // descriptions and track types; the save-after-expanding flag is always true from this
        // screen.
        startService(new Intent(Audioplayer_1607139499_0ec2a2f635_PlaylistManager.ACTION_EXPAND, null, this,
                Audioplayer_1607139499_0ec2a2f635_PlaylistManager.class)
                .putExtra(Audioplayer_1607139499_0ec2a2f635_PlaylistManager.EXTRA_FILES_RES_ID,
                        R.array.audioplayer_0ec2a2f635_files)
                .putExtra(Audioplayer_1607139499_0ec2a2f635_PlaylistManager.EXTRA_TITLES_RES_ID,
                        R.array.audioplayer_0ec2a2f635_titles)
                .putExtra(Audioplayer_1607139499_0ec2a2f635_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                        R.array.audioplayer_0ec2a2f635_descriptions)
                .putExtra(Audioplayer_1607139499_0ec2a2f635_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                        R.array.audioplayer_0ec2a2f635_track_types)
                .putExtra(Audioplayer_1607139499_0ec2a2f635_PlaylistManager.EXTRA_FILENAME,
                        getPlaylistFilename())
                .putExtra(Audioplayer_1607139499_0ec2a2f635_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                        true));
    }

    @Override
    Playlist getPlaylist() {
        return Audioplayer_1607139499_0ec2a2f635_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void onTrackClick(final AudioItem item) {
        // A new listener per tap ties any later result to exactly this item; playback starts only
        // when the resolver calls onFetched.
        PlaybackResolver.fetch(this, item, cacheService, new PlaybackListener(this, item));
    }

    @Override
    String getStatusMessage() {
        return fetchError;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(final AudioItem item) {
        // Each factory returns a new object holding this activity, and the item where one is
        // given, so the callback can later write the activity's track fields.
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

    /**
     * The title comes from the item and not from the result, so a result always plays under the
     * title of the item it was fetched for.
     */
    static void playFetched(final Audioplayer_1607139499_0ec2a2f635 activity, final AudioItem item,
            final PlaybackResolver.FetchListener.FetchResult result) {
        activity.startPlayback(result.uri, result.cached, item.title);
    }

    /**
     * Arguments go in title, artist, album, genre, comment, description order, so callers must
     * assign all six fields before calling.
     */
    static void updateTrackInfoText(final Audioplayer_1607139499_0ec2a2f635 activity) {
        activity.setTrackInfoText(
                activity.trackTitle, activity.trackArtist, activity.trackAlbum, activity.trackGenre,
                activity.trackComment, activity.trackDescription);
    }

    static void forgetTrackInfoLookup(final Audioplayer_1607139499_0ec2a2f635 activity) {
        activity.trackInfoLookup = null;
    }

    static void removeTrackInfoDialog(final Audioplayer_1607139499_0ec2a2f635 activity) {
        // Removing the dialog makes the following showDialog build it again with the new text
        // instead of reusing the earlier instance.
        activity.removeDialog(DIALOG_TRACK_INFO);
    }

    /**
     * Forwards results for the item captured at construction.
     */
    static final class PlaybackListener implements PlaybackResolver.FetchListener {
        @Override
        public final void onFetched(final FetchResult result) {
            playFetched(activity, audioItem, result);
        }

        @Override
        public final void onError(final String error, final int code) {
            // Only codes -3 and -1 are recorded; any other code leaves fetchError unchanged.
            if (code == -3 || code == -1) {
                activity.fetchError = error;
            }
        }
        PlaybackListener(Audioplayer_1607139499_0ec2a2f635 activity,
                AudioItem audioItem) {
            super();
            this.activity = activity;
            this.audioItem = audioItem;
        }
        final Audioplayer_1607139499_0ec2a2f635 activity;
        final AudioItem audioItem;
    }

    /**
     * Runs removeDialog(DIALOG_PROGRESS) first and showDialog(DIALOG_TRACK_INFO) last, once every
     * track field is filled.
     */
    static final class TrackInfoListener implements TrackInfoCallback {
        @Override
        public final void onTrackInfo(final TrackInfo trackInfo) {
            activity.removeDialog(DIALOG_PROGRESS);
            forgetTrackInfoLookup(activity);
            activity.trackTitle = audioItem.title;
            // Missing track info yields empty strings rather than nulls.
            if (trackInfo != null) {
                activity.trackArtist = trackInfo.artist;
                activity.trackAlbum = trackInfo.album;
                activity.trackGenre = trackInfo.genre;
            } else {
                activity.trackArtist = "";
                activity.trackAlbum = "";
                activity.trackGenre = "";
            }
            activity.trackComment = "";
            // Example: for a null trackInfo and an item titled T, the fields become T, "", "", "",
            // "" and the item's description.
            activity.trackDescription = audioItem.description;
            updateTrackInfoText(activity);
            // Set only after all track fields are assigned.
            activity.trackInfoReady = true;
            removeTrackInfoDialog(activity);
            activity.showDialog(DIALOG_TRACK_INFO);
        }
        TrackInfoListener(Audioplayer_1607139499_0ec2a2f635 activity,
                AudioItem audioItem) {
            super();
            this.activity = activity;
            this.audioItem = audioItem;
        }
        final Audioplayer_1607139499_0ec2a2f635 activity;
        final AudioItem audioItem;
    }

    /**
     * Fallback with blank artist, album and genre. Unlike onTrackInfo, removeTrackInfoDialog runs
     * before the fields and trackInfoReady are set.
     */
    static final class TrackInfoFallback implements Runnable {
        @Override
        public final void run() {
            // Although the dialog is removed earlier than in onTrackInfo, it is still removed
            // before showDialog, so it is rebuilt with the new text either way.
            activity.removeDialog(DIALOG_PROGRESS);
            forgetTrackInfoLookup(activity);
            removeTrackInfoDialog(activity);
            activity.trackTitle = audioItem.title;
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
            activity.trackComment = "";
            activity.trackDescription = audioItem.description;
            updateTrackInfoText(activity);
            activity.trackInfoReady = true;
            activity.showDialog(DIALOG_TRACK_INFO);
        }
        TrackInfoFallback(Audioplayer_1607139499_0ec2a2f635 activity,
                AudioItem audioItem) {
            super();
            this.activity = activity;
            this.audioItem = audioItem;
        }
        final Audioplayer_1607139499_0ec2a2f635 activity;
        final AudioItem audioItem;
    }

    /**
     * Leaves the track fields and trackInfoReady untouched.
     */
    static final class TrackInfoFailure implements Runnable {
        @Override
        public final void run() {
            // The track info dialog is neither removed nor shown here, so only the progress dialog
            // changes on this path.
            activity.removeDialog(DIALOG_PROGRESS);
            Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
        TrackInfoFailure(Audioplayer_1607139499_0ec2a2f635 activity) {
            super();
            this.activity = activity;
        }
        final Audioplayer_1607139499_0ec2a2f635 activity;
    }
}
