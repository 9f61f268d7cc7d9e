/*
 * Runs one suite against five playlist manager classes, each given as three method references: its
 * LOAD-intent factory and the getter and setter of the playlist it holds. The helpers derive every
 * action, extra key and broadcast name from the LOAD intent by string substitution, because the
 * managers share one naming pattern; a manager that breaks the pattern fails inside the helpers.
 * Each test resets Host and clears the held playlist first, then checks the list of broadcasts run
 * returns and the playlist the manager holds.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Each of the five playlist managers, through its intents: LOAD, EXPAND with SAVE_AFTER_EXPANDING,
 * SAVE. The managers name their actions, extras and broadcasts alike, so a test derives them from
 * the manager's own LOAD intent.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Test names show only the row index.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{index}")
    public static List<Object[]> managers() {
        return Arrays.asList(
                row(Audioplayer_1607139497_8f49264196_PlaylistManager::createLoadIntent,
                        Audioplayer_1607139497_8f49264196_PlaylistManager::getLoadedPlaylist,
                        Audioplayer_1607139497_8f49264196_PlaylistManager::setLoadedPlaylist),
                row(Audioplayer_1607139499_0ec2a2f635_PlaylistManager::createIntent,
                        Audioplayer_1607139499_0ec2a2f635_PlaylistManager::getCurrentPlaylist,
                        Audioplayer_1607139499_0ec2a2f635_PlaylistManager::setCurrentPlaylist),
                row(Audioplayer_1607139501_be2e5465a8_PlaylistManager::buildLoadIntent,
                        Audioplayer_1607139501_be2e5465a8_PlaylistManager::getCurrentPlaylist,
                        Audioplayer_1607139501_be2e5465a8_PlaylistManager::setCurrentPlaylist),
                row(Audioplayer_1607139503_8dc896ce6c_PlaylistManager::createLoadIntent,
                        Audioplayer_1607139503_8dc896ce6c_PlaylistManager::getCurrentPlaylist,
                        Audioplayer_1607139503_8dc896ce6c_PlaylistManager::setCurrentPlaylist),
                row(Audioplayer_1607139503_d88ab24c96_PlaylistManager::createLoadIntent,
                        Audioplayer_1607139503_d88ab24c96_PlaylistManager::getLoadedPlaylist,
                        Audioplayer_1607139503_d88ab24c96_PlaylistManager::setLoadedPlaylist));
    }

    private static Object[] row(final BiFunction<Context, String, Intent> load, final Supplier<Playlist> held,
                                final Consumer<Playlist> hold) {
        // The element order must match the constructor's parameter order, because the runner
        // passes the array to it.
        return new Object[] {load, held, hold};
    }

    /**
     * Listed in the same order as ARRAY_EXTRAS and as the path, title, description and type fields
     * checked in the expand test.
     */
    private static final int[] ARRAYS = {R.array.audioplayer_0ec2a2f635_files, R.array.audioplayer_0ec2a2f635_titles,
            R.array.audioplayer_0ec2a2f635_descriptions, R.array.audioplayer_0ec2a2f635_track_types};
    private static final String[] ARRAY_EXTRAS = {"FILES_RES_ID", "TITLES_RES_ID", "DESCRIPTIONS_RES_ID",
            "TRACK_TYPES_RES_ID"};

    private final BiFunction<Context, String, Intent> load;
    private final Supplier<Playlist> held;
    private final Consumer<Playlist> hold;

    public PlaylistManagerTest(final BiFunction<Context, String, Intent> load, final Supplier<Playlist> held,
                               final Consumer<Playlist> hold) {
        this.load = load;
        this.held = held;
        this.hold = hold;
    }

    /**
     * @return the LOAD intent with its action renamed to this one
     */
    static Intent as(final Intent load, final String action) {
        // new Intent(load) copies the component and extras; for example "...action.LOAD" becomes
        // "...action.EXPAND".
        return new Intent(load).setAction(load.getAction().replace("action.LOAD", "action." + action));
    }

    /**
     * @return the key of the manager's extra of this name
     */
    static String extra(final Intent intent, final String name) {
        // Finds the key ending in extra.FILENAME, which a LOAD intent carries, and swaps the name;
        // for example "X.extra.FILENAME" gives "X.extra.STATUS", and with no such key get()
        // throws.
        return intent.getExtras().keySet().stream().filter(key -> key.endsWith("extra.FILENAME"))
                .findFirst().get().replace("FILENAME", name);
    }

    /**
     * Delivers the intent to its manager and waits for it.
     *
     * @return the broadcasts the manager sent, each as "NAME STATUS"
     */
    static String run(final Intent intent) {
        // For example "X.action.EXPAND" gives "X.broadcast.", the prefix shared by all five
        // recorded broadcasts.
        final String prefix = intent.getAction().replaceAll("action\\.\\w+$", "broadcast.");
        // Registered before the start, so no broadcast from this run is missed.
        final List<Intent> sent = Host.record(prefix + "PLAYLIST_LOADED", prefix + "PLAYLIST_NOT_LOADED",
                prefix + "PLAYLIST_EXPANDED", prefix + "PLAYLIST_SAVED", prefix + "ERROR");
        Host.start(intent);
        // idle, not pump, so only this intent is run and no further starts are delivered.
        Host.idle();
        final List<String> names = new ArrayList<>();
        for (Intent broadcast : sent) {
            final String status = broadcast.getStringExtra(extra(intent, "STATUS"));
            // A broadcast with a status becomes, for example, "PLAYLIST_NOT_LOADED NOT_FOUND"; one
            // without a status is just its name.
            names.add(broadcast.getAction().substring(prefix.length()) + (status == null ? "" : " " + status));
        }
        // List.toString joins the entries as "[A, B]", the form the assertions compare against.
        return names.toString();
    }

    @Before
    public void setUp() {
        Host.install();
        // Clears any playlist a manager still holds from an earlier test.
        hold.accept(null);
    }

    @Test
    public void loadGivesTheSavedPlaylistOrNotFound() throws Exception {
        // Writes a playlist named "Saved" to the file "saved" for the first LOAD to find.
        new Playlist.PlaylistFileTask(new Playlist("p1", "Saved")).save(Host.app(), "saved");
        assertEquals("[PLAYLIST_LOADED]", run(load.apply(Host.app(), "saved")));
        assertEquals("Saved", held.get().name);

        // A file that does not exist gives NOT_LOADED with status NOT_FOUND, not an error.
        assertEquals("[PLAYLIST_NOT_LOADED NOT_FOUND]", run(load.apply(Host.app(), "missing")));
    }

    @Test
    public void expandSavesOneTrackPerFileAndSaveWithoutPlaylistFails() {
        // EXPAND adds tracks to the playlist the manager already holds.
        hold.accept(new Playlist("p2", "Expanded"));
        final Intent expand = as(load.apply(Host.app(), "expanded"), "EXPAND");
        // Each extra holds an array resource id, for example FILES_RES_ID set to the files array.
        for (int i = 0; i < ARRAYS.length; i++) expand.putExtra(extra(expand, ARRAY_EXTRAS[i]), ARRAYS[i]);
        expand.putExtra(extra(expand, "SAVE_AFTER_EXPANDING"), true);
        assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED]", run(expand));
        // After expanding, AudioService holds the same playlist object as the manager.
        assertSame(held.get(), ReflectionHelpers.getStaticField(AudioService.class, "playlist"));

        hold.accept(null);
        // Loading the file again, with nothing held, shows what SAVE_AFTER_EXPANDING wrote.
        assertEquals("[PLAYLIST_LOADED]", run(load.apply(Host.app(), "expanded")));
        final List<AudioItem> tracks = held.get().tracks;
        // Index of the last file entry; for example, 5 files give last = 4 and five expected
        // tracks.
        final int last = Host.app().getResources().getStringArray(ARRAYS[0]).length - 1;
        assertEquals(last + 1, tracks.size());
        final List<String> expected = new ArrayList<>();
        for (int id : ARRAYS) expected.add(Host.app().getResources().getStringArray(id)[last]);
        final AudioItem track = tracks.get(last);
        assertEquals(expected, Arrays.asList(track.path, track.title, track.description, track.type));

        hold.accept(null);
        // SAVE with no playlist held reports ERROR with status ERROR_SAVING.
        assertEquals("[ERROR ERROR_SAVING]", run(as(load.apply(Host.app(), "expanded"), "SAVE")));

        // A cancel before the expand is reported once
        hold.accept(new Playlist("p3", "Cancelled"));
        // Started without waiting, so the CANCEL reaches the manager before the EXPAND that run
        // delivers next.
        Host.start(as(load.apply(Host.app(), "expanded"), "CANCEL"));
        assertEquals("[ERROR CANCELLED_EXPANDING]", run(expand));
    }
}
