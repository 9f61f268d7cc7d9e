/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * records each step's status in shared preferences, and announces results through local
 * broadcasts. A load reads a file through a PlaylistFileTask and rejects it when it is older than
 * the requested maximum age. On success it stores the result in the static current playlist, which
 * expand and save then work from. An expand builds a new playlist from the current one plus tracks
 * taken from four string-array resources, replaces the current playlist with it, and can save it
 * to a file afterward. Cancel intents are caught in onStartCommand on the main thread, which sets
 * a shared flag and cancels any live task so the worker reports a cancelled status.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1607139499_0ec2a2f635_PlaylistManager extends IntentService {

    /**
     * Name of the preferences file that holds the last status under EXTRA_PREFS_KEY_STATUS;
     * readStatus reads it from other components, so the status outlives any one service instance.
     */
    public static final String PREFS_NAME = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139499_0ec2a2f635.PlaylistManager";
    public static final String EXTRA_PREFS_KEY_STATUS = "STATUS";
    public static final String EXTRA_PLAYLIST_ID = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    protected static final String EXTRA_STATUS = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.STATUS";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String ACTION_LOAD = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139499_0ec2a2f635.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139499_0ec2a2f635.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139499_0ec2a2f635.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139499_0ec2a2f635.PlaylistManager.action.CANCEL";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139499_0ec2a2f635.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139499_0ec2a2f635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139499_0ec2a2f635.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139499_0ec2a2f635.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.Acmeapps.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139499_0ec2a2f635.PlaylistManager.broadcast.ERROR";

    /**
     * Holds the last value passed to setStatus; broadcastError copies it into EXTRA_STATUS, so
     * setStatus must run before each error broadcast. It is volatile because onDestroy and
     * onStartCommand read it on the main thread while onHandleIntent writes it on the worker
     * thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load, save or expand and kept in fields so that onStartCommand and
     * onDestroy can reach the running task from the main thread and cancel it.
     */
    private volatile Playlist.PlaylistFileTask fileTask;
    private volatile Playlist.PlaylistExpander expander;
    // This bit is set to "true" if a cancellation request has been sent. However, in certain
    // situations, status may ultimately be something other than CANCEL_*ING.
    private volatile boolean cancelled;

    /**
     * Static so it outlives the service, which stops itself once its queue empties; a successful
     * load or expand sets it, as does setCurrentPlaylist, and expand and save read it.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1607139499_0ec2a2f635_PlaylistManager() {
        super("Audioplayer_1607139499_0ec2a2f635_PlaylistManager");
    }

    /**
     * Builds a load request with a maximum age of 0, which turns the staleness check off so any
     * file age is accepted, unlike the one-day default used when the extra is absent.
     */
    static Intent createIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607139499_0ec2a2f635_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when the file is missing, unreadable, stale, cancelled or failed. If load
     * ends cancelled or failed, the status is left as the caller set it (LOADING).
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        fileTask = new Playlist.PlaylistFileTask();

        if (fileTask == null) return playlist;

        try {
            long now = System.currentTimeMillis();
            long age;
            fileTask.load(this, filename);

            if ((fileTask.isCancelled()) || (fileTask.hasFailed())) return playlist;

            // The current time is taken before the load, so the time the read takes is not
            // counted. Example: with a maximum age of 86400000 and a timestamp 90000000 ms before
            // now, age exceeds the limit and the result is STALE.
            age = now - fileTask.timestamp;

            // A negative age, meaning a timestamp later than now, is also treated as stale, but
            // only when a positive maximum age was requested.
            if ((maxAgeMillisecs > 0) && ((age < 0) || (age > maxAgeMillisecs))) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }

            playlist = fileTask.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService gets the playlist here, before onHandleIntent sets currentPlaylist and
            // broadcasts the load.
            AudioService.onPlaylistLoaded(playlist);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first or a
            // missing file would be reported as ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN when no status has ever been written; otherwise it turns the stored constant
     * name back into the enum.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus ps = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,
                MODE_PRIVATE);

        if ((prefs != null) && (prefs.contains(EXTRA_PREFS_KEY_STATUS))) {
            ps = PlaylistStatus.valueOf(prefs.getString(EXTRA_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return ps;
    }

    /**
     * The name this class passes to getSharedPreferences.
     */
    public static String getPrefsName() {
        return PREFS_NAME;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException all fall through to
     * ERROR_SAVING plus an error broadcast; only a completed save returns early with SAVED and a
     * saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            fileTask = new Playlist.PlaylistFileTask(playlist);

            if (fileTask == null) return;

            try {
                fileTask.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        storeStatus(EXTRA_PREFS_KEY_STATUS, status);
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(intent);
    }

    private void storeStatus(String key, PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously on the calling thread, so a readStatus call made
                // after setStatus returns already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Receivers tell which operation failed or was cancelled from the status name; the filename
     * and playlist id are added only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();

        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Nothing here resets the stored status when the service starts, so these checks report the
     * last recorded step even when the service is not running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);

        return (playlistStatus == PlaylistStatus.LOADING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);

        return (playlistStatus == PlaylistStatus.SAVING) || (playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before any onHandleIntent, so every broadcast helper can rely on this
        // being set.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel a pending or running file task unless it is saving.
        if ((status != PlaylistStatus.SAVING) && (fileTask != null)) {
            if (fileTask.isPending() || fileTask.isRunning()) {
                fileTask.state = Playlist.PlaylistFileTask.TaskState.CANCELLED;
            }
        }

        // Unlike the file task, the expander is cancelled whatever the status is.
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first so that isLoadingOrExpanding reports true while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms is 24 hours and applies when the intent carries no
                // maximum age.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                Intent sendIntent;

                if ((filename == null) || (("".equals(filename)))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked before the null result because a cancelled load also
                    // returns null; this order reports CANCELLED_LOADING instead of NOT_LOADED.
                    if ((cancelled) || (((fileTask != null) && fileTask.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        sendIntent = new Intent();
                        sendIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is whatever loadPlaylist left: STALE, NOT_FOUND,
                        // ERROR_LOADING, or still LOADING when the task failed.
                        sendIntent.putExtra(EXTRA_STATUS, status.name());
                        sendIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(sendIntent);
                    } else {
                        if (playlist != null) {
                            sendIntent = new Intent();
                            sendIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast so that a receiver
                            // calling getCurrentPlaylist gets the new playlist.
                            currentPlaylist = playlist;
                            sendIntent.putExtra(EXTRA_FILENAME, filename);
                            sendIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcaster.sendBroadcast(sendIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works only from the static current playlist, so a load or
                // setCurrentPlaylist must come first; otherwise the result is ERROR_EXPANDING.
                Playlist playlist = Audioplayer_1607139499_0ec2a2f635_PlaylistManager.currentPlaylist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String playlistId = playlist.id;
                Playlist newPlaylist = null;
                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the empty-string test because "".equals(null) is false,
                // so saving stays enabled and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else if (playlist != null) {
                    Resources res = getResources();

                    if (res != null) {
                        // The expander takes its id, name and metadata from the current playlist;
                        // the four resource arrays are handed to addTracks, and build returns the
                        // new playlist.
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);

                        if (expander != null) {
                            String[] files = res.getStringArray(filesResId);
                            String[] titles = res.getStringArray(titlesResId);
                            String[] descriptions = res.getStringArray(descriptionsResId);
                            String[] trackTypes = res.getStringArray(trackTypesResId);

                            expander.description = playlist.description;
                            expander.artwork = playlist.artwork;
                            expander.artist = playlist.artist;
                            expander.genre = playlist.genre;

                            newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // This check runs after building because onStartCommand can cancel the expander
                // from the main thread while addTracks is running.
                if ((expander != null) && (expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (newPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    // EXPANDED is stored and AudioService is told before currentPlaylist is
                    // swapped and the expanded broadcast goes out.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(newPlaylist);

                    if ((newPlaylist != null)) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        sendIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                        broadcaster.sendBroadcast(sendIntent);
                    }

                    // The save runs inside the same worker call, so the status moves on from
                    // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(newPlaylist, filename);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // A save always writes the static current playlist; savePlaylist sets SAVING again
                // itself.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(Audioplayer_1607139499_0ec2a2f635_PlaylistManager.currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((intent != null) && (ACTION_CANCEL.equals(intent.getAction()))) {
            cancelled = true;
            if (fileTask != null) {
                fileTask.state = Playlist.PlaylistFileTask.TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // stopSelf asks the service to stop, and onDestroy then cancels any file task or
            // expander that is still pending or running.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
