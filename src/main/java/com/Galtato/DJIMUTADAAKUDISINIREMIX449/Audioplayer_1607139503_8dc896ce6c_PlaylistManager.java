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

/**
 * IntentService runs queued intents one at a time on a worker thread. The status is also committed
 * to shared preferences, so the static getStatus helpers can read it without a service instance.
 * Cancel requests are handled in onStartCommand, on the main thread.
 */
public class Audioplayer_1607139503_8dc896ce6c_PlaylistManager extends IntentService {
    private static final String ACTION_PREFIX = "com.Examplestudio.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139503_8dc896ce6c.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.Examplestudio.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.";
    private static final String PREFS_NAME = "com.Examplestudio.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139503_8dc896ce6c.PlaylistManager";
    private static final String PREF_STATUS_KEY = "STATUS";
    /**
     * This is the load age limit used when the intent has no age extra: 24 * 60 * 60 * 1000 =
     * 86,400,000 ms, one day, which fits in int arithmetic.
     */
    private static final long DEFAULT_AGE_MILLISECS = 24 * 60 * 60 * 1000;

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

    static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /** The current playlist. */
    private static Playlist currentPlaylist;

    /** Broadcast manager to broadcast playlist events. */
    private LocalBroadcastManager broadcastManager;

    /** The loader is used to load a playlist from a file or save it to one. */
    private volatile Playlist.PlaylistFileTask loader;

    /** The expander builds the expanded playlist from the resource arrays. */
    private volatile Playlist.PlaylistExpander expander;

    /** The status of the service. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /** Whether this service is cancelled. */
    private volatile boolean cancelled;

    public Audioplayer_1607139503_8dc896ce6c_PlaylistManager() {
        super("Audioplayer_1607139503_8dc896ce6c_PlaylistManager");
    }

    /**
     * Creates the intent to load a playlist from a file.
     *
     * @param context  the context to create the intent with
     * @param filename filename to load the playlist from
     * @return the intent
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // The explicit component means only this service receives the intent.
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607139503_8dc896ce6c_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE, 0l); // A max age of zero disables the age check
        return intent;
    }

    /**
     * Loads a playlist from the given file.
     *
     * @param filename  the filename to load the playlist from
     * @param maxAge maximum age in milliseconds of the file; zero or less accepts any age
     * @return the playlist or {@code null} if it is stale, could not be loaded, cancelled or failed
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        // A cancelled or failed load that throws nothing leaves the status as the caller set it
        // and returns null.
        Playlist playlist = null;
        loader = new Playlist.PlaylistFileTask();
        if (loader != null) {
            try {
                // The time is taken before loading, so the age is measured from the start of the
                // request.
                final long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    final long ageMillis = currentTime - loader.timestamp;
                    // The check runs only when maxAge is above zero. A timestamp in the future,
                    // giving a negative age, also counts as stale. Example: with maxAge
                    // 86,400,000, a file stamped 90,000,000 ms earlier is STALE.
                    if (maxAge > 0 && (ageMillis < 0 || ageMillis > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns the playlist status for the specified context.
     *
     * @param contextWrapper the context wrapper
     * @return the status
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        // Returns UNKNOWN when no status was ever stored. valueOf throws IllegalArgumentException
        // if the stored text is not a PlaylistStatus name.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS_KEY)) {
            final String statusStr = prefs.getString(PREF_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusStr);
        }

        return status;
    }

    /**
     * Returns the prefix of this service's actions and broadcasts.
     * @return the action prefix
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }


    /**
     * Save the current playlist status.
     *
     * @param key       the key to save the status under
     * @param playlistStatus the playlist status object to save
     */
    private void saveStatus(final String key, final PlaylistStatus playlistStatus) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously, so the new status is stored before the broadcast
                // that follows it.
                editor.commit();
            }
        }
    }

    /**
     * Sets the status and saves it to shared preferences.
     *
     * @param status the status to set and save
     */
    private void setStatus(final PlaylistStatus status) {
        // The field feeds the status extra in broadcasts, and the preference feeds the static
        // queries. Both must change together.
        this.status = status;
        saveStatus(PREF_STATUS_KEY, status);
    }

    /**
     * Sets the current playlist.
     *
     * @param playlist the current playlist
     */
    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the specified playlist to the specified file.
     *
     * @param playlist the playlist to save
     * @param filename the filename to save the playlist to
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, reports ERROR_SAVING with no playlist id.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before the write starts. onDestroy leaves the loader running while the
        // status is SAVING.
        setStatus(PlaylistStatus.SAVING);
        loader = new Playlist.PlaylistFileTask(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                // SAVED is set and broadcast only after save returns without throwing.
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcast methods use this manager, so they rely on onCreate having run.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before validation, so a bad filename still moves from LOADING to
                // ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to one day. createLoadIntent passes 0, which accepts
                // a file of any age.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, DEFAULT_AGE_MILLISECS);

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                final Playlist playlist = loadPlaylist(filename, maxAge);
                // Cancellation wins over a loaded playlist: it is neither broadcast nor made
                // current.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist != null) {
                    broadcastPlaylistLoaded(playlist, filename);
                } else {
                    // The status extra says why the load gave no playlist, for example STALE or
                    // NOT_FOUND.
                    broadcastPlaylistNotLoaded(filename);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The static playlist is read once, so the whole expansion works from the same
                // playlist.
                final Playlist playlist = currentPlaylist;
                String playlistId = null;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                } else {
                    playlistId = playlist.id;
                }

                // All four resource ids are required. A missing extra gives 0, and getStringArray
                // rejects that with Resources.NotFoundException.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes this check, and savePlaylist then reports ERROR_SAVING.
                final boolean shouldSave =
                        !"".equals(filename) &&
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                Playlist newPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (playlist != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descResId);
                            final String[] trackTypesStrArray = resources.getStringArray(trackTypesResId);
                            // The constructor takes only the id and name, so the other metadata is
                            // copied across here.
                            expander.artist = playlist.artist;
                            expander.artwork = playlist.artwork;
                            expander.album = playlist.album;
                            expander.genre = playlist.genre;
                            newPlaylist = expander.addTracks(files, titles, descriptions, trackTypesStrArray).build();
                        }
                    }
                }
                // Cancellation is checked before the result, so a cancelled expansion is reported
                // even if build returned a playlist.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (newPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(newPlaylist);
                    // This broadcast makes newPlaylist the current playlist.
                    broadcastPlaylistExpanded(newPlaylist);
                    // The save runs after the expanded broadcast, so receivers see EXPANDED first,
                    // then SAVED or an error.
                    if (shouldSave) {
                        savePlaylist(newPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null current playlist ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Broadcasts that the specified playlist was loaded.
     *
     * @param playlist the playlist that was loaded
     * @param filename the filename the playlist was loaded from
     */
    private void broadcastPlaylistLoaded(final Playlist playlist, final String filename) {
        if (playlist != null) {
            final Intent loadedIntent = new Intent();
            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The static playlist is updated before sending, so receivers calling
            // getCurrentPlaylist get the new playlist.
            currentPlaylist = playlist;
            loadedIntent.putExtra(EXTRA_FILENAME, filename);
            loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(loadedIntent);
        }
    }

    /**
     * Broadcasts that the playlist was not loaded.
     *
     * @param filename the filename the playlist was attempted to be loaded from
     */
    private void broadcastPlaylistNotLoaded(final String filename) {
        final Intent notLoadedIntent = new Intent();
        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers can turn this name back into a status with PlaylistStatus.valueOf.
        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(notLoadedIntent);
    }

    /**
     * Broadcasts that the specified playlist expansion has finished.
     *
     * @param playlist the playlist that was expanded
     */
    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            final Intent broadcast = new Intent();
            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = playlist;
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(broadcast);
        }
    }

    /**
     * Broadcasts that the specified playlist was saved.
     *
     * @param filename the filename that the playlist was saved to
     */
    private void broadcastPlaylistSaved(final String filename) {
        final Intent saved = new Intent();
        saved.setAction(BROADCAST_PLAYLIST_SAVED);
        saved.addCategory(Intent.CATEGORY_DEFAULT);
        saved.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(saved);
    }

    /**
     * Broadcasts an error.
     *
     * @param filename   the filename that the error is related to (optional)
     * @param playlistId the playlist ID that the error is related to (optional)
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent error = new Intent();
        error.setAction(BROADCAST_ERROR);
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(error);
    }

    /**
     * Returns the current playlist.
     *
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns whether the playlist is currently expanding.
     *
     * @param contextWrapper the context wrapper
     * @return whether the playlist is expanding
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        // Like the two helpers below, this reads the last committed status, which outlives the
        // service.
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /** {@inheritDoc} */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancel is handled here because IntentService queues intents. In onHandleIntent it
            // would only run after the busy task had finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistFileTask.TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The cancel intent is still passed to super below, and onHandleIntent ignores it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        // A pending or running load is cancelled on destroy, but a save in progress is left alone.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistFileTask.TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // A pending or running expansion is cancelled too, whatever the status.
            expander.cancel();
        }
        super.onDestroy();
    }
}
