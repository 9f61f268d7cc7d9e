/*
 * Models a playlist as public fields, with two ways to produce one. PlaylistFileTask writes a
 * Playlist as JSON to a private app file and parses it back. It tracks a state that goes from
 * PENDING to RUNNING to FINISHED or FAILED, and another thread can set it to CANCELLED.
 * PlaylistExpander assembles a Playlist from parallel string arrays and hands its own lists and
 * maps to build. load and addTracks run only from PENDING, so a second call does nothing.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A playlist: its metadata and its tracks. PlaylistFileTask reads and writes one in a file of the
 * app's own files; PlaylistExpander builds one from the string arrays of a screen.
 */
public class Playlist {

    public String id;
    public String name;
    public String description;
    public String artwork;
    public String artist;
    public String album;
    public String genre;
    /**
     * Never null on a new playlist; fromJson fills tracks in file order and fills the three maps
     * from their JSON objects.
     */
    public List<AudioItem> tracks = new ArrayList<>();
    /**
     * String-to-string maps, each written as a JSON object.
     */
    public Map<String, String> settings = new HashMap<>();
    public Map<String, String> metadata = new HashMap<>();
    public Map<String, String> extras = new HashMap<>();

    public Playlist() {}

    public Playlist(final String id, final String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads or writes one playlist file, kept as JSON: {"timestamp": the time it was saved,
     * "playlist": {the fields, "tracks": [...]}}. Another thread may set state to CANCELLED to stop
     * a load; a cancelled task stays CANCELLED.
     */
    public static class PlaylistFileTask {

        public enum TaskState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        /**
         * Updates the volatile state atomically, so a CANCELLED written before a step is kept: the
         * FINISHED and FAILED steps succeed only from RUNNING.
         */
        private static final AtomicReferenceFieldUpdater<PlaylistFileTask, TaskState> STATE =
                AtomicReferenceFieldUpdater.newUpdater(PlaylistFileTask.class, TaskState.class, "state");

        public volatile TaskState state = TaskState.PENDING;
        /**
         * Milliseconds since the epoch; save sets it before writing, and load reads it from the
         * file.
         */
        public long timestamp;
        /**
         * The input for save; a finished load replaces it with the parsed playlist.
         */
        private Playlist playlist;

        public PlaylistFileTask() {}

        public PlaylistFileTask(final Playlist playlist) {
            this.playlist = playlist;
        }

        /**
         * Reads the file and its timestamp. Returns early, leaving the state CANCELLED, when the
         * task is cancelled before or while the file is read.
         *
         * @throws java.io.FileNotFoundException when the file does not exist
         * @throws IOException when it cannot be read or is not a playlist (the state is then FAILED)
         */
        public void load(final Context context, final String filename) throws IOException {
            // Only a PENDING task loads. A task that already ran or was cancelled returns at once
            // without opening the file, so each task serves a single load.
            if (!STATE.compareAndSet(this, TaskState.PENDING, TaskState.RUNNING)) return;
            try {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The bytes are collected whole before decoding, so a UTF-8 character split across
                // two reads still decodes correctly.
                try (InputStream in = context.openFileInput(filename)) {
                    final byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        // Returning inside try-with-resources still closes the stream; timestamp
                        // and playlist keep their old values.
                        if (isCancelled()) return;
                        bytes.write(buffer, 0, count);
                    }
                }
                // Decodes the whole file as UTF-8, the charset save writes with.
                final JSONObject json = new JSONObject(bytes.toString(StandardCharsets.UTF_8.name()));
                // getLong and getJSONObject throw JSONException when a key is missing or has the
                // wrong type, and the catch below turns it into an IOException.
                timestamp = json.getLong("timestamp");
                playlist = fromJson(json.getJSONObject("playlist"));
                // If the task was cancelled while the file was parsed, this fails and the state
                // stays CANCELLED, even though timestamp and playlist are already set.
                STATE.compareAndSet(this, TaskState.RUNNING, TaskState.FINISHED);
            } catch (JSONException e) {
                STATE.compareAndSet(this, TaskState.RUNNING, TaskState.FAILED);
                throw new IOException(filename + " is not a playlist", e);
            } catch (IOException e) {
                STATE.compareAndSet(this, TaskState.RUNNING, TaskState.FAILED);
                throw e;
            }
        }

        /**
         * @return the playlist that load read, or the one given to the constructor
         */
        public Playlist getPlaylist(final Context context) {
            return playlist;
        }

        /**
         * Writes the playlist given to the constructor to the file, stamped with the current time.
         *
         * @throws IOException when it cannot be written (the state is then FAILED)
         */
        public void save(final Context context, final String filename) throws IOException {
            // Unlike load, save writes in any state; from a state other than PENDING, the two
            // RUNNING-only updates below leave the state unchanged.
            STATE.compareAndSet(this, TaskState.PENDING, TaskState.RUNNING);
            try {
                // Taken before the playlist is serialised, so timestamp changes even when writing
                // then fails.
                timestamp = System.currentTimeMillis();
                final JSONObject json = new JSONObject();
                json.put("timestamp", timestamp);
                // The playlist must have come from the constructor or from load; a null one throws
                // NullPointerException, not IOException.
                json.put("playlist", toJson(playlist));
                // MODE_PRIVATE replaces any existing file of that name, so each save rewrites the
                // whole playlist.
                try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }
                STATE.compareAndSet(this, TaskState.RUNNING, TaskState.FINISHED);
            } catch (JSONException e) {
                STATE.compareAndSet(this, TaskState.RUNNING, TaskState.FAILED);
                throw new IOException(e);
            } catch (IOException e) {
                STATE.compareAndSet(this, TaskState.RUNNING, TaskState.FAILED);
                throw e;
            }
        }

        public boolean isPending() { return state == TaskState.PENDING; }
        public boolean isRunning() { return state == TaskState.RUNNING; }
        public boolean isCancelled() { return state == TaskState.CANCELLED; }
        public boolean hasFailed() { return state == TaskState.FAILED; }

        private static JSONObject toJson(final Playlist playlist) throws JSONException {
            final JSONObject json = new JSONObject();
            // put with a null value removes the key, so null fields are absent from the file and
            // fromJson's null fallbacks restore them as null.
            json.put("id", playlist.id);
            json.put("name", playlist.name);
            json.put("description", playlist.description);
            json.put("artwork", playlist.artwork);
            json.put("artist", playlist.artist);
            json.put("album", playlist.album);
            json.put("genre", playlist.genre);
            final JSONArray tracks = new JSONArray();
            for (AudioItem track : playlist.tracks) {
                final JSONObject item = new JSONObject();
                item.put("title", track.title);
                item.put("description", track.description);
                item.put("path", track.path);
                item.put("type", track.type);
                tracks.put(item);
            }
            json.put("tracks", tracks);
            json.put("settings", new JSONObject(playlist.settings));
            json.put("metadata", new JSONObject(playlist.metadata));
            json.put("extras", new JSONObject(playlist.extras));
            return json;
        }

        private static Playlist fromJson(final JSONObject json) throws JSONException {
            // The null fallback makes a missing key come back as null rather than an empty string.
            final Playlist playlist = new Playlist(json.optString("id", null), json.optString("name", null));
            playlist.description = json.optString("description", null);
            playlist.artwork = json.optString("artwork", null);
            playlist.artist = json.optString("artist", null);
            playlist.album = json.optString("album", null);
            playlist.genre = json.optString("genre", null);
            // tracks, settings, metadata and extras must all be present; a file that lacks one
            // throws JSONException, so load fails.
            final JSONArray tracks = json.getJSONArray("tracks");
            for (int i = 0; i < tracks.length(); i++) {
                final JSONObject item = tracks.getJSONObject(i);
                // Passes the arguments in the same order as addTracks: title, description, path,
                // type.
                playlist.tracks.add(new AudioItem(item.optString("title", null),
                        item.optString("description", null), item.optString("path", null),
                        item.optString("type", null)));
            }
            readMap(json.getJSONObject("settings"), playlist.settings);
            readMap(json.getJSONObject("metadata"), playlist.metadata);
            readMap(json.getJSONObject("extras"), playlist.extras);
            return playlist;
        }

        private static void readMap(final JSONObject json, final Map<String, String> map) throws JSONException {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                final String key = keys.next();
                // An existing entry of the target map with the same key is replaced.
                map.put(key, json.getString(key));
            }
        }
    }

    /**
     * Builds a playlist: the metadata fields are set by the caller, addTracks appends the tracks
     * and build gives the result. cancel, from any thread, stops addTracks between two tracks.
     */
    public static class PlaylistExpander {

        /**
         * Set by the caller before build; build passes them on unchanged.
         */
        public String id;
        public String name;
        public String description;
        public String artwork;
        public String artist;
        public String album;
        public String genre;
        public List<AudioItem> tracks = new ArrayList<>();
        public Map<String, String> settings = new HashMap<>();
        public Map<String, String> metadata = new HashMap<>();
        public Map<String, String> extras = new HashMap<>();

        /**
         * Reuses the file task's states; this expander only ever holds PENDING, RUNNING, FINISHED
         * or CANCELLED.
         */
        private final AtomicReference<PlaylistFileTask.TaskState> state =
                new AtomicReference<>(PlaylistFileTask.TaskState.PENDING);

        public PlaylistExpander(final String id, final String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Appends one track per entry of files, with the title, description and type at the same
         * index of the other arrays, after the tracks already held.
         *
         * @return this expander
         */
        public PlaylistExpander addTracks(final String[] files, final String[] titles, final String[] descriptions,
                                          final String[] trackTypes) {
            // Only the first call made while PENDING adds tracks; a later call, or one after
            // cancel, returns this unchanged.
            if (!state.compareAndSet(PlaylistFileTask.TaskState.PENDING, PlaylistFileTask.TaskState.RUNNING)) return this;
            // The other three arrays are read at the same index i, so each must be at least as
            // long as files.
            for (int i = 0; i < files.length; i++) {
                // Cancel is checked before each track, so the tracks added so far are kept:
                // cancelling after 3 of 10 leaves 3 in tracks.
                if (isCancelled()) return this;
                tracks.add(new AudioItem(titles[i], descriptions[i], files[i], trackTypes[i]));
            }
            // If a cancel came after the last check, this fails and the state stays CANCELLED,
            // even though every track was added.
            state.compareAndSet(PlaylistFileTask.TaskState.RUNNING, PlaylistFileTask.TaskState.FINISHED);
            return this;
        }

        /**
         * @return a new playlist with this expander's fields, tracks and maps
         */
        public Playlist build() {
            final Playlist playlist = new Playlist(id, name);
            playlist.description = description;
            playlist.artwork = artwork;
            playlist.artist = artist;
            playlist.album = album;
            playlist.genre = genre;
            // The list and maps are shared, not copied, so later changes made through the expander
            // also show in the built playlist.
            playlist.tracks = tracks;
            playlist.settings = settings;
            playlist.metadata = metadata;
            playlist.extras = extras;
            return playlist;
        }

        /**
         * Overwrites any state, so cancelling after FINISHED also makes isCancelled true.
         */
        public void cancel() { state.set(PlaylistFileTask.TaskState.CANCELLED); }
        public boolean isPending() { return state.get() == PlaylistFileTask.TaskState.PENDING; }
        public boolean isRunning() { return state.get() == PlaylistFileTask.TaskState.RUNNING; }
        public boolean isCancelled() { return state.get() == PlaylistFileTask.TaskState.CANCELLED; }
    }
}
