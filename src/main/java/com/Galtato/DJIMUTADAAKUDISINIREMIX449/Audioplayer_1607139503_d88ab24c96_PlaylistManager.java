/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService, and reports each outcome to the app through local broadcasts. Every step goes
 * through setStatus, which keeps the status in a field and also commits it to private shared
 * preferences, so the static readStatus helpers can answer from any component. The playlist most
 * recently loaded or expanded is held in a static field shared by all instances. Expand requests
 * build on it and save requests write it out. Cancel requests are handled in onStartCommand on the
 * main thread, which reaches the running task through volatile fields.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import static com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistStatus.*;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1607139503_d88ab24c96_PlaylistManager extends IntentService {

    /**
     * Requests are told apart by these action strings; cancel is the only one acted on in
     * onStartCommand rather than in onHandleIntent.
     */
    private static final String ACTION_LOAD = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139503_d88ab24c96.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139503_d88ab24c96.PlaylistManager.action.SAVE";
    static final String ACTION_EXPAND = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139503_d88ab24c96.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139503_d88ab24c96.PlaylistManager.action.CANCEL";

    private static final String EXTRA_PREFIX = "com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.";

    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /**
     * Resource ids of four string arrays read by an expand request; each falls back to 0 when the
     * sender leaves it out.
     */
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    /**
     * Outcome broadcasts go out through LocalBroadcastManager, so only receivers inside this app
     * process see them.
     */
    private static final String BROADCAST_PREFIX = getActionPrefix() + "broadcast.";
    static final String ACTION_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = BROADCAST_PREFIX + "ERROR";

    /**
     * Static, so it outlives each service instance. It is set when a load or expand succeeds and
     * by setLoadedPlaylist, and it is read by expand and save requests.
     */
    private static Playlist loadedPlaylist;

    /**
     * The volatile fields are written on the worker thread in onHandleIntent and read on the main
     * thread in onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private volatile Playlist.PlaylistFileTask playlistIO;

    private volatile Playlist.PlaylistExpander expander;

    /**
     * Set by a cancel request and never reset, so once it is set every later load or expand
     * handled by the same instance ends as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1607139503_d88ab24c96_PlaylistManager() {
        super(Audioplayer_1607139503_d88ab24c96_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds a load request with a maximum age of 0, which loadPlaylist treats as no age limit; a
     * load intent without that extra falls back to one day in onHandleIntent.
     */
    static Intent createLoadIntent(final Context context, final String file) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607139503_d88ab24c96_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, file);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns the playlist and hands it to AudioService only when the file loads and is fresh
     * enough; otherwise it returns null and the status holds the reason. A task that ends
     * cancelled or failed without throwing leaves the status as it was, normally LOADING.
     */
    private Playlist loadPlaylist(final String file, final long maxAge) {
        Playlist playlist = null;

        playlistIO = new Playlist.PlaylistFileTask();
        if (playlistIO != null) {
            try {
                // The clock is read before loading, so the age is measured to the moment the
                // request began, not to when reading ended.
                final long now = System.currentTimeMillis(); // current time in epoch millisecs
                playlistIO.load(this, file);

                if (!playlistIO.isCancelled() && !playlistIO.hasFailed()) {
                    final long age = now - playlistIO.timestamp;

                    // A maxAge of 0 or less accepts any timestamp. Otherwise, take maxAge 86400000
                    // (one day) and a file stamped two days ago: age is 172800000, the check fails
                    // and the status becomes STALE. A timestamp in the future gives a negative age
                    // and is stale too.
                    if (maxAge <= 0L || (age >= 0L && age <= maxAge)) {
                        playlist = playlistIO.getPlaylist(this);
                        setStatus(FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(STALE);
                    }
                }

            } catch (FileNotFoundException fnfex) {
                // This catch must stay ahead of the IOException one, since FileNotFoundException
                // is a subclass of it; listeners then see NOT_FOUND rather than ERROR_LOADING.
                setStatus(NOT_FOUND);
            } catch (IOException ioex) {
                ioex.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status the service last committed, or UNKNOWN when none has been written yet.
     * valueOf turns the stored string back into a constant, so it must be the exact name of one.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences(
                "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139503_d88ab24c96.PlaylistManager", Context.MODE_PRIVATE);

        if (preferences != null && preferences.contains("STATUS")) {
            final String statusStr = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }

        return status;
    }

    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return (status == EXPANDING);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return (status == LOADING || status == EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);

        return (status == SAVING || status == EXPANDING);
    }

    /**
     * Uses the same preferences file as readStatus. commit writes synchronously, so the new status
     * is stored before any broadcast that follows it.
     */
    private void writeStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences preferences = getSharedPreferences(
                "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139503_d88ab24c96.PlaylistManager", Context.MODE_PRIVATE);

        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    static Playlist getLoadedPlaylist() { return loadedPlaylist; }

    static void setLoadedPlaylist(final Playlist playlist) { loadedPlaylist = playlist; }

    public static String getActionPrefix() {
        return "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139503_d88ab24c96.PlaylistManager.";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here because every broadcast helper uses it; the framework calls onCreate before it
        // delivers any intent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A playlist that is being saved is left to finish; any other file task is cancelled.
        if (status != SAVING) {
            if (playlistIO != null && (playlistIO.isRunning() || playlistIO.isPending())) {
                // The file task is stopped by setting its state directly; the load path checks
                // isCancelled after load returns and then yields no playlist.
                playlistIO.state = Playlist.PlaylistFileTask.TaskState.CANCELLED;
            }
        }

        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // one day

                // A missing or empty filename skips loading and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    final Playlist loaded = loadPlaylist(filename, maxAge);

                    // The load counts as cancelled if the flag is set or either task reports
                    // cancellation, even when a playlist came back; the error broadcast then
                    // carries CANCELLED_LOADING.
                    if (!cancelled && ((playlistIO == null) || !playlistIO.isCancelled()) && ((expander == null) || !expander.isCancelled())) {
                        if (loaded != null) {
                            broadcastPlaylistLoaded(filename, loaded);
                        } else {
                            broadcastPlaylistNotLoaded(filename);
                        }
                    } else {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                String filename;
                // Expansion always starts from the shared loaded playlist; with none loaded there
                // is nothing to extend, and the request ends as ERROR_EXPANDING with no playlist
                // id.
                Playlist lastPlaylist = loadedPlaylist;

                if (lastPlaylist != null) {
                    final String playlistId = lastPlaylist.id;

                    // Each id defaults to 0 when omitted; the four arrays are read and passed
                    // together to addTracks.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off. A null filename does not: saveNow then
                    // follows the extra, and savePlaylist rejects the null name and reports
                    // ERROR_SAVING.
                    boolean saveNow = "".equals(filename) ? false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist newPlaylist = null;

                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, lastPlaylist.id);
                        return;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(lastPlaylist.id, lastPlaylist.name);
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The new playlist takes its id and name from the expander's
                                // constructor, and these four properties are copied from the
                                // loaded playlist so they carry over unchanged.
                                expander.description = lastPlaylist.description;
                                expander.artwork = lastPlaylist.artwork;
                                expander.artist = lastPlaylist.artist;
                                expander.settings = lastPlaylist.settings;

                                newPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked first, so a cancel that arrives during addTracks or build wins over
                    // any result.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(EXPANDED);

                        // AudioService is told before any listener; broadcastPlaylistExpanded also
                        // makes the new playlist the shared loaded one.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        broadcastPlaylistExpanded(newPlaylist);

                        // Saving runs inside the same request, so the file holds the expanded
                        // playlist; success or failure sets its own status and sends its own
                        // broadcast.
                        if (saveNow) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saves whatever the shared loaded playlist is at this moment; with none loaded,
                // or no filename, savePlaylist reports ERROR_SAVING.
                savePlaylist(loadedPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistIO != null) {
                    playlistIO.state = Playlist.PlaylistFileTask.TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // Stops the service, after which onDestroy runs its own cancellation of tasks
                // still pending or running.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Every path that does not end in SAVED falls through to ERROR_SAVING: a null playlist, a null
     * or empty filename, or an IOException while writing. Setting SAVING before the new file task
     * starts means onDestroy will leave that task running.
     */
    private void savePlaylist(final Playlist playlist, final String file) {
        if (playlist != null && file != null && !"".equals(file)) {
            setStatus(SAVING);
            playlistIO = new Playlist.PlaylistFileTask(playlist);
            if (playlistIO == null) {
                return;
            }
            try {
                playlistIO.save(this, file);
                setStatus(SAVED);
                broadcastPlaylistSaved(file);
                return;
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }

        setStatus(ERROR_SAVING);
        broadcastError(file, null);
    }

    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        writeStatus("STATUS", status);
    }

    /**
     * Carries the current status, so listeners can tell STALE, NOT_FOUND and ERROR_LOADING apart.
     */
    private void broadcastPlaylistNotLoaded(final String file) {
        final Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        notLoadedIntent.putExtra(EXTRA_FILENAME, file);

        broadcastManager.sendBroadcast(notLoadedIntent);
    }

    private void broadcastPlaylistLoaded(final String file, final Playlist playlist) {
        if (playlist != null) {
            final Intent loadedIntent = new Intent();
            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Storing the playlist here is what makes it available to later expand and save
            // requests and to getLoadedPlaylist; it happens before the broadcast, so receivers can
            // already read it.
            loadedPlaylist = playlist;

            loadedIntent.putExtra(EXTRA_FILENAME, file);
            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(loadedIntent);
        }
    }

    private void broadcastPlaylistSaved(final String file) {
        final Intent savedIntent = new Intent();
        savedIntent.setAction(ACTION_PLAYLIST_SAVED);
        savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        savedIntent.putExtra(EXTRA_FILENAME, file);

        broadcastManager.sendBroadcast(savedIntent);
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent expandedIntent = new Intent();
            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = playlist;

            expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

            broadcastManager.sendBroadcast(expandedIntent);
        }
    }

    /**
     * The status extra lets receivers tell a cancel from a failure. The filename and the playlist
     * id are added only when known, so receivers must allow either to be absent.
     */
    private void broadcastError(final String file, final String playlistId) {
        final Intent errorIntent = new Intent();
        errorIntent.setAction(ACTION_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        if (file != null) {
            errorIntent.putExtra(EXTRA_FILENAME, file);
        }

        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcastManager.sendBroadcast(errorIntent);
    }
}
