/*
 * Loads, expands and saves one playlist on the IntentService worker thread, one intent at a time.
 * It records each step as a PlaylistStatus, both in memory and in shared preferences, and reports
 * results through local broadcasts. A load reads a file through a Playlist.PlaylistFileTask and
 * checks its age. An expand builds a larger playlist from the static currentPlaylist and four
 * string-array resources, and may then save it. A save writes currentPlaylist to a file. Cancel
 * requests are caught on the main thread in onStartCommand and set flags that the worker checks
 * after each job. Static helpers let other components build a load intent and read the stored
 * status without the service running.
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

public class Audioplayer_1607139501_be2e5465a8_PlaylistManager extends IntentService {
	/**
	 * Extras use a different, shorter prefix than actions and broadcasts, so senders and receivers
	 * must use these constants rather than rebuild keys from getActionPrefix.
	 */
	private static final String ACTION_PREFIX = "com.example.audioplayer.Audioplayer_1607139501_be2e5465a8.PlaylistManager.";
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	/**
	 * Only EXPAND is visible outside the class; LOAD is sent through buildLoadIntent.
	 */
	static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND"; 
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String BROADCAST_HEADER = ACTION_PREFIX + "broadcast.";
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_HEADER + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_HEADER + "PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_HEADER + "PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_HEADER + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ERROR = BROADCAST_HEADER + "ERROR";

	private static final String EXTRA_PREFIX = "com.example.audioplayer.PlaylistManager.";
	static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000, the maximum age used when a load intent carries no max-age
	 * extra.
	 */
	private static final long DAY_MILLIS = 86400000L;

	// Name of the shared preferences that hold the last known status
	private static final String PLAYLIST_MANAGER_STATE = "com.example.audioplayer.Audioplayer_1607139501_be2e5465a8.PlaylistManager";
	private static final String KEY_PLAYLIST_STATUS = "STATUS";

	/**
	 * Set in onCreate; every broadcast helper depends on it.
	 */
	private LocalBroadcastManager broadcaster;
	/**
	 * Volatile because the worker thread replaces it while onStartCommand and onDestroy read and
	 * cancel it on the main thread; it holds the latest load or save task.
	 */
	private volatile Playlist.PlaylistFileTask playlistStore;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Once set it is never cleared, so load and expand intents still queued on this instance also
	 * end as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives a single service instance; successful loads and expands replace it,
	 * and expand and save read it.
	 */
	private static Playlist currentPlaylist;
	public Audioplayer_1607139501_be2e5465a8_PlaylistManager() {
		// The name is given to the worker thread.
		super("Audioplayer_1607139501_be2e5465a8_PlaylistManager");

	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is left running so its write is not marked cancelled; a load task is
		// cancelled by setting its state directly.
		if (status != PlaylistStatus.SAVING && playlistStore != null) {
			if (playlistStore.isRunning() || playlistStore.isPending()) {
				playlistStore.state = Playlist.PlaylistFileTask.TaskState.CANCELLED;
			}
		}
		if (playlistExpander != null) {
			if (playlistExpander.isPending() || playlistExpander.isRunning()) {
				playlistExpander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Handled here because the worker thread would only reach CANCEL after the current
			// job; the intent still goes on to super and is ignored by onHandleIntent, since it
			// matches no branch.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = Playlist.PlaylistFileTask.TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stopping the service runs onDestroy, which repeats the cancellation for any
				// pending tasks.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1 * DAY_MILLIS);
				// A missing or empty filename skips the file entirely and ends as ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after loading finishes, so a cancel that arrives mid-load turns even
					// a successfully read playlist into CANCELLED_LOADING.
					if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							loadedIntent.putExtra(EXTRA_FILENAME, filename);
							loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(loadedIntent);
						}
					} else {
						// The status sent here is whatever loadPlaylist left: STALE, NOT_FOUND or
						// ERROR_LOADING, or still LOADING if the task reported failure without
						// throwing.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(notLoadedIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion always starts from the last loaded or expanded playlist; with none, it
				// fails without ids.
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist != null) {
					String playlistId = originalPlaylist.id;
					Playlist expandedPlaylist = null;
					// Callers must send all four array ids, because 0 is not a valid resource id
					// and getStringArray would throw for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// A null filename passes this test, so saving can be requested; savePlaylist
					// then rejects it with ERROR_SAVING.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylist.id);
						return;
					} else if (originalPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
							if (playlistExpander != null) {
								String[] filesList = resources.getStringArray(filesResId);
								String[] titlesList = resources.getStringArray(titlesResId);
								String[] descriptionsList = resources.getStringArray(descriptionsResId);
								String[] trackTypesList = resources.getStringArray(trackTypesResId);
								playlistExpander.album = originalPlaylist.album;
								playlistExpander.genre = originalPlaylist.genre;
								playlistExpander.artist = originalPlaylist.artist;
								playlistExpander.artwork = originalPlaylist.artwork;
								expandedPlaylist = playlistExpander.addTracks(filesList, titlesList, descriptionsList, trackTypesList).build();
							}
						}
					}
					// Cancellation of the expander is checked after build, so a cancel during
					// expansion discards its result.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the new playlist before the broadcast and before
						// currentPlaylist is replaced.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcaster.sendBroadcast(expandedIntent);
						}
						// The save runs after the EXPANDED broadcast, moving the status on to
						// SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			}
		}
	}

	/**
	 * Returns the playlist only when the file loads and is fresh enough; every other case returns
	 * null with the reason left in status.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAge) {
		playlistStore = new Playlist.PlaylistFileTask();
		Playlist playlist = null;
		if (playlistStore != null) {
			try {
				// Captured before the read, so the time the load takes is not counted in the age.
				final long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled or failed task leaves status unchanged, and null is returned.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					final long age = now - playlistStore.timestamp;
					// A maxAge of zero or less accepts a playlist of any age
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService hears of the load here, before onHandleIntent checks for
						// cancellation.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Every failure path falls through to ERROR_SAVING and an error broadcast; only success
		// returns early.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new Playlist.PlaylistFileTask(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(PlaylistStatus status) {
		// Every transition is also committed to preferences, which is why getStatus can read it
		// from other components.
		this.status = status;
		saveStatus(KEY_PLAYLIST_STATUS, status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences managerState = getSharedPreferences(PLAYLIST_MANAGER_STATE, MODE_PRIVATE);
		if (managerState != null) {
			SharedPreferences.Editor editor = managerState.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously; this runs on the worker thread, never on the main
				// thread.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the current status field, so callers set the status before calling this.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(errorIntent);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent savedIntent = new Intent();
		savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(savedIntent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static Intent buildLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1607139501_be2e5465a8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 makes loadPlaylist accept a file of any age.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// Reads the persisted value, which stays as last written even after the service stops, so
		// it may still show LOADING if the service stopped mid-job.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences contextInfo = contextWrapper.getSharedPreferences(PLAYLIST_MANAGER_STATE, MODE_PRIVATE);
		if (contextInfo != null && contextInfo.contains(KEY_PLAYLIST_STATUS)) {
			status = PlaylistStatus.valueOf(contextInfo.getString(KEY_PLAYLIST_STATUS,
				PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isBusyLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING counts as busy for both loading and saving, because an expand can end in a
		// save.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isBusySaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

}
