package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Intent;

/**
 * Player screen 8dc896ce6c: plays a tapped track, its cached file or its URL as the playback resolver
 * finds it, and shows an error of the resolver in the status line.
 */
public class Audioplayer_1607139503_8dc896ce6c extends AudioplayerActivity {

    String errorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    boolean trackInfoLoaded;

    @Override
    String[] getPlaylistActions() {
        return new String[] {
                Audioplayer_1607139503_8dc896ce6c_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1607139503_8dc896ce6c_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1607139503_8dc896ce6c_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED};
    }

    @Override
    Intent createLoadIntent() {
        return Audioplayer_1607139503_8dc896ce6c_PlaylistManager.createLoadIntent(this, getPlaylistFilename());
    }

    @Override
    void expandPlaylist() {
        Audioplayer_1607139503_8dc896ce6c_PlaylistManager.setCurrentPlaylist(
                new Playlist(getPlaylistId(), getString(R.string.audioplayer_8dc896ce6c)));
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
        PlaybackResolver.fetch(this, item, cacheService, new Audioplayer_1607139503_8dc896ce6c$16(this, item));
    }

    @Override
    String getStatusMessage() {
        return errorMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(final AudioItem item) {
        return new Audioplayer_1607139503_8dc896ce6c$17(this, item);
    }

    @Override
    Runnable createTrackInfoFailure() {
        return new Audioplayer_1607139503_8dc896ce6c$19(this);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new Audioplayer_1607139503_8dc896ce6c$18(this, item);
    }

    static void access$3300(final Audioplayer_1607139503_8dc896ce6c activity, final AudioItem item,
            final PlaybackResolver.FetchListener.FetchResult result) {
        activity.startPlayback(result.uri, result.cached, item.title);
    }

    static void access$5100(final Audioplayer_1607139503_8dc896ce6c activity) {
        activity.setTrackInfoText(
                activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoGenre,
                activity.infoComment, activity.infoDescription);
    }

    static void access$5300(final Audioplayer_1607139503_8dc896ce6c activity) {
        activity.trackInfoLookup = null;
    }

    static void access$5500(final Audioplayer_1607139503_8dc896ce6c activity) {
        activity.removeDialog(DIALOG_TRACK_INFO);
    }
}
