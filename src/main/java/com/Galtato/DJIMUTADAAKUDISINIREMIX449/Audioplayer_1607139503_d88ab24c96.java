package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Intent;
import android.os.Bundle;

/**
 * Player screen d88ab24c96: plays a tapped track while it holds audio focus, its cached file when
 * the audio cache has it, else its URL; stops when focus is lost and shows that in the status line.
 */
public class Audioplayer_1607139503_d88ab24c96 extends AudioplayerActivity {

    String audioFocusChangeId;
    String infoName, infoTitle, infoArtist, infoAlbum, infoComment, infoPath;
    boolean infoDialogShown;
    private AudioFocusTracker focusTracker;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        focusTracker = new AudioFocusTracker(this);
    }

    @Override
    protected void onDestroy() {
        focusTracker.abandonFocus();
        super.onDestroy();
    }

    @Override
    String[] getPlaylistActions() {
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
        Audioplayer_1607139503_d88ab24c96_PlaylistManager.setLoadedPlaylist(
                new Playlist(getPlaylistId(), getString(R.string.audioplayer_d88ab24c96)));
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
        focusTracker.requestFocus(new Audioplayer_1607139503_d88ab24c96$16(this, item));
    }

    @Override
    String getStatusMessage() {
        return audioFocusChangeId;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(final AudioItem item) {
        return new Audioplayer_1607139503_d88ab24c96$17(this, item);
    }

    @Override
    Runnable createTrackInfoFailure() {
        return new Audioplayer_1607139503_d88ab24c96$19(this);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new Audioplayer_1607139503_d88ab24c96$18(this, item);
    }

    static void access$3300(final Audioplayer_1607139503_d88ab24c96 activity, final AudioItem item,
            final AudioFocusTracker.Listener.AudioFocusState state) {
        if (state == AudioFocusTracker.Listener.AudioFocusState.GAINED) {
            final String path = PlaybackResolver.getCachedPath(item, activity.cacheService);
            activity.startPlayback(path != null ? path : item.path, path != null, item.title);
        } else {
            activity.stopPlayback();
        }
        activity.showStatus();
    }

    static void access$5100(final Audioplayer_1607139503_d88ab24c96 activity) {
        activity.setTrackInfoText(
                activity.infoName, activity.infoTitle, activity.infoArtist, activity.infoAlbum,
                activity.infoComment, activity.infoPath);
    }

    static void access$5300(final Audioplayer_1607139503_d88ab24c96 activity) {
        activity.trackInfoLookup = null;
    }

    static void access$5500(final Audioplayer_1607139503_d88ab24c96 activity) {
        activity.removeDialog(DIALOG_TRACK_INFO);
    }
}
