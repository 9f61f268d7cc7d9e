package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SKELETON: to be written (issue 5).
 */
public class Playlist {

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

    public Playlist() {}

    public Playlist(final String id, final String name) {
        this.id = id;
        this.name = name;
    }

    public static class PlaylistFileTask {

        public enum TaskState { PENDING, RUNNING, FINISHED, FAILED, CANCELLED }

        public volatile TaskState state = TaskState.PENDING;
        public long timestamp;

        public PlaylistFileTask() {}
        public PlaylistFileTask(final Playlist playlist) { throw new UnsupportedOperationException(); }

        public void load(final Context context, final String filename) throws IOException { throw new UnsupportedOperationException(); }
        public Playlist getPlaylist(final Context context) { throw new UnsupportedOperationException(); }
        public void save(final Context context, final String filename) throws IOException { throw new UnsupportedOperationException(); }
        public boolean isPending() { return state == TaskState.PENDING; }
        public boolean isRunning() { return state == TaskState.RUNNING; }
        public boolean isCancelled() { return state == TaskState.CANCELLED; }
        public boolean hasFailed() { return state == TaskState.FAILED; }
    }

    public static class PlaylistExpander {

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

        public PlaylistExpander(final String id, final String name) {
            this.id = id;
            this.name = name;
        }

        public PlaylistExpander addTracks(final String[] files, final String[] titles, final String[] descriptions,
                                          final String[] trackTypes) { throw new UnsupportedOperationException(); }
        public Playlist build() { throw new UnsupportedOperationException(); }
        public void cancel() { throw new UnsupportedOperationException(); }
        public boolean isPending() { throw new UnsupportedOperationException(); }
        public boolean isRunning() { throw new UnsupportedOperationException(); }
        public boolean isCancelled() { throw new UnsupportedOperationException(); }
    }
}
