package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Intent;

/**
 * Player screen be2e5465a8: plays a tapped track, its cached file or its URL as the playback resolver
 * finds it, and shows an error of the resolver in the status line.
 */
public class Audioplayer_1607139501_be2e5465a8 extends AudioplayerActivity {

    String statusMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    boolean trackInfoReady;

    @Override
    String[] getPlaylistActions() {
        return new String[] {
                Audioplayer_1607139501_be2e5465a8_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED,
                Audioplayer_1607139501_be2e5465a8_PlaylistManager.BROADCAST_PLAYLIST_LOADED,
                Audioplayer_1607139501_be2e5465a8_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED};
    }

    @Override
    Intent createLoadIntent() {
        return Audioplayer_1607139501_be2e5465a8_PlaylistManager.buildLoadIntent(this, getPlaylistFilename());
    }

    @Override
    void expandPlaylist() {
        Audioplayer_1607139501_be2e5465a8_PlaylistManager.setCurrentPlaylist(
                new Playlist(getPlaylistId(), getString(R.string.audioplayer_be2e5465a8)));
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
        PlaybackResolver.fetch(this, item, cacheService, new Audioplayer_1607139501_be2e5465a8$16(this, item));
    }

    @Override
    String getStatusMessage() {
        return statusMessage;
    }

    @Override
    TrackInfoCallback createTrackInfoCallback(final AudioItem item) {
        return new Audioplayer_1607139501_be2e5465a8$17(this, item);
    }

    @Override
    Runnable createTrackInfoFailure() {
        return new Audioplayer_1607139501_be2e5465a8$19(this);
    }

    @Override
    Runnable createTrackInfoFallback(final AudioItem item) {
        return new Audioplayer_1607139501_be2e5465a8$18(this, item);
    }

    static void access$3300(final Audioplayer_1607139501_be2e5465a8 activity, final AudioItem item,
            final PlaybackResolver.FetchListener.FetchResult result) {
        activity.startPlayback(result.uri, result.cached, item.title);
    }

    static void access$5100(final Audioplayer_1607139501_be2e5465a8 activity) {
        activity.setTrackInfoText(
                activity.infoTitle, activity.infoArtist, activity.infoAlbum, activity.infoGenre,
                activity.infoComment, activity.infoDescription);
    }

    static void access$5300(final Audioplayer_1607139501_be2e5465a8 activity) {
        activity.trackInfoLookup = null;
    }

    static void access$5500(final Audioplayer_1607139501_be2e5465a8 activity) {
        activity.removeDialog(DIALOG_TRACK_INFO);
    }
}
