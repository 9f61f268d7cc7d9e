package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SKELETON: to be written (issue 3).
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onDeleted(String url, String filename, boolean result);
    }

    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public volatile DeleteListener deleteListener;
    public volatile AudioCacheListener.StatusListener statusListener;

    public AudioCacheMap(final int maxSize, final DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public synchronized void merge(final AudioCacheMap other) { throw new UnsupportedOperationException(); }
    public String getDirectory() { throw new UnsupportedOperationException(); }
    public synchronized String createPath(final String url) { throw new UnsupportedOperationException(); }
    public synchronized void setPath(final String url, final String path) { throw new UnsupportedOperationException(); }
    public synchronized String getPath(final String url) { throw new UnsupportedOperationException(); }
    public synchronized String getFileName(final String url) { throw new UnsupportedOperationException(); }
    public synchronized void setCached(final String url, final boolean cached) { throw new UnsupportedOperationException(); }
    public synchronized boolean isCached(final String url) { throw new UnsupportedOperationException(); }
    public synchronized boolean contains(final String url) { throw new UnsupportedOperationException(); }
    public void setStatus(final String url, final CacheItem.CacheStatus status) { throw new UnsupportedOperationException(); }
    public synchronized CacheItem.CacheStatus getStatus(final String url) { throw new UnsupportedOperationException(); }
    public synchronized void setSize(final String url, final int size) { throw new UnsupportedOperationException(); }
    public void update(final String url, final int size, final CacheItem.CacheStatus status) { throw new UnsupportedOperationException(); }
    public synchronized CacheItem getItem(final String url) { throw new UnsupportedOperationException(); }
    public synchronized void write(final OutputStream out) throws IOException { throw new UnsupportedOperationException(); }
    public synchronized void read(final InputStream in) throws IOException { throw new UnsupportedOperationException(); }
}
