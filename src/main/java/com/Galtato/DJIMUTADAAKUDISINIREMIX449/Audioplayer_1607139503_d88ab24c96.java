/*
 * Runs a player screen whose playback depends on audio focus. onCreate makes an AudioFocusTracker,
 * each tap asks it for focus with a FocusListener bound to that item, and onDestroy abandons focus
 * before the base teardown. A GAINED state plays the cached path that
 * PlaybackResolver.getCachedPath finds, else item.path. Any other state stops playback, and both
 * cases refresh the status. A change id from AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK or AUDIOFOCUS_LOSS
 * is kept as the status message. Playlist expansion and the track-info listener, fallback and
 * failure work as on the other screens, but the info fields hold name, lookup title, artist,
 * album, comment and path.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Player screen d88ab24c96: plays a tapped track while it holds audio focus, its cached file when
 * the audio cache has it, else its URL; stops when focus is lost and shows that in the status line.
 */
public class Audioplayer_1607139503_d88ab24c96 extends AudioplayerActivity {

    /**
     * Null until onFocusChange keeps an id for one of the two loss codes; getStatusMessage returns
     * it unchanged, and no code here clears it.
     */
    String audioFocusChangeId;
    /**
     * infoName takes the item's title while infoTitle takes the lookup's title; all six reach
     * setTrackInfoText in name, title, artist, album, comment, path order.
     */
    String infoName, infoTitle, infoArtist, infoAlbum, infoComment, infoPath;
    /**
     * Set true by the listener and fallback only; the failure path leaves it, and it is never set
     * back to false here.
     */
    boolean infoDialogShown;
    /**
     * Exists only after onCreate, so onTrackClick and onDestroy rely on onCreate having run first.
     */
    private AudioFocusTracker focusTracker;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One tracker serves the whole activity, and every tap's focus request goes through it.
        focusTracker = new AudioFocusTracker(this);
    }

    @Override
    protected void onDestroy() {
        // Focus is abandoned before the base onDestroy runs, so it is released while the activity
        // is still intact.
        focusTracker.abandonFocus();
        super.onDestroy();
    }

    @Override
    String[] getPlaylistActions() {
        // This manager names its actions ACTION_ rather than BROADCAST_, but they fill the same
        // three slots: not loaded, loaded, expanded.
        return new String[] {
                Audioplayer_1607139503_d88ab24c96_PlaylistManager.ACTION_PLAYLIST_NOT_LOADED,
                Audioplayer_1607139503_d88ab24c96_PlaylistManager.ACTION_PLAYLIST_LOADED,
                Audioplayer_1607139503_d88ab24c96_PlaylistManager.ACTION_PLAYLIST_EXPANDED};
    }

    @Override
    Intent createLoadIntent() {
        return Audioplayer_1607139503_d88ab24c96_PlaylistManager.createLoadIntent(this, getPlaylistFilename());
    }

    @Override
    void expandPlaylist() {
        // The new Playlist is stored as loaded before the service starts, so getPlaylist returns
        // this screen's id and title while expansion is pending.
        Audioplayer_1607139503_d88ab24c96_PlaylistManager.setLoadedPlaylist(
                new Playlist(getPlaylistId(), getString(R.string.audioplayer_d88ab24c96)));
        // Resource ids, not array contents, go to the service with the filename, and
        // save-after-expanding is always true here.
        startService(new Intent(Audioplayer_1607139503_d88ab24c96_PlaylistManager.ACTION_EXPAND, null, this,
                Audioplayer_1607139503_d88ab24c96_PlaylistManager.class)
                .putExtra(Audioplayer_1607139503_d88ab24c96_PlaylistManager.EXTRA_FILES_RES_ID,
                        R.array.audioplayer_d88ab24c96_files)
                .putExtra(Audioplayer_1607139503_d88ab24c96_PlaylistManager.EXTRA_TITLES_RES_ID,
                        R.array.audioplayer_d88ab24c96_titles)
                .putExtra(Audioplayer_1607139503_d88ab24c96_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID,
                        R.array.audioplayer_d88ab24c96_descriptions)
                .putExtra(Audioplayer_1607139503_d88ab24c96_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID,
                        R.array.audioplayer_d88ab24c96_track_types)
                .putExtra(Audioplayer_1607139503_d88ab24c96_PlaylistManager.EXTRA_FILENAME,
                        getPlaylistFilename())
                .putExtra(Audioplayer_1607139503_d88ab24c96_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING,
                        true));
    }

    @Override
    Playlist getPlaylist() {
        return Audioplayer_1607139503_d88ab24c96_PlaylistManager.getLoadedPlaylist();
    }

    @Override
    void onTrackClick(final AudioItem item) {
        // Nothing plays here; playback waits until the tracker reports a focus state to the
        // FocusListener.
        focusTracker.requestFocus(new FocusListener(this, item));
    }

    @Override
    String getStatusMessage() {
        // Returns the stored change id as is, or null if no loss event has been kept.
        return audioFocusChangeId;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(final AudioItem item) {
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

    static void applyFocusState(final Audioplayer_1607139503_d88ab24c96 activity, final AudioItem item,
            final AudioFocusTracker.Listener.AudioFocusState state) {
        // Example: with cached path P, this calls startPlayback(P, true, title); with no cached
        // path, it calls startPlayback(item.path, false, title).
        if (state == AudioFocusTracker.Listener.AudioFocusState.GAINED) {
            final String path = PlaybackResolver.getCachedPath(item, activity.cacheService);
            activity.startPlayback(path != null ? path : item.path, path != null, item.title);
        } else {
            // Every state other than GAINED stops playback.
            activity.stopPlayback();
        }
        // Runs after either branch so the status shown matches the new playback state.
        activity.showStatus();
    }

    static void updateTrackInfoText(final Audioplayer_1607139503_d88ab24c96 activity) {
        activity.setTrackInfoText(
                activity.infoName, activity.infoTitle, activity.infoArtist, activity.infoAlbum,
                activity.infoComment, activity.infoPath);
    }

    static void forgetTrackInfoLookup(final Audioplayer_1607139503_d88ab24c96 activity) {
        activity.trackInfoLookup = null;
    }

    static void removeTrackInfoDialog(final Audioplayer_1607139503_d88ab24c96 activity) {
        activity.removeDialog(DIALOG_TRACK_INFO);
    }

    /**
     * Relays audio focus events for one item to the player.
     */
    static final class FocusListener implements AudioFocusTracker.Listener {
        FocusListener(final Audioplayer_1607139503_d88ab24c96 audioplayer, final AudioItem audioItem) {
            this.outer = audioplayer;
            this.item = audioItem;
        }

        final Audioplayer_1607139503_d88ab24c96 outer;
        final AudioItem item;

        /**
         * Each reported state is applied to the item captured at tap time, so a later GAINED
         * starts that same item again.
         */
        @Override
        public final void onStateChanged(AudioFocusState audioFocusState) {
            applyFocusState(this.outer, this.item, audioFocusState);
        }

        @Override
        public final void onFocusChange(String audioFocusChangeId, int audioFocusStateChange) {
            // Only AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and AUDIOFOCUS_LOSS record the change id on the
            // player. Any other code leaves the stored id as it was.
            if ((audioFocusStateChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)
                    || (audioFocusStateChange == AudioManager.AUDIOFOCUS_LOSS)) {
                this.outer.audioFocusChangeId = audioFocusChangeId;
            }
        }
    }

    static final class TrackInfoListener implements TrackInfoCallback {
        TrackInfoListener(final Audioplayer_1607139503_d88ab24c96 audioplayer, final AudioItem audioItem) {
            this.outer = audioplayer;
            this.item = audioItem;
        }

        final Audioplayer_1607139503_d88ab24c96 outer;
        final AudioItem item;

        @Override
        public final void onTrackInfo(TrackInfo trackInfoTaskResult) {
            // The progress dialog is removed before the info fields are rewritten and the track info
            // dialog is shown.
            this.outer.removeDialog(DIALOG_PROGRESS);
            forgetTrackInfoLookup(this.outer);

            // Set the track info used for this track; cleared when none was returned
            this.outer.infoPath = this.item.path;
            // Title, artist and album come from the lookup, while the path and name come from the
            // item.
            if (trackInfoTaskResult != null) {
                this.outer.infoTitle = trackInfoTaskResult.title;
                this.outer.infoArtist = trackInfoTaskResult.artist;
                this.outer.infoAlbum = trackInfoTaskResult.album;
            } else {
                // A null result clears the fields, so no values from a previous track are shown.
                this.outer.infoTitle = "";
                this.outer.infoArtist = "";
                this.outer.infoAlbum = "";
            }
            this.outer.infoComment = "";
            // Example: item titled T with a null result gives name T, title "", artist "", album
            // "", comment "" and the item's path.
            this.outer.infoName = item.title;

            updateTrackInfoText(this.outer);
            // The flag is set before the track info dialog is shown so the player state is in place
            // when the dialog opens.
            this.outer.infoDialogShown = true;

            // Removing the dialog before showDialog makes it build again with the new text.
            removeTrackInfoDialog(this.outer);

            this.outer.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Shows the track info dialog without a lookup result, carrying only the item's path and name.
     * All other info fields are empty.
     */
    static final class TrackInfoFallback implements Runnable {
        TrackInfoFallback(final Audioplayer_1607139503_d88ab24c96 audioplayer, final AudioItem audioItem) {
            this.outer = audioplayer;
            this.item = audioItem;
        }

        final Audioplayer_1607139503_d88ab24c96 outer;

        final AudioItem item;

        @Override
        public final void run() {
            // Clear any track info
            this.outer.removeDialog(DIALOG_PROGRESS);
            forgetTrackInfoLookup(this.outer);
            // The dialog is removed before the fields are set, the reverse of onTrackInfo, but it
            // still precedes showDialog, so the dialog is rebuilt either way.
            removeTrackInfoDialog(this.outer);
            this.outer.infoPath = this.item.path;
            this.outer.infoTitle = "";
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoComment = "";
            this.outer.infoName = item.title;

            updateTrackInfoText(this.outer);
            this.outer.infoDialogShown = true;
            this.outer.showDialog(DIALOG_TRACK_INFO);
        }
    }

    /**
     * Error path of the track info lookup; holds only the activity.
     */
    static final class TrackInfoFailure implements Runnable {
        TrackInfoFailure(final Audioplayer_1607139503_d88ab24c96 audioplayer) {
            this.outer = audioplayer;
        }

        final Audioplayer_1607139503_d88ab24c96 outer;

        @Override
        public final void run() {
            // Closes the progress dialog and tells the user the track info could not be fetched.
            this.outer.removeDialog(DIALOG_PROGRESS);
            // The info fields and infoDialogShown are left as they were, and the lookup reference
            // is not cleared on this path.
            Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
