package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides background service methods to download files to and provide 
 * file information from the AudioCache.
 */
public class AudioCacheService extends Service implements AudioCacheListener {

    /**
     * An empty name means no file is selected yet, which selectFile treats as the first selection.
     */
    private String currentFile = "";
    private String queuedFile = "";
    /**
     * Null when no URL is pending.
     */
    private Set<String> pendingUrls;
	private LocalBroadcastManager broadcastManager;
    private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private String savingFile;
	private AudioCacheLoaderReceiver loaderReceiver;
	private String loadingFile;
	private AudioCacheUpdaterReceiver updaterReceiver;
    private NotificationManager notificationManager;
    private int activeDownloads;
    private NotificationCompat.Builder notificationBuilder;
	private StatusListener externalListener;
	private long lastChangeTime;
	private long lastSaveTime;

	// Maps file names to their AudioCacheMap objects
	private static Map<String, AudioCacheMap> cacheMaps;

	private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
		@Override
		public void onDeleted(String url, String filename, boolean result) {
			if (result) { // Inform the user
				broadcastDeleted(url, filename);
			} else { // Inform the user there was an error
				String message = getString(R.string.unable_to_delete_file, filename);
				broadcastErrorMessage(url, message);
			}
		}
	};

	/**
	 * Created with the service object. onCreate replaces it only when it is null or EMPTY, and
	 * attaches statusListener.
	 */
	private AudioCacheMap cache = new AudioCacheMap(getMaxCacheSize(), deleteListener);

	/**
	 * Every AudioCacheMap this service creates gets this size.
	 */
	static int getMaxCacheSize() { return 1024; }

	private AudioCacheListener.StatusListener statusListener = new AudioCacheListener.StatusListener() {
		@Override
		public void onStatusChanged(final String key, final CacheItem.CacheStatus status) {
			// This is compared with lastSaveTime in hasChanged to decide whether a save is due.
			lastChangeTime = System.currentTimeMillis(); // Used to check if a save is necessary

			// Inform the main application instance of the status change
			Intent broadcast = new Intent();
			broadcast.setAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.broadcast.STATUS_CHANGE");
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.STATUS", status.name());
			broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILE", key);
			broadcastManager.sendBroadcast(broadcast);

            // If we have an external listener, inform them, too!
            if (externalListener != null) {
            	externalListener.onStatusChanged(key, status);
			}
		}
	};

	/**
	 * Utility to extract the final path component from Unix or Windows paths.
	 */
	static String baseName(String path) {
		// A null path gives "". Forward slashes take precedence: "C:\\music\\x.mp3" gives "x.mp3",
		// "a/b\\c.mp3" gives "b\\c.mp3", and "dir/" gives "".
		if (path == null) return "";
		int pos = path.lastIndexOf('/');
		if (pos < 0) pos = path.lastIndexOf('\\');
		return (pos >= 0) ? path.substring(pos + 1) : path;
	}

	/**
	 * Static method for associating an AudioCacheMap object with a name.
	 */
	public static void registerCache(final String name, final AudioCacheMap cache) {
		if (name != null && name.length() > 0) {
			// The static map is created on first registration and shared by every service
			// instance. A null cache removes the name, since ConcurrentHashMap accepts no null
			// values.
			if (cacheMaps == null) cacheMaps = new ConcurrentHashMap<>();
			if (cacheMaps != null) {
				if (cache != null) {
					cacheMaps.put(name, cache);
				} else {
					cacheMaps.remove(name);
				}
			}
		}
	}

	/**
	 * Static method for retrieving an AudioCache object associated with a name.
	 */
	public static AudioCacheMap getCache(final String name) {
		AudioCacheMap result = null;
		if (name != null && name.length() > 0) {
			if (cacheMaps != null) result = cacheMaps.get(name);
		}
		return result;
	}

	/** Persists a per-file "not found" marker so a merge and delete request
	 *  for that file can be skipped later. */
	private static void markNotFound(final Context context, final String name) {
		// The preference file name and the "notfound_" key prefix must match what requestLoad
		// reads, or the marker has no effect.
		if (name == null || name.length() <= 0) return;
		final SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", MODE_PRIVATE);
		if (prefs == null) return;
		final SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) return;
		editor.putBoolean("notfound_" + name, true);
		editor.apply();
	}

    /**
     * Sends a request to the AudioCacheSaver service to persist an
     * AudioCacheMap object to storage.
     */
    private void saveCache(final String name, final AudioCacheMap cache) {
		if (name != null && name.length() > 0 && cache != null) {
			// Only one save per name can be outstanding. A second request for the same name is
			// dropped until the saver's SAVED, CANCELLED or ERROR broadcast for that name clears
			// savingFile.
			if (!name.equals(savingFile)) {
				Intent saveIntent = new Intent(this, AudioCacheSaver.class);
				// Associate the AudioCacheMap object with the name for the saver service
				registerCache(name, cache);

				// Set the necessary extras for the intent
				saveIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME", name);
				// savingFile is set before the saver starts, so its result broadcast can be
				// matched against it.
				savingFile = name;

				// Use startForegroundService() on Oreo and above
				ContextCompat.startForegroundService(this, saveIntent);
			}
		}
    }

    /**
     * Sets the current file's cache to the passed name, loading the
     * existing cache from storage if available or creating a new
     * cache if not.
     */
    private void setCurrentFile(final String name, final boolean includeCache) {
		// A name not yet registered gets a cache at once, registered under that name, so downloads
		// made before the stored cache arrives still have somewhere to go: the current one with
		// includeCache, else a fresh empty one. When LOADED comes back for this name,
		// setCurrentFile runs again with includeCache and merges this cache into whatever is then
		// registered, if that is a different object.
		AudioCacheMap fileCache = getCache(name);
		if (fileCache == null) {
			if (!includeCache || cache == null) cache = new AudioCacheMap(getMaxCacheSize(), deleteListener);
			cache.statusListener = statusListener;
			registerCache(name, cache);
			loadFile(name);
		} else {
			// If found, there was no need to load it
			fileCache.deleteListener = deleteListener;
			fileCache.statusListener = statusListener;
			// The merge only runs when the registered cache is a different object, so a cache is
			// never merged into itself.
			if (includeCache && (cache != null) && (fileCache != cache)) {
				// Include our files cached so far in the current file's cache
				fileCache.merge(cache);
			}
			cache = fileCache;
		}

		// currentFile changes only after the cache swap, so code that reads currentFile never sees
		// it paired with the previous file's cache.
		currentFile = name;
	}

	private boolean mergeAndDelete(final String name) {
		if (name == null || name.length() <= 0 || name.equals(currentFile)) {
			return false;
		}

		AudioCacheMap sourceCache = getCache(name);
		if (sourceCache == null) return false;

		// We can't use setCurrentFile() as we don't want to set currentFile
		// but we do want to merge, so we'll do it here explicitly instead
		sourceCache.deleteListener = deleteListener;
		sourceCache.statusListener = statusListener;
		// The current cache's items are folded into the loaded one. The loaded object then becomes
		// the current cache and is registered under currentFile, and its old name is dropped
		// further down.
		if (sourceCache != cache && cache != null) {
			sourceCache.merge(cache);
		}

		// Register the merged cache for the current file, too
		cache = sourceCache;
		registerCache(currentFile, cache);

		// Delete the no longer used cache file
		File binFile = getFileStreamPath(name);
		final String filePath = binFile.getAbsolutePath();
		if (binFile.exists()) {
			new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
				@Override
				public void onComplete(boolean result) {}
			}).execute(filePath);
		}

		// Mark the file as absent so later merge and delete requests skip it
		markNotFound(this, name);

		// Unregister the merged cache under its old name
		if (name != null && name.length() > 0) {
			if (cacheMaps != null) {
				cacheMaps.remove(name);
			}
		}

		return true;
	}

	private void showForegroundNotification(Notification notification) {
    	// Keep track of how many downloads are going and start in the foreground when needed
		activeDownloads++;
		// Each call adds one to activeDownloads and reposts the same notification id.
		// finishDownload takes one off and leaves the foreground only at zero.
		startForeground(R.id.audio_download_notification, notification);
	}

	private void finishDownload() {
		activeDownloads--;
		if (activeDownloads <= 0) {
			// The count is clamped so a surplus finish cannot leave it negative, which would then
			// need extra finishes later.
			activeDownloads = 0; // Just to be safe
			// Changed caches are saved before the service leaves the foreground.
			saveIfChanged();
			stopForeground(true);
		}
	}

	private void trackPending(final String key) {
		if (pendingUrls == null) pendingUrls = new ArraySet<>();
		pendingUrls.add(key);
	}

	private void removePending(final String key) {
		if (pendingUrls != null) {
			pendingUrls.remove(key);
			// The set is dropped when empty. isPending treats null as "nothing pending".
			if (pendingUrls.isEmpty()) pendingUrls = null;
		}
	}

	private NotificationCompat.Builder getNotificationBuilder() {
		// The single builder is reused and each update changes it in place. startDownload resets
		// the text to "" before posting.
		if (notificationBuilder == null) {
			// Only create the notification builder if actually necessary
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
					.setContentTitle(getString(R.string.status_downloading))
					.setCategory(Notification.CATEGORY_SERVICE)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setTicker("")
					.setOnlyAlertOnce(true)
					.setOngoing(true)
					.setShowWhen(false);
		}
		return notificationBuilder;
	}

	/**
	 * Saves the audio caches to disk if necessary.
	 */
	private void saveIfChanged() {
		if (hasChanged()) {
			saveCurrentCache(currentFile);
		}
	}

	final void broadcastDownloaded(final String url, final String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.broadcast.DOWNLOADED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI", url);
		broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TO_PATH", filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	private void broadcastAlreadyInCache(final String url, final String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.broadcast.ALREADY_IN_CACHE");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI", url);
		broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TO_PATH", filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	final void broadcastDeleted(final String url, final String filename) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.broadcast.DELETED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI", url);
		broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TO_PATH", filename);
		broadcastManager.sendBroadcast(broadcast);
	}

	final void broadcastError() {
		Intent broadcast = new Intent();
		broadcast.setAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILE", "");
		broadcastManager.sendBroadcast(broadcast);
	}

	final void broadcastErrorMessage(final String file, final String error) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.ERROR_MESSAGE", error);
		broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILE", file);
		broadcastManager.sendBroadcast(broadcast);
	}

	final void broadcastLoaded(final String file) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.broadcast.LOADED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME", file);
		broadcastManager.sendBroadcast(broadcast);
	}

	final void broadcastCancelled(final String file) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.broadcast.CANCELLED");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME", file);
		broadcastManager.sendBroadcast(broadcast);
	}

	private boolean hasChanged() {
    	// Both times start at zero, so a new service reports no change until a status change or
    	// load happens. lastSaveTime moves only on a matching SAVED broadcast.
    	return lastChangeTime > lastSaveTime;
	}

	final boolean isPending(final String url) {
    	return (pendingUrls != null && url != null && pendingUrls.contains(url));
	}

	final void loadFile(final String name) {
		if (name != null && name.length() > 0) {
			// While a load of this name is outstanding, repeat requests are ignored. loadingFile
			// is cleared by the loader receiver.
			if (!name.equals(loadingFile)) {
				Intent loadIntent = new Intent(this, AudioCacheLoader.class);
				loadIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME", name);
				loadingFile = name;
				startService(loadIntent);
				// A load started here replaces a queued request for the same name, so that name is
				// not loaded twice.
				if (name.equals(queuedFile)) queuedFile = "";
			}
		}
	}

	private void sendSetDownloaded(final String filename, final String key,
								   final String path, final Intent source) {
		if (filename == null || filename.isEmpty()) return;
		if (key == null || key.isEmpty()) return;
		if (path == null || path.isEmpty()) return;
		Intent intent = new Intent("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheUpdater.action.SET_DOWNLOADED",
				null, getApplicationContext(), AudioCacheUpdater.class);
		// Extras from the source intent go in first and the three explicit extras after, so the
		// explicit values win on any key clash. An empty filename, key or path sends nothing.
		if (source != null) intent.putExtras(source.getExtras());
		intent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUDIO_CACHE_FILENAME", filename);
		intent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.KEY", key);
		intent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.PATH", path);
		ContextCompat.startForegroundService(this, intent);
	}

    /**
     * @return the absolute path of the current audio cache
     */
    public final String getCacheDirectory() {
        return (cache != null) ? cache.getDirectory() : "";
    }

	public final String getCachedPath(final String url) {
		return (cache != null) ? cache.getPath(url) : "";
	}

	/**
	 * Activates (and loads) the named audio cache.
	 */
	public final void selectFile(final String name) {
		// name must not be null. An empty name does nothing.
		if (name.length() > 0) {
			if (cache != null) {
				if (name.equals(currentFile)) {
					// Current file is already selected, nothing to do
					return;
				}
				// On the first selection the anonymous cache built so far is merged into the named
				// one, and nothing is saved.
				if (currentFile == null || currentFile.length() <= 0) {
					// No file selected yet, embed the current cache
					setCurrentFile(name, true);
					return;
				}
				// Save current file's cache to maps, activate new cache
				registerCache(currentFile, cache);
				saveCurrentCache(currentFile);
			}
			setCurrentFile(name, false);
		}
	}

	/**
	 * Loads the named audio cache, then merges it with any already
	 * present and deletes the cache from device storage.
	 */
	public final void requestLoad(final String name) {
		// name must not be null. Names marked not found and the current file are never sent; the
		// loader's result reaches AudioCacheLoaderReceiver with MERGE_AND_DELETE set.
		if (name.length() > 0) {
			// Skip files previously marked as not found
			boolean notFound = false;
			if (name.length() > 0) {
				SharedPreferences prefs = getSharedPreferences("AudioCacheService", MODE_PRIVATE);
				if (prefs != null) {
					notFound = prefs.getBoolean("notfound_" + name, false);
				}
			}

			// Don't merge the current file into itself
			if (!notFound && !name.equals(currentFile)) {
				Intent loadIntent = new Intent(this, AudioCacheLoader.class);
				loadIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME", name);
				loadIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.MERGE_AND_DELETE", true);
				startService(loadIntent);
			}
		}
	}

	/**
     * Checks the cache for the passed URI and if not present, starts the
     * FileDownloader service to download it.
     *
     * @param url      the URL of a file to download
     * @param autoPlay if true, play file after download
     * @return true if the file is in cache or its download was started, false if not
     */
    public final boolean download(String url, boolean overWrite, boolean autoPlay, PendingIntent intent) {
        return startDownload(url, overWrite, autoPlay, intent);
    }

	/**
	 * Downloads the file without overwriting and without autoplay.
	 */
	public final boolean download(final String url) {
		return download(url, false, false, null);
	}

    private boolean startDownload(String url, boolean overWrite, boolean autoPlay, PendingIntent intent) {
		// A URL already in flight reports success without a second notification or a second count
		// in activeDownloads.
		if (isPending(url)) return true; // Download already underway

        if (cache == null) return false;
        if (url == null || url.length() <= 0) return false; // Check for empty URL

        // Do we already have the file in cache?
        if (!overWrite && cache.isCached(url)) {
            String filename = cache.getPath(url);
            // An item marked cached whose file is gone from disk falls through and is downloaded
            // again.
            if (new File(filename).exists()) {
				cache.setStatus(url, CacheItem.CacheStatus.READY);
				broadcastAlreadyInCache(url, filename);
				return true; // Yes, file already downloaded
			}
        }

        if (!NetworkUtils.isAvailable()) return false;

		// Setting the status fires statusListener, which also updates lastChangeTime, so a later
		// saveIfChanged will persist this entry.
		cache.setStatus(url, CacheItem.CacheStatus.QUEUED);

		// Ensure the destination directory exists before downloading
		new File(cache.getDirectory()).mkdirs();
		// Register the destination path for the URL
		String destinationPath = cache.createPath(url);
		cache.setPath(url, destinationPath);

		Intent downloadIntent = new Intent(this, FileDownloader.class);
		downloadIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI", url);
		downloadIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TO_PATH", cache.getPath(url));
		downloadIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.ACCEPT_HEADER", "audio/*");
		downloadIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUTOPLAY", autoPlay);
		// The downloader echoes this name back, which FileDownloaderReceiver uses to decide
		// whether a result belongs to the current file.
		downloadIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUDIO_CACHE_FILENAME", currentFile);

		downloadIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TIMESTAMP", System.currentTimeMillis());
		if (intent != null) {
			downloadIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUTOPLAY_INTENT", intent);
		}
		downloadIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.OVERWRITE", false);
		ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
		unacceptableMimeTypes.add("text/html");
		downloadIntent.putStringArrayListExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);

		// Bring the service into the foreground
        showForegroundNotification(getNotificationBuilder()
				.setContentText("")
				.build());
        startService(downloadIntent);
		// The URL is tracked only once the download service has been started. The DOWNLOADING
		// broadcast adds it again, which the set tolerates.
		trackPending(url);
		return true;
    }

    /**
     * Checks whether or not the specified file exists in cache.
     *
     * @param filename Filename of an audio file
     * @return if cached, true otherwise false
     */
    public final boolean isCached(final String filename) {
        return (cache != null) ? cache.isCached(filename) : false;
    }

    /**
     * Returns the file name for a cache item.
     *
     * @param filename Filename of an audio file
     * @return file name of the item in cache
     */
    public final String getFileNameFor(final String filename) {
        return (cache != null) ? cache.getFileName(filename) : "";
    }

    /**
     * Returns the cache item for a file.
     *
     * @param filename Filename of an audio file
     * @return the cache item of a file
     */
    public final CacheItem getCacheItem(final String filename) {
        return (cache != null) ? cache.getItem(filename) : CacheItem.empty();
    }

	/**
	 * Cancels a download underway if present.
	 */
    public final void cancelDownload(String url) {
        if (cache != null && url != null && url.length() > 0) {
            CacheItem.CacheStatus status = cache.getStatus(url);
            // Only queued or running downloads are cancelled. The outcome arrives later as a
            // CANCELLED broadcast.
            if (status == CacheItem.CacheStatus.QUEUED || status == CacheItem.CacheStatus.DOWNLOADING) {
                Intent cancelIntent = new Intent("com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.action.CANCEL",
                        null, getApplicationContext(), FileDownloader.class);
                cancelIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI", url);
                cancelIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TIMESTAMP", System.currentTimeMillis());
                cancelIntent.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUDIO_CACHE_FILENAME", currentFile);
                startService(cancelIntent);
            }
        }
    }

    /**
     * Returns true if the specified URL is in the audio cache.
     *
     * @param filename Filename of an audio file
     * @return true if present, false otherwise
     */
    public final boolean containsItem(String filename) {
        return (cache != null) ? cache.contains(filename) : false;
    }

	/**
	 * Deletes the specified URL from the audio cache if present.
	 */
    public final boolean deleteFromCache(final String url) {
        if (cache != null && url != null && url.length() > 0) {
            // Without a network connection nothing is deleted and false is returned.
            if (!NetworkUtils.isAvailable()) return false;
			if (cache.isCached(url)) {
				final String filename = cache.getPath(url);
				if (filename != null && filename.length() > 0) {
					if (new File(filename).exists()) {
						new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
							@Override
							public void onComplete(boolean result) {
								// The callback runs after the delete finishes and reads the cache
								// field then, so it acts on whichever cache is current at that
								// time.
								if (result) {
									// Reset the cached state so we can re-download if necessary
									cache.setCached(url, false);
									cache.setStatus(url, CacheItem.CacheStatus.READY);
									broadcastDeleted(url, filename);
								} else {
									// Inform the user there was an error
									String message = getString(R.string.unable_to_delete_file, filename);
									broadcastErrorMessage(url, message);
								}
							}
						}).execute(filename);
					} else {
						// If it wasn't found, we need to reset the cached state
						cache.setCached(url, false);
						cache.setStatus(url, CacheItem.CacheStatus.READY);
					}
				}
				// True means the item was cached and handled. It is returned even when its path is
				// empty and nothing was deleted.
				return true;
			}
		}
		// We didn't actually try to do anything
		return false;
    }

	/**
	 * Sets the cached flag of an existing cache item.
	 */
    public final void setItemPersistent(final String url, final boolean persistent) {
        if (cache != null) cache.setCached(url, persistent);
    }

	/**
	 * Saves the current audio cache to disk.
	 */
	private void saveCurrentCache(final String file) {
		saveCache(file, cache);
	}

	/**
	 * Updates an existing cache item with the specified status.
	 */
	public final void setItemStatus(final String url, final CacheItem.CacheStatus status) {
    	if (cache != null) cache.setStatus(url, status);
	}

	/**
	 * Sets the size of an existing cache item in the cache map.
	 */
	public final void setItemSize(final String url, final int size) {
		if (cache != null) cache.setSize(url, size);
	}

	/**
	 * Update an existing cache item with the specified status and size.
	 */
	public final void updateItem(final String url, final int size, final CacheItem.CacheStatus status) {
		if (cache != null) cache.update(url, size, status);
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return new ServiceBinder<>(this);
	}

    @Override
    public void onCreate() {
        super.onCreate();
		broadcastManager  = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The id must match the one
        // getNotificationBuilder uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // Create new cache map for current file if one doesn't exist
		if (cache == null || cache == AudioCacheMap.EMPTY) {
			cache = new AudioCacheMap(getMaxCacheSize(), deleteListener);
		}
		cache.statusListener = statusListener;

		// Register broadcast receivers if needed
        if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver();
			if (downloaderReceiver != null) {
				broadcastManager.registerReceiver(downloaderReceiver, filter);
			}
        }

		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver();
			if (saverReceiver != null) {
				// Have the broadcast manager act on receipt of saved message
				broadcastManager.registerReceiver(saverReceiver, filter);
				// The save and load guards start empty whenever their receivers are registered.
				savingFile = "";
			}
		}

		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			filter.addAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver();
			if (loaderReceiver != null) {
				// Have the broadcast manager act on receipt of loaded message
				broadcastManager.registerReceiver(loaderReceiver, filter);
				loadingFile = "";
			}
		}

		if (updaterReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheUpdater.broadcast.SAVED");
			filter.addAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheUpdater.broadcast.CANCELLED");
			filter.addAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheUpdater.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver();
			if (updaterReceiver != null) {
				// Have the broadcast manager act on receipt of saved message
				broadcastManager.registerReceiver(updaterReceiver, filter);
			}
		}
    }

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// intent and its action must not be null. START_NOT_STICKY means the system does not
		// restart the service with a null intent.
		final String action = intent.getAction();
		if (action.equals("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.action.START")) {
			// Nothing to do
		} else if (action.equals("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.action.SAVE_CACHE")) {
			String name = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME");
			// A missing FILENAME falls back to currentFile. The current cache is saved under the
			// resulting name.
			if ((name == null || name.length() == 0) && currentFile != null && currentFile.length() > 0) {
			    name = currentFile;
			}
			boolean onlyIfChanged = intent.getBooleanExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.ONLY_IF_CHANGED", false);
			// With ONLY_IF_CHANGED set, the save is skipped unless hasChanged is true.
			if (!onlyIfChanged || hasChanged()) {
				saveCurrentCache(name);
			}
		} else if (action.equals("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.action.LOAD_CACHE")) {
			String filename = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME");
			if ((filename == null || filename.length() == 0) && currentFile != null && currentFile.length() > 0) {
				filename = currentFile;
			}
			loadFile(filename);
		} else if (action.equals("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.action.SET_ITEM")) {
			// Nothing to do
		} else if (action.equals("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.action.DOWNLOAD")) {
			final String url = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUTOPLAY", false);
			PendingIntent autoplayIntent = intent.getParcelableExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUTOPLAY_INTENT");
			startDownload(url, overwrite, autoplay, autoplayIntent);
		} else if (action.equals("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.action.DELETE")) {
			final String url = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI");
			deleteFromCache(url);
		}
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		// Returning true makes the system call onRebind when clients bind again.
		return true;
	}

    @Override
    public void onDestroy() {
        // Unregister broadcast receivers before destroying the instance
        if (downloaderReceiver != null) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

		if (saverReceiver != null) {
			broadcastManager.unregisterReceiver(saverReceiver);
			saverReceiver = null;
			savingFile = "";
		}

		if (loaderReceiver != null) {
			broadcastManager.unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loadingFile = "";
		}

		if (updaterReceiver != null) {
			broadcastManager.unregisterReceiver(updaterReceiver);
			updaterReceiver = null;
		}

        // Ensure we save the cache first
        saveIfChanged();
        if (cache != null) {
            // Ensure callbacks are unregistered
            cache.statusListener = null;
            cache.deleteListener = null;
        }

		// Clear cache to allow GC
		cache = null;

        super.onDestroy();
    }

	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Cache file name of the request that started the download, if known
			String filename = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUDIO_CACHE_FILENAME");
			// The cache file name travels with the download request, so results can be matched to
			// the file that was current when the download started.
			final boolean currentFileCall = (filename != null && filename.equals(currentFile));
			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				final String url = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI");
				if (url != null && url.length() > 0) {
					// Results also count when the current cache already knows the URL, even if
					// another cache file requested it.
					if (currentFileCall || cache.contains(url)) {
						String toPath = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TO_PATH");
						cache.setStatus(url, CacheItem.CacheStatus.DOWNLOADING);
						trackPending(url);
						Intent broadcast = new Intent();
						broadcast.setAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.broadcast.DOWNLOADING");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI", url);
						broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TO_PATH", toPath);
						broadcastManager.sendBroadcast(broadcast);
					}
				}
			}

			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				final String url = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI");
				if (url != null && url.length() > 0) {
					// If this request originates from current file, or current file is
					// aware of the URL, we probably should do something with it!
					if (currentFileCall || cache.contains(url)) {
						String toPath = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TO_PATH");
						cache.setCached(url, true);

						cache.setStatus(url, CacheItem.CacheStatus.DOWNLOADED);
						if (intent.getBooleanExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUTOPLAY", false)) {
							PendingIntent ourIntent = intent.getParcelableExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUTOPLAY_INTENT");
							if (ourIntent != null) {
								try {
									ourIntent.send();
								} catch(PendingIntent.CanceledException e) {
									// Don't launch task if canceled
								}
							}
						}

						// Inform the application of the completion of the download
						boolean pendingShouldFinish = ((currentFileCall) || (isPending(url)));
						removePending(url);
						broadcastDownloaded(url, toPath);
						if (pendingShouldFinish) finishDownload();
					}

					// Send file to the currently loaded cache if downloaded
					// by a different cache file than is currently loaded
					if (!currentFileCall) {
						String path = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TO_PATH");
						sendSetDownloaded(filename, url, path, intent);
					}
				}
			}

			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.PROGRESS".equals(action)) {
				final String url = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI");
				if (url != null && url.length() > 0) {
					// If this request originates from current file, or current file is
					// aware of the URL, we probably should do something with it!
					if (currentFileCall || cache.contains(url)) {
						long progressBytes = intent.getLongExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.PROGRESS_BYTES", 0);
						long totalBytes = intent.getLongExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TOTAL_BYTES", 0);
						String title = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.TO_PATH");
						// Shorten path down to a filename
						title = (title != null) ? baseName(title) : "";
						// Update the download notification with the current progress
						Notification notification = getNotificationBuilder()
								.setContentText(title)
								.setProgress((int) totalBytes, (int) progressBytes, false)
								.build();
						notificationManager.notify(R.id.audio_download_notification, notification);
					}
				}
			}

			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String url = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI");
				if (url != null && url.length() > 0) {
					// If this request originates from current file, or current file is
					// aware of the URL, we probably should do something with it!
					if (currentFileCall || cache.contains(url)) {
						cache.setStatus(url, CacheItem.CacheStatus.CANCELLED);
						// As with DOWNLOADED, isPending is checked before removePending clears the
						// URL; the order matters.
						boolean pendingShouldFinish = ((currentFileCall) || (isPending(url)));
						if (pendingShouldFinish) {
							removePending(url);
							finishDownload();
						}
					}
				}
			}

			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.FileDownloader.broadcast.ERROR".equals(action)) {
				final String url = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FROM_URI");
				if (url != null && url.length() > 0) {
					// If this request originates from current file, or current file is
					// aware of the URL, we probably should do something with it!
					if (currentFileCall || cache.contains(url)) {
						cache.setStatus(url, CacheItem.CacheStatus.ERROR);
						String errorMessage = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.ERROR_MESSAGE");
						if (errorMessage != null && errorMessage.length() > 0) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.broadcast.ERROR");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.ERROR_MESSAGE", errorMessage);
							broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILE", url);
							broadcastManager.sendBroadcast(broadcast);
						} else {
							broadcastError();
						}
						// isPending is checked before removePending for the same reason as on
						// DOWNLOADED and CANCELLED.
						boolean pendingShouldFinish = ((currentFileCall) || (isPending(url)));
						if (pendingShouldFinish) {
							removePending(url);
							finishDownload();
						}
					}
				}
			}
		}
	}

	public class AudioCacheSaverReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String filename = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME");
				// Results for any name other than the outstanding save are ignored.
				if (filename != null && filename.equals(savingFile)) {
					// We saved the file successfully, keep track!
					lastSaveTime = System.currentTimeMillis();
					Intent broadcast = new Intent();
					broadcast.setAction("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCache.broadcast.SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME", filename);
					broadcastManager.sendBroadcast(broadcast);
					savingFile = "";
					// A queued load starts only after the outstanding save has resolved, whether
					// it succeeded, was cancelled or failed.
					if (queuedFile != null && queuedFile.length() > 0) {
						// Load the next file in the queue if present
						loadFile(queuedFile);
						queuedFile = "";
					}
				}
			}
			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME");
				if (filename != null && filename.equals(savingFile)) {
					broadcastCancelled(filename);
					savingFile = "";
					if (queuedFile != null && queuedFile.length() > 0) {
						loadFile(queuedFile);
						queuedFile = "";
					}
				}
			}
			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME");
				if (filename != null && filename.equals(savingFile)) {
					broadcastError();
					savingFile = "";
					if (queuedFile != null && queuedFile.length() > 0) {
						loadFile(queuedFile);
						queuedFile = "";
					}
				}
			}
		}
	}

	public class AudioCacheLoaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME");
				if (filename != null && filename.length() > 0) {
					boolean mergeAndDelete = intent.getBooleanExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.MERGE_AND_DELETE", false);
					if (mergeAndDelete) {
						// We're merging and deleting instead of setting as we're currently using
						boolean success = mergeAndDelete(filename);
						if (success) {
							lastChangeTime = System.currentTimeMillis();
							broadcastLoaded(filename);
						}
					} else if (filename.equals(currentFile)) {
						setCurrentFile(filename, true);
						if (filename.equals(queuedFile)) queuedFile = "";
						lastChangeTime = System.currentTimeMillis();
						broadcastLoaded(filename);
						loadingFile = "";
					}
				}
			}
			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String filename = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME");
				if (filename != null && filename.equals(loadingFile)) {
					broadcastCancelled(filename);
					loadingFile = "";
				}
			}
			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				String filename = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME");
				boolean mergeAndDelete = intent.getBooleanExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.MERGE_AND_DELETE", false);
				// A missing file on a merge request is recorded so requestLoad skips it next time.
				// markNotFound ignores a null or empty name.
				if (mergeAndDelete) {
					// File not found, we need to remember that, so we
					// don't keep trying - it's probably already gone
					markNotFound(AudioCacheService.this, filename);
				} else if (filename != null && filename.equals(loadingFile)) {
					broadcastError();
					loadingFile = "";
				}
			}
			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String filename = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.FILENAME");
				boolean mergeAndDelete = intent.getBooleanExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.MERGE_AND_DELETE", false);
				// Errors on merge requests produce no broadcast.
				if (!mergeAndDelete && filename != null && filename.equals(loadingFile)) {
					broadcastError();
					loadingFile = "";
				}
			}
		}
	}

	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				String key = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.KEY");
				if (key != null && key.length() > 0) {
					String path = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.PATH");
					if (intent.getBooleanExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUTOPLAY", false)) {
						PendingIntent ourIntent = intent.getParcelableExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.AUTOPLAY_INTENT");
						if (ourIntent != null) {
							try {
								ourIntent.send();
							} catch(PendingIntent.CanceledException e) {
								// It's okay if the pending intent has been canceled
							}
						}
					}
					// Downloads tracked here are finished and counted down. Otherwise only the
					// result is broadcast.
					if (isPending(key)) {
						removePending(key);
						broadcastDownloaded(key, path);
						finishDownload();
					} else {
						// Not tracked here, only report the result
						broadcastDownloaded(key, path);
					}
				}
			}

			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				String key = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.KEY");
				if (key != null && key.length() > 0) {
					if (isPending(key)) {
						removePending(key);
						finishDownload();
					}
				}
			}

			if ("com.Galtato.DJIMUTADAAKUDISINIREMIX449.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				String key = intent.getStringExtra("com.Galtato.DJIMUTADAAKUDISINIREMIX449.extra.KEY");
				if (key != null && key.length() > 0) {
					if (isPending(key)) {
						removePending(key);
						finishDownload();
					}
				}
			}
		}
	}
}
