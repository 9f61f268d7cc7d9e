/*
 * Keeps the cache records of downloaded audio, keyed by URL, in an access-ordered LinkedHashMap
 * whose removeEldestEntry enforces maxSize by evicting the least recently used record and deleting
 * its file. Every public accessor synchronizes on the map object. setStatus and update change the
 * record under the lock but call statusListener after releasing it. Records are created on first
 * write through obtain, and readers return copies or defaults, so callers never hold a live
 * record. write and read round-trip the records as a JSON array in access order.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.net.Uri;
import android.os.Environment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An audio cache: the CacheItems by URL, at most maxSize of them. When one more is added, the least
 * recently used item goes, its file is deleted and deleteListener is told. Reads and writes itself
 * as a JSON array of items.
 */
public class AudioCacheMap {

    /**
     * Called once for each evicted record that has a path. result is true when the file is gone
     * afterwards, including when it never existed.
     */
    public interface DeleteListener {
        void onDeleted(String url, String filename, boolean result);
    }

    /**
     * With capacity 0 every put evicts the new entry at once, so this shared instance never holds
     * a record.
     */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    /**
     * Volatile so a listener set on one thread is seen by the thread that next evicts or changes a
     * status; each use reads it once into a local.
     */
    public volatile DeleteListener deleteListener;
    public volatile AudioCacheListener.StatusListener statusListener;

    private final int maxSize;
    /**
     * In access order: the first entry is the least recently used one.
     */
    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int maxSize, final DeleteListener deleteListener) {
        this.maxSize = maxSize;
        this.deleteListener = deleteListener;
        // 16 and 0.75f are HashMap's usual initial capacity and load factor. true selects access
        // order, so get and put both move an entry to the end, while containsKey does not.
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(final Map.Entry<String, CacheItem> eldest) {
                // Runs after each insertion. With maxSize 2, adding a third URL makes size() 3, so
                // the eldest (first) entry is evicted and removed.
                if (size() <= AudioCacheMap.this.maxSize) return false;
                evicted(eldest.getValue());
                return true;
            }
        };
    }

    /**
     * Deletes the file of an item leaving the map and tells deleteListener.
     */
    private void evicted(final CacheItem item) {
        // Records without a path have no file, so they leave silently and the listener is not
        // called.
        if (item.path == null || item.path.length() == 0) return;
        final File file = new File(item.path);
        // A file that is already missing counts as deleted; otherwise the result is whatever
        // File.delete reports.
        final boolean deleted = !file.exists() || file.delete();
        final DeleteListener listener = deleteListener;
        if (listener != null) listener.onDeleted(item.url, item.path, deleted);
    }

    /**
     * Copies the record field by field, so callers can read it without seeing later changes or
     * altering the stored one.
     */
    private static CacheItem copy(final CacheItem item) {
        final CacheItem result = new CacheItem();
        result.url = item.url;
        result.path = item.path;
        result.size = item.size;
        result.status = item.status;
        result.cached = item.cached;
        return result;
    }

    /**
     * @return the item of the URL, created when the map has none
     */
    private CacheItem obtain(final String url) {
        // get counts as an access, so even a lookup through obtain moves an existing record to the
        // most recently used end.
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            item.url = url;
            items.put(url, item);
        }
        return item;
    }

    /**
     * Takes the lock of the map being copied, so merge reads a consistent snapshot of the other
     * map while holding its own lock.
     */
    private synchronized List<CacheItem> copies() {
        final List<CacheItem> result = new ArrayList<>(items.size());
        for (CacheItem item : items.values()) result.add(copy(item));
        return result;
    }

    private void notifyStatus(final String url, final CacheItem.CacheStatus status) {
        final AudioCacheListener.StatusListener listener = statusListener;
        if (listener != null) listener.onStatusChanged(url, status);
    }

    /**
     * Adds copies of the other map's items whose URLs this map lacks.
     */
    public synchronized void merge(final AudioCacheMap other) {
        // Records are appended in the other map's order. This map's own records, untouched by
        // containsKey, stay at the old end, so once the total passes maxSize they are evicted
        // first and their files deleted.
        for (CacheItem item : other.copies()) {
            if (!items.containsKey(item.url)) items.put(item.url, item);
        }
    }

    /**
     * @return the absolute path of the folder downloads go to: the public Music folder
     */
    public String getDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
    }

    /**
     * @return a path in getDirectory() named after the URL's file that no file and no other item
     *         has yet; a counter goes before the extension when the name is taken
     */
    public synchronized String createPath(final String url) {
        // Only the URL's last path segment is used, so directories and query strings are dropped;
        // a URL without one falls back to "audio".
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.length() == 0) name = "audio";
        // dot > 0 keeps a name that starts with its only dot whole, with no extension. For
        // "a.b.mp3", base is "a.b" and extension ".mp3".
        final int dot = name.lastIndexOf('.');
        final String base = (dot > 0) ? name.substring(0, dot) : name;
        final String extension = (dot > 0) ? name.substring(dot) : "";
        final String directory = getDirectory();
        String path = new File(directory, name).getAbsolutePath();
        // Example: for song.mp3, with song.mp3 already on disk and song-1.mp3 held by another
        // URL's record, the loop tries song-1.mp3, then returns song-2.mp3.
        for (int counter = 1; isTaken(url, path); counter++) {
            path = new File(directory, base + "-" + counter + extension).getAbsolutePath();
        }
        return path;
    }

    /**
     * An existing file always counts as taken, even one held by this URL's own record; a record of
     * the same URL does not block the path by itself.
     */
    private boolean isTaken(final String url, final String path) {
        if (new File(path).exists()) return true;
        for (CacheItem item : items.values()) {
            if (path.equals(item.path) && !url.equals(item.url)) return true;
        }
        return false;
    }

    /**
     * Creates the record when absent. That put is also an access and can evict the least recently
     * used record.
     */
    public synchronized void setPath(final String url, final String path) {
        obtain(url).path = path;
    }

    /**
     * @return the item's file path, "" when there is none
     */
    public synchronized String getPath(final String url) {
        // Unlike obtain, a missing URL creates no record, but get still marks an existing one as
        // recently used.
        final CacheItem item = items.get(url);
        return (item != null) ? item.path : "";
    }

    /**
     * @return the name of the item's file, "" when there is none
     */
    public synchronized String getFileName(final String url) {
        return new File(getPath(url)).getName();
    }

    public synchronized void setCached(final String url, final boolean cached) {
        obtain(url).cached = cached;
    }

    public synchronized boolean isCached(final String url) {
        final CacheItem item = items.get(url);
        return item != null && item.cached;
    }

    /**
     * containsKey does not change the access order, so asking does not protect a record from
     * eviction.
     */
    public synchronized boolean contains(final String url) {
        return items.containsKey(url);
    }

    /**
     * Sets the item's status, then tells statusListener.
     */
    public void setStatus(final String url, final CacheItem.CacheStatus status) {
        // The listener is called after the change and outside the lock, so it runs without this
        // map's lock and already sees the new status.
        synchronized (this) {
            obtain(url).status = status;
        }
        notifyStatus(url, status);
    }

    /**
     * @return the item's status, null when the map has no item for the URL
     */
    public synchronized CacheItem.CacheStatus getStatus(final String url) {
        final CacheItem item = items.get(url);
        return (item != null) ? item.status : null;
    }

    public synchronized void setSize(final String url, final int size) {
        obtain(url).size = size;
    }

    /**
     * Sets the item's size and status, then tells statusListener.
     */
    public void update(final String url, final int size, final CacheItem.CacheStatus status) {
        synchronized (this) {
            final CacheItem item = obtain(url);
            item.size = size;
            item.status = status;
        }
        notifyStatus(url, status);
    }

    /**
     * @return a copy of the item, CacheItem.empty() when the map has none for the URL
     */
    public synchronized CacheItem getItem(final String url) {
        final CacheItem item = items.get(url);
        // Returning a copy keeps callers from changing the stored record.
        return (item != null) ? copy(item) : CacheItem.empty();
    }

    /**
     * Writes the items, least recently used first, as a JSON array.
     */
    public synchronized void write(final OutputStream out) throws IOException {
        // Iterating values() does not reorder the map, so the array lists the least recently used
        // record first and read restores the same order.
        final JSONArray array = new JSONArray();
        try {
            for (CacheItem item : items.values()) {
                array.put(new JSONObject()
                        .put("url", item.url)
                        .put("path", item.path)
                        .put("size", item.size)
                        .put("status", item.status.name())
                        .put("cached", item.cached));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // The writer is flushed but not closed, so the caller keeps ownership of the stream and
        // must close it.
        final Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        writer.write(array.toString());
        writer.flush();
    }

    /**
     * Adds the items of a stream that write() made to this map.
     *
     * @throws IOException when the stream cannot be read or holds no such items
     */
    public synchronized void read(final InputStream in) throws IOException {
        // The whole stream is read into memory, 4096 chars at a time, before parsing.
        final StringBuilder text = new StringBuilder();
        final Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        final char[] buffer = new char[4096];
        for (int count; (count = reader.read(buffer)) != -1; ) text.append(buffer, 0, count);
        try {
            final JSONArray array = new JSONArray(text.toString());
            for (int i = 0; i < array.length(); i++) {
                final JSONObject object = array.getJSONObject(i);
                final CacheItem item = new CacheItem();
                item.url = object.getString("url");
                item.path = object.getString("path");
                item.size = object.getInt("size");
                // valueOf throws IllegalArgumentException for an unknown name; it is caught below
                // with the JSON errors and turned into an IOException.
                item.status = CacheItem.CacheStatus.valueOf(object.getString("status"));
                item.cached = object.getBoolean("cached");
                // A URL that is already present is replaced and moved to the recently used end.
                // Past maxSize the eldest records are evicted and their files deleted, even during
                // the read. Records put before a parse error stay in the map.
                items.put(item.url, item);
            }
        } catch (JSONException | IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
