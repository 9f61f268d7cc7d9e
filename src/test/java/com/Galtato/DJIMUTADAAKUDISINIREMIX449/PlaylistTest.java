/*
 * Tests the playlist manager's load results and status helpers, and AudioService playback, under
 * Robolectric. Each test starts from setUp, which installs Host and saves a playlist file named
 * "saved". Load intents go through the shared run helper, whose printed result each test compares
 * against. The imported extra and as helpers derive the extra key and action names from an intent.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import static com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManagerTest.as;
import static com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManagerTest.extra;
import static com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManagerTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;

/**
 * The playlist file's age and format, cancelling a load and the stored status, through one
 * manager; and AudioService playing a track.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    /**
     * Builds a load intent for the named file, resolved against the app context.
     */
    private static Intent load(final String file) {
        return Audioplayer_1607139497_8f49264196_PlaylistManager.createLoadIntent(Host.app(), file);
    }

    @Before
    public void setUp() throws Exception {
        Host.install();
        // Saves a playlist titled "Saved" under the file name "saved", so every test has a real
        // file to load and AudioService has a title to show.
        new Playlist.PlaylistFileTask(new Playlist("p", "Saved")).save(Host.app(), "saved");
    }

    @Test
    public void aFileIsStaleUnderAMaxAgeAndANonPlaylistFailsToLoad() throws Exception {
        final Intent fresh = load("saved");
        // With a maximum age of one day (86400000 ms), the file written moments ago in setUp still
        // counts as fresh.
        assertEquals("[PLAYLIST_LOADED]", run(fresh.putExtra(extra(fresh, "MAX_AGE_MILLISECS"), 86400000L)));
        // The pause makes the file at least 5 ms old, so the 1 ms maximum below is surely exceeded
        // and the load reports STALE.
        Thread.sleep(5);
        final Intent stale = load("saved");
        assertEquals("[PLAYLIST_NOT_LOADED STALE]", run(stale.putExtra(extra(stale, "MAX_AGE_MILLISECS"), 1L)));

        // Writes bytes that are not a saved playlist, so the load fails while parsing rather than
        // because the file is missing.
        try (OutputStream out = Host.app().openFileOutput("bad", Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        assertEquals("[PLAYLIST_NOT_LOADED ERROR_LOADING]", run(load("bad")));
    }

    @Test
    public void cancelStopsALoad() {
        // The cancel intent is taken from a load intent and sent before the load runs, so the
        // following load reports CANCELLED_LOADING instead of loading.
        Host.start(as(load("saved"), "CANCEL"));
        assertEquals("[ERROR CANCELLED_LOADING]", run(load("saved")));
    }

    @Test
    public void statusHelpersReadTheStoredStatus() {
        // A missing file ends the load as NOT_FOUND and leaves a status that is neither loading
        // nor expanding.
        assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND]", run(load("missing")));
        assertFalse(Audioplayer_1607139497_8f49264196_PlaylistManager.isLoading(Host.app()));
        assertFalse(Audioplayer_1607139497_8f49264196_PlaylistManager.isExpanding(Host.app()));

        // Writes EXPANDING straight into the manager's preferences, so the helpers below are
        // checked against stored state alone, with no load running.
        Host.app().getSharedPreferences(Audioplayer_1607139497_8f49264196_PlaylistManager.getPreferencesName(),
                Context.MODE_PRIVATE).edit().putString("STATUS", "EXPANDING").commit();
        assertTrue(Audioplayer_1607139497_8f49264196_PlaylistManager.isLoading(Host.app()));
        assertTrue(Audioplayer_1607139497_8f49264196_PlaylistManager.isSaving(Host.app()));
        assertTrue(Audioplayer_1607139497_8f49264196_PlaylistManager.isExpanding(Host.app()));
    }

    @Test
    public void audioServicePlaysInTheForegroundAndStops() {
        // The playlist is loaded first because the notification title asserted below, "Saved",
        // comes from it.
        assertEquals("[PLAYLIST_LOADED]", run(load("saved")));
        Host.start(new Intent(AudioService.ACTION_PLAY, Uri.parse("https://example.com/a.mp3"), Host.app(),
                AudioService.class).putExtra(AudioService.EXTRA_TITLE, "Track A"));
        // Lets queued work run so the player has started before isPlaying is checked.
        Host.idle();
        final AudioService service = Host.service(AudioService.class);
        assertTrue(service.player.isPlaying());
        assertEquals(R.id.audio_playback_notification, shadowOf(service).getLastForegroundNotificationId());
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Saved", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Track A", notification.extras.getString(Notification.EXTRA_TEXT));

        Host.start(new Intent(AudioService.ACTION_STOP, null, Host.app(), AudioService.class));
        // Stopping clears the player field and leaves the foreground state.
        assertNull(service.player);
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
