/*
 * Runs the same checks against four player activities, each given as its class and the string
 * array of its track titles. Every screen is built through its full lifecycle, and Host.pump then
 * runs the playlist work the screen starts and drains every service start from setup, so the next
 * started service read after a tap is the one that tap caused. The tests drive the rows of the
 * tracks RecyclerView and read the status line, dialog or toast that results. cache() writes
 * straight into the static map AudioCacheService.getCache returns for the screen's cache file,
 * which makes a track look downloaded with no network involved.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * The four player screens, each started as Android starts it, with Host running what it starts.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AudioplayerScreenTest {

    /**
     * Test names show the screen class, the first parameter.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {Audioplayer_1607139499_0ec2a2f635.class, R.array.audioplayer_0ec2a2f635_titles},
                {Audioplayer_1607139501_be2e5465a8.class, R.array.audioplayer_be2e5465a8_titles},
                {Audioplayer_1607139503_8dc896ce6c.class, R.array.audioplayer_8dc896ce6c_titles},
                {Audioplayer_1607139503_d88ab24c96.class, R.array.audioplayer_d88ab24c96_titles}});
    }

    private final Class<? extends AudioplayerActivity> screenClass;
    private final int titlesId;
    private AudioplayerActivity screen;
    private RecyclerView list;

    public AudioplayerScreenTest(final Class<? extends AudioplayerActivity> screenClass, final int titlesId) {
        this.screenClass = screenClass;
        this.titlesId = titlesId;
    }

    @Before
    public void startScreen() {
        Host.install();
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // list is laid out.
        screen = Robolectric.buildActivity(screenClass).setup().get();
        Host.pump();
        list = screen.findViewById(R.id.tracks);
    }

    @Test
    public void firstStartShowsTheTracksAndSavesThePlaylist() {
        final String[] titles = screen.getResources().getStringArray(titlesId);
        // One row per title in the screen's own titles array, in the same order.
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(i), android.R.id.text1));
        }
        // The playlist is written under getPlaylistFilename() in the app's files directory.
        assertTrue(new File(screen.getFilesDir(), screen.getPlaylistFilename()).exists());
    }

    @Test
    public void tapPlaysTheUrlOrTheCachedFile() throws IOException {
        // An uncached track is played from its path as given.
        row(0).performClick();
        assertPlays(Uri.parse(track(0).path), track(0).title);
        final File file = cache(track(1));
        row(1).performClick();
        assertPlays(Uri.fromFile(file), track(1).title);
    }

    @Test
    public void statusLineShowsWhatTheTapRecorded() {
        // The d88ab24c96 screen checks its reaction to losing audio focus; the other screens check
        // a tap on a track that has no path.
        if (screen instanceof Audioplayer_1607139503_d88ab24c96) {
            row(0).performClick();
            // Clearing the starts made by the tap leaves only the ones the focus change causes.
            shadowOf(Host.app()).clearStartedServices();
            final AudioManager audioManager = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
            shadowOf(audioManager).getLastAudioFocusRequest().listener
                    .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
            assertEquals(AudioService.ACTION_STOP, shadowOf(Host.app()).getNextStartedService().getAction());
            assertEquals("LOSS", text(screen.getWindow().getDecorView(), R.id.status));
        } else {
            // With no path, the tap starts no service and the status line shows track_has_no_path
            // filled in with the title.
            track(0).path = null;
            row(0).performClick();
            assertNull(shadowOf(Host.app()).getNextStartedService());
            assertEquals(screen.getString(R.string.track_has_no_path, track(0).title),
                    text(screen.getWindow().getDecorView(), R.id.status));
        }
    }

    @Test
    public void longPressShowsTheTrackInfo() throws IOException {
        // Metadata is keyed by the cached file's path, so the info dialog must read from the
        // cached file.
        final String tagged = cache(track(0)).getPath();
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Some Artist");
        ShadowMediaMetadataRetriever.addMetadata(tagged, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Some Album");
        row(0).performLongClick();
        // Host.idle lets the info lookup and the dialog it shows finish before the dialog is read.
        Host.idle();
        assertTrue(dialogText().contains("Some Artist\nSome Album"));

        row(1).performLongClick();
        Host.idle();
        // For an uncached track the d88ab24c96 screen shows the path, and the other screens show
        // the description.
        final boolean showsPath = screen instanceof Audioplayer_1607139503_d88ab24c96;
        assertTrue(dialogText().contains(track(1).title));
        assertTrue(dialogText().contains(showsPath ? track(1).path : track(1).description));

        final String broken = cache(track(2)).getPath();
        // A failing metadata lookup gives the unable_to_get_track_info toast instead of a dialog.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException());
        row(2).performLongClick();
        Host.idle();
        assertEquals(screen.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    private AudioItem track(final int position) {
        return screen.getPlaylist().tracks.get(position);
    }

    private View row(final int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows
        // that are on screen can be used here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(final View parent, final int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /**
     * Puts a real file in the screen's audio cache for the track.
     */
    private File cache(final AudioItem item) throws IOException {
        // The file is named after the last segment of the track's URL; for example, a path ending
        // in /x.mp3 gives x.mp3 in the files directory.
        final File file = new File(screen.getFilesDir(), Uri.parse(item.path).getLastPathSegment());
        // An empty file is enough; createNewFile leaves an existing file as it is.
        file.createNewFile();
        // getCache returns the map the screen itself uses, so these two settings are what the
        // screen sees on its next tap or long press.
        final AudioCacheMap map = AudioCacheService.getCache(screen.getCacheFilename());
        map.setPath(item.path, file.getPath());
        map.setCached(item.path, true);
        return file;
    }

    private static void assertPlays(final Uri uri, final String title) {
        // Reads the oldest start not yet read, so each call consumes one tap's play request.
        final Intent play = shadowOf(Host.app()).getNextStartedService();
        assertEquals(AudioService.ACTION_PLAY, play.getAction());
        assertEquals(uri, play.getData());
        assertEquals(title, play.getStringExtra(AudioService.EXTRA_TITLE));
    }
}
