/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. Callers start it with an action intent, and
 * onHandleIntent dispatches on the action. loadPlaylist and savePlaylist do the file work through
 * Playlist.PlaylistFileTask, while expansion merges string-array resources into the current
 * playlist through Playlist.PlaylistExpander. The static loadedPlaylist carries the result of a
 * load into later expand and save requests. Every status change goes through setStatus into shared
 * preferences, so readStatus and the isLoading-style helpers can report progress to other
 * components. Cancel requests are acted on in onStartCommand, which flags the running task and
 * stops the service.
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

/**
 * Loads, expands and saves playlist definitions in a background thread.
 * 
 * <p>
 * This is designed to run as an {@link IntentService}, which means that we can
 * call it from the UI thread (well, from any thread) and be sure that only one
 * playlist request will run at a time.
 *
 */
public class Audioplayer_1607139497_8f49264196_PlaylistManager
    extends IntentService {
    /**
     * Acted on in onStartCommand on the main thread rather than waiting in the queue, so it can
     * reach a task that is already running.
     */
    final static String ACTION_CANCEL =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139497_8f49264196.PlaylistManager.action.CANCEL";

    /**
     * Expands the currently loaded playlist with tracks taken from the string-array resources
     * named by the *_RES_ID extras.
     */
    final static String ACTION_EXPAND =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139497_8f49264196.PlaylistManager.action.EXPAND";

    final static String ACTION_LOAD =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139497_8f49264196.PlaylistManager.action.LOAD";

    /**
     * Saves whatever the static loadedPlaylist holds to the file named in EXTRA_FILENAME.
     */
    final static String ACTION_SAVE =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139497_8f49264196.PlaylistManager.action.SAVE";

    /**
     * Sent by sendError for a missing load filename, failed saves and expansions, and
     * cancellations; it always carries EXTRA_STATUS plus whichever of EXTRA_FILENAME and
     * EXTRA_PLAYLIST_ID are known.
     */
    private final static String BROADCAST_ERROR =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139497_8f49264196.PlaylistManager.broadcast.ERROR";

    final static String BROADCAST_PLAYLIST_EXPANDED =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139497_8f49264196.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    final static String BROADCAST_PLAYLIST_LOADED =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139497_8f49264196.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Sent when a load ends without a playlist and without a cancel; EXTRA_STATUS tells the
     * receiver why.
     */
    private final static String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139497_8f49264196.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    final static String BROADCAST_PLAYLIST_SAVED =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139497_8f49264196.PlaylistManager.broadcast.PLAYLIST_SAVED";

    private final static String EXTRA_DESCRIPTIONS_RES_ID =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    final static String EXTRA_FILENAME =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.FILENAME";

    private final static String EXTRA_FILES_RES_ID =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.FILES_RES_ID";

    /**
     * A value of zero or less turns off the staleness check in loadPlaylist; when the extra is
     * absent, DEFAULT_MAX_AGE_MILLISECS applies instead.
     */
    private final static String EXTRA_MAX_AGE_MILLISECS =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private final static String EXTRA_PLAYLIST_ID =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Takes effect only on an expand request, and only when EXTRA_FILENAME is not the empty
     * string.
     */
    final static String EXTRA_SAVE_AFTER_EXPANDING =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    final static String EXTRA_STATUS =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.STATUS";

    private final static String EXTRA_TITLES_RES_ID =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.TITLES_RES_ID";

    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * The persisted status lives under the key STATUS in this preferences file.
     */
    private static final String PREFERENCES_NAME =
        "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139497_8f49264196.PlaylistManager";

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. It is computed in int arithmetic, which stays below
     * Integer.MAX_VALUE before being widened to long.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS =
        24 * 60 * 60 * 1000;

    /**
     * Volatile because it is written on the worker thread and read by onDestroy on the main
     * thread; setStatus keeps it in step with the persisted copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set in onCreate, which runs before any intent is delivered; every send method depends on it
     * being non-null.
     */
    private LocalBroadcastManager broadcastManager;

    // Holds the current playlist, if any.
    private static Playlist loadedPlaylist;

    /**
     * The load or save task in progress, kept in a field so onStartCommand and onDestroy can mark
     * it CANCELLED from the main thread.
     */
    private volatile Playlist.PlaylistFileTask fileTask;

    /**
     * The expansion in progress, kept so the main thread can call cancel on it.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Only onStartCommand assigns this field, so once set it stays true for the life of this
     * service instance.
     */
    private volatile boolean cancelled;

    /**
     * Constructor.
     */
    public Audioplayer_1607139497_8f49264196_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1607139497_8f49264196_PlaylistManager");
    }

    /**
     * Builds a load request with a max age of 0, which disables the staleness check, so the file
     * is accepted however old it is.
     */
    static Intent createLoadIntent(Context context,
        String loadFromFilename) {
        Intent intent =
            new Intent(
                Audioplayer_1607139497_8f49264196_PlaylistManager.ACTION_LOAD,
                null,
                context,
                Audioplayer_1607139497_8f49264196_PlaylistManager.class);

        intent
            .putExtra(
                Audioplayer_1607139497_8f49264196_PlaylistManager.EXTRA_FILENAME,
                loadFromFilename
            );
        intent
            .putExtra(
                Audioplayer_1607139497_8f49264196_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
                0L
            );

        return intent;
    }

    /**
     * Returns null when the file is stale, missing, unreadable or the task was cancelled or
     * failed. The status field tells which. On cancel or failure it stays as the caller set it
     * (LOADING).
     */
    private Playlist loadPlaylist(String filename,
        long maxAgeInMilliSecs) {
        Playlist playlist = null;

        // Stored in the field before loading, so a concurrent cancel from the main thread marks
        // this very task.
        this.fileTask =
            new Playlist.PlaylistFileTask();

        if (this.fileTask != null) {
            try {
                // Checks how old the file we're loading from is.
                long now = System.currentTimeMillis();

                // The time was taken before this call, so a slow read does not count toward the
                // file's age. Both load and getPlaylist sit inside the try, so an IOException from
                // either lands in the catch blocks below.
                this.fileTask.load(this, filename);

                // Check if cancelled or failed.
                if (
                    this.fileTask.isCancelled() ||
                        this.fileTask.hasFailed()
                ) {
                    playlist = null;
                } else {
                    // Example: with the default of 86,400,000 ms, a file stamped 90,000,000 ms
                    // before now has age 90,000,000 and is STALE. A timestamp later than now gives
                    // a negative age, which is also treated as STALE.
                    long age = now - this.fileTask.timestamp;

                    if (maxAgeInMilliSecs > 0) {
                        if (
                            age < 0 ||
                                age > maxAgeInMilliSecs
                        ) {
                            setStatus(PlaylistStatus.STALE);

                            return null;
                        }
                    }

                    playlist =
                        this.fileTask.getPlaylist(this);

                    // Set only after getPlaylist returns. If it throws, the IOException branch
                    // records ERROR_LOADING instead.
                    setStatus(PlaylistStatus.FRESH);

                    // Enables the playlist to be used in the foreground
                    // service.
                    AudioService.onPlaylistLoaded(playlist);
                }
            } catch (FileNotFoundException e) {
                // This catch comes before the IOException one because FileNotFoundException is a
                // subclass of it; the order keeps NOT_FOUND distinct from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return (playlist);
    }

    /**
     * Returns the status last persisted by setStatus, or UNKNOWN when the key has never been
     * written. A stored string that is not a PlaylistStatus constant makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences =
            context.getSharedPreferences(
                Audioplayer_1607139497_8f49264196_PlaylistManager
                    .PREFERENCES_NAME,
                    Context.MODE_PRIVATE
            );

        if (
            sharedPreferences != null && sharedPreferences.contains("STATUS")
        ) {
            status =
                PlaylistStatus.valueOf(
                    sharedPreferences.getString(
                        "STATUS",
                        PlaylistStatus.UNKNOWN.name()
                    )
                );
        }

        return (status);
    }

    /**
     * Returns the same literal as PREFERENCES_NAME, so other components can open the preferences
     * file that holds the status.
     */
    public static String getPreferencesName() {
        return "com.Galtato.DJIMUTADAAKUDISINIREMIX449.Audioplayer_1607139497_8f49264196.PlaylistManager";
    }

    /**
     * Replaces the shared playlist that ACTION_EXPAND and ACTION_SAVE read. Because the field is
     * static, the value outlives each service instance.
     */
    static void setLoadedPlaylist(Playlist playlist) {
        Audioplayer_1607139497_8f49264196_PlaylistManager
            .loadedPlaylist = playlist;
    }

    /**
     * Writes the playlist and broadcasts PLAYLIST_SAVED on success. A null playlist, a null or
     * empty filename, or an IOException all end in ERROR_SAVING and an error broadcast that
     * carries the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (
            playlist != null
                && (filename != null && !"".equals(filename))
        ) {
            setStatus(PlaylistStatus.SAVING);

            this.fileTask =
                new Playlist
                    .PlaylistFileTask(playlist);

            if (this.fileTask == null) {
                return;
            }

            try {
                this.fileTask.save(this, filename);

                // SAVED is committed before the broadcast, so a receiver that calls readStatus
                // sees the final state.
                setStatus(PlaylistStatus.SAVED);

                sendPlaylistSaved(filename);

                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        sendError(filename, null);
    }

    /**
     * Updates the in-memory field first and then commits the same value. This keeps readStatus in
     * other components in agreement with this.status by the time the next step, such as a
     * broadcast, runs.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Persists the status so that other components can read it.
        writeStatus(
            "STATUS",
            status
        );
    }

    /**
     * Goes through LocalBroadcastManager, so only receivers registered in this app process get it.
     */
    private void sendPlaylistSaved(String filename) {
        Intent playlistSavedIntent = new Intent();

        playlistSavedIntent
            .setAction(
                Audioplayer_1607139497_8f49264196_PlaylistManager
                    .BROADCAST_PLAYLIST_SAVED
            );
        playlistSavedIntent
            .addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent
            .putExtra(
                Audioplayer_1607139497_8f49264196_PlaylistManager
                    .EXTRA_FILENAME,
                filename
            );

        this.broadcastManager
            .sendBroadcast(playlistSavedIntent);
    }

    /**
     * Stores the enum's name as a string, and readStatus turns it back with valueOf. Renaming a
     * PlaylistStatus constant therefore breaks reading values that are already stored. commit
     * writes synchronously on the calling thread.
     */
    private void writeStatus(String name, PlaylistStatus status) {
        SharedPreferences sharedPreferences =
            this.getSharedPreferences(
                Audioplayer_1607139497_8f49264196_PlaylistManager
                    .PREFERENCES_NAME,
                    Context.MODE_PRIVATE
            );

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor =
                sharedPreferences.edit();

            if (editor != null) {
                editor.putString(name, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS is read from the field at send time, so setStatus must run before this call, as
     * it does at each call site here.
     */
    private void sendError(String filename, String playlistId) {
        Intent errorIntent = new Intent();

        errorIntent
            .setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(
            Audioplayer_1607139497_8f49264196_PlaylistManager.EXTRA_STATUS,
            this.status.name()
        );

        // Null values are left out rather than sent, so a receiver's getStringExtra returns null
        // for them.
        if (filename != null) {
            errorIntent.putExtra(
                Audioplayer_1607139497_8f49264196_PlaylistManager
                    .EXTRA_FILENAME,
                filename
            );
        }

        if (playlistId != null) {
            errorIntent.putExtra(
                Audioplayer_1607139497_8f49264196_PlaylistManager
                    .EXTRA_PLAYLIST_ID,
                playlistId
         );
        }

        this.broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Null until a load, an expansion or setLoadedPlaylist stores a playlist.
     */
    static Playlist getLoadedPlaylist() {
        return (
            Audioplayer_1607139497_8f49264196_PlaylistManager
                .loadedPlaylist
        );
    }

    /**
     * isLoading and isSaving below also return true for EXPANDING, since expansion reads the
     * loaded playlist and may save afterwards.
     */
    static boolean isExpanding(ContextWrapper context) {
        return
            readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status =
            readStatus(context);

        return status == PlaylistStatus.LOADING ||
            status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status =
            readStatus(context);

        return status == PlaylistStatus.SAVING ||
            status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.broadcastManager =
            LocalBroadcastManager.getInstance(this);
    }

    /**
     * The file task is cancelled only when the status is not SAVING, so a save in progress is left
     * to run while a load is stopped. The expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        // If we're still loading the file or even expanding the
        // playlist, we'll need to cancel those activities.

        if (
            this.status != PlaylistStatus.SAVING
                && this.fileTask != null
        ) {
            if (
                this.fileTask
                    .isRunning() ||
                        this.fileTask
                            .isPending()
            ) {
                this.fileTask
                    .state =
                        Playlist.PlaylistFileTask
                            .TaskState.CANCELLED;
            }
        }

        if (this.expander != null &&
            (this.expander.isRunning() ||
                this.expander.isPending())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (
                Audioplayer_1607139497_8f49264196_PlaylistManager
                    .ACTION_LOAD.equals(
                        action
                    )
            ) {
                // LOADING is committed before the filename is checked, so readStatus reports
                // progress at once.
                setStatus(PlaylistStatus.LOADING);

                final String filename =
                    intent.getStringExtra(
                        Audioplayer_1607139497_8f49264196_PlaylistManager
                            .EXTRA_FILENAME
                    );

                // Falls back to the 24 h default only when the extra is absent; createLoadIntent
                // always sends 0.
                final long maxAgeInMilliSecs =
                    intent.getLongExtra(
                        Audioplayer_1607139497_8f49264196_PlaylistManager
                            .EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS
                    );

                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    sendError(filename, null);
                } else {
                    Playlist playlist =
                        loadPlaylist(filename, maxAgeInMilliSecs);

                    // Checked after loadPlaylist returns, so a cancel overrides any result. This
                    // includes a playlist that loadPlaylist has already handed to AudioService.
                    if (
                        this.cancelled
                            || (this.fileTask != null &&
                                this.fileTask.isCancelled()) ||
                            (this.expander != null &&
                                this.expander.isCancelled())
                    ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        sendError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent playlistLoadedIntent =
                                    new Intent();
                                playlistLoadedIntent
                                    .setAction(
                                        Audioplayer_1607139497_8f49264196_PlaylistManager
                                           .BROADCAST_PLAYLIST_LOADED
                                    );
                                playlistLoadedIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                                // Published before the broadcast, so a receiver can fetch it with
                                // getLoadedPlaylist.
                                Audioplayer_1607139497_8f49264196_PlaylistManager
                                    .loadedPlaylist = playlist;
                                playlistLoadedIntent
                                    .putExtra(
                                        Audioplayer_1607139497_8f49264196_PlaylistManager
                                            .EXTRA_FILENAME,
                                        filename
                                    );
                                playlistLoadedIntent
                                    .putExtra(
                                        Audioplayer_1607139497_8f49264196_PlaylistManager
                                            .EXTRA_PLAYLIST_ID,
                                        playlist.id
                                    );

                                this.broadcastManager
                                    .sendBroadcast(playlistLoadedIntent);
                            }
                        } else {
                            // Reached on STALE, NOT_FOUND or ERROR_LOADING. It is also reached
                            // when the task failed without a cancel, in which case the status is
                            // still LOADING.
                            Intent playlistNotLoadedIntent =
                                new Intent();
                            playlistNotLoadedIntent
                                .setAction(
                                   Audioplayer_1607139497_8f49264196_PlaylistManager
                                        .BROADCAST_PLAYLIST_NOT_LOADED
                                 );
                            playlistNotLoadedIntent
                                .addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when
                            // the task failed without being cancelled.
                            playlistNotLoadedIntent
                                .putExtra(
                                    Audioplayer_1607139497_8f49264196_PlaylistManager
                                        .EXTRA_STATUS,
                                    this.status.name()
                                );
                            playlistNotLoadedIntent
                                .putExtra(
                                    Audioplayer_1607139497_8f49264196_PlaylistManager
                                        .EXTRA_FILENAME,
                                    filename
                                );

                            this.broadcastManager
                                .sendBroadcast(playlistNotLoadedIntent);
                        }
                    }
                }
            } else if (
                Audioplayer_1607139497_8f49264196_PlaylistManager
                    .ACTION_EXPAND.equals(
                        action
                    )
            ) {
                // Committed before anything else, so isExpanding, isLoading and isSaving all
                // report true for the duration.
                setStatus(PlaylistStatus.EXPANDING);

                String playlistId = null;

                Playlist playlist = null;
                // Expansion starts from whatever the last load, expansion or setLoadedPlaylist
                // left in the static field.
                Playlist originalPlaylist =
                    Audioplayer_1607139497_8f49264196_PlaylistManager
                        .loadedPlaylist;

                if (originalPlaylist != null) {
                    playlistId =
                        originalPlaylist.id;

                    // Each ID defaults to 0 when its extra is absent. getStringArray below throws
                    // Resources.NotFoundException for an ID that names no string array.
                    int filesResId =
                        intent.getIntExtra(
                            Audioplayer_1607139497_8f49264196_PlaylistManager
                                .EXTRA_FILES_RES_ID,
                            0
                        );
                    int titlesResId =
                        intent.getIntExtra(
                            Audioplayer_1607139497_8f49264196_PlaylistManager
                                .EXTRA_TITLES_RES_ID,
                            0
                        );
                    int descriptionsResId =
                        intent.getIntExtra(
                            Audioplayer_1607139497_8f49264196_PlaylistManager
                                .EXTRA_DESCRIPTIONS_RES_ID,
                            0
                        );
                    int trackTypesResId =
                        intent.getIntExtra(
                            Audioplayer_1607139497_8f49264196_PlaylistManager
                               .EXTRA_TRACK_TYPES_RES_ID,
                            0
                        );

                    String saveFilename =
                        intent.getStringExtra(
                            Audioplayer_1607139497_8f49264196_PlaylistManager
                                .EXTRA_FILENAME
                        );

                    // !"".equals(null) is true, so a missing filename still enables saving when
                    // the flag is set; savePlaylist then rejects the null name with ERROR_SAVING.
                    boolean saveAfterExpanding =
                        (
                            !"".equals(
                                saveFilename
                            )
                        ) &&
                        intent.getBooleanExtra(
                            Audioplayer_1607139497_8f49264196_PlaylistManager
                                .EXTRA_SAVE_AFTER_EXPANDING,
                            false
                        );

                    // Catches a cancel that arrived before this intent was processed; the early
                    // return skips the result handling below.
                    if (
                        this.cancelled
                    ) {
                        setStatus(
                            PlaylistStatus.CANCELLED_EXPANDING
                        );

                        sendError(null, originalPlaylist.id);
                        return;
                    } else if (originalPlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Created with the original playlist's id and name and kept in the
                            // field, so a cancel from onStartCommand can stop it.
                            this.expander =
                                new Playlist.PlaylistExpander(originalPlaylist.id,
                                    originalPlaylist
                                        .name);

                            if (this.expander != null) {
                                String[]
                                    files =
                                        resources
                                            .getStringArray(
                                                filesResId
                                            );

                                String[]
                                    titles =
                                        resources
                                            .getStringArray(
                                                titlesResId
                                            );

                                String[]
                                    descriptions =
                                        resources
                                            .getStringArray(
                                                descriptionsResId
                                            );

                                String[]
                                    trackTypes =
                                        resources
                                            .getStringArray(
                                                trackTypesResId
                                            );

                                // Passes in the data structure
                                // from the loaded playlist.
                                this
                                    .expander
                                    .tracks =
                                        originalPlaylist
                                            .tracks;
                                // The original's tracks, settings, metadata and extras are handed
                                // over before the resource tracks are added.
                                this
                                    .expander
                                    .settings =
                                        originalPlaylist
                                            .settings;
                                this
                                    .expander
                                    .metadata =
                                        originalPlaylist
                                            .metadata;
                                this
                                    .expander
                                    .extras =
                                        originalPlaylist
                                            .extras;

                                // addTracks receives the arrays in files, titles, descriptions,
                                // track-types order, and build yields the expanded playlist.
                                playlist =
                                    this.expander
                                        .addTracks(
                                            files,
                                            titles,
                                            descriptions,
                                            trackTypes
                                        )
                                        .build();
                            }
                        }
                    }

                    // Checked after addTracks returns, so a cancel that arrives mid-expansion
                    // discards the result.
                    if (
                        this.expander != null &&
                            this.expander.isCancelled()) {
                        // Checked after addTracks returns, so an expansion cancelled while running
                        // discards its result.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        sendError(
                            null,
                            playlistId
                        );
                    } else {
                        if (playlist != null) {
                            // EXPANDED is set and the broadcast is sent before any save. A later
                            // save failure changes the status to ERROR_SAVING but does not undo
                            // the expansion.
                            setStatus(PlaylistStatus.EXPANDED);

                            // Enables the playlist to be used in the foreground
                            // service.
                            AudioService.onPlaylistExpanded(
                                playlist
                            );

                            if (playlist != null) {
                                Intent playlistExpandedIntent =
                                    new Intent();
                                playlistExpandedIntent
                                    .setAction(
                                        Audioplayer_1607139497_8f49264196_PlaylistManager
                                            .BROADCAST_PLAYLIST_EXPANDED
                                    );
                                playlistExpandedIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaces the loaded playlist, so a later ACTION_SAVE writes the
                                // expanded version.
                                Audioplayer_1607139497_8f49264196_PlaylistManager
                                    .loadedPlaylist = playlist;
                                playlistExpandedIntent
                                    .putExtra(
                                        Audioplayer_1607139497_8f49264196_PlaylistManager
                                            .EXTRA_PLAYLIST_ID,
                                        playlist.id
                                    );

                                this.broadcastManager
                                    .sendBroadcast(
                                        playlistExpandedIntent
                                    );
                            }

                            // Runs on this same worker thread, so the save finishes before the
                            // next queued intent starts.
                            if (saveAfterExpanding) {
                                savePlaylist(
                                    playlist,
                                    saveFilename
                                );
                            }
                        } else {
                            // Reached when getResources returned null, so the expander was never
                            // built and playlist stayed null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);

                            sendError(null, playlistId);
                        }
                    }
                } else {
                    // No playlist has been loaded, so there is nothing to expand and no id to
                    // report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    sendError(null, null);
                }
            } else if (ACTION_SAVE.equals(
                    action)
            ) {
                // Set here and set again inside savePlaylist for valid input; with invalid input,
                // savePlaylist moves straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename =
                    intent.getStringExtra(
                        Audioplayer_1607139497_8f49264196_PlaylistManager
                            .EXTRA_FILENAME
                    );

                // Saves whatever loadedPlaylist holds at this moment; a null playlist is reported
                // as ERROR_SAVING.
                savePlaylist(
                    Audioplayer_1607139497_8f49264196_PlaylistManager
                        .loadedPlaylist,
                        filename
                );
            } else if (
                ACTION_CANCEL.equals(
                    action
                )
            ) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread for each start request before IntentService queues the intent, so a
     * cancel takes effect while the worker is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags,
        int startId) {
        if (
            intent != null &&
                ACTION_CANCEL.equals(
                    intent.getAction()
                )
        ) {
            // Keeps track of whether the caller has requested that we
            // cancel whatever task is running.
            this.cancelled = true;

            // Marks the task directly. loadPlaylist and onHandleIntent see the mark through
            // isCancelled after the task's call returns.
            if (this.fileTask != null) {
                this.fileTask.state = Playlist.PlaylistFileTask.TaskState.CANCELLED;
            }

            if (this.expander != null) {
                this.expander.cancel();
            }

            // stopSelf without a start ID stops the service, which runs onDestroy.
            stopSelf();
        }

        // Queues the intent for onHandleIntent; a cancel intent is queued as well but does nothing
        // there.
        return
            super.onStartCommand(
                intent,
                flags,
                startId
            );
    }
}
