/*
 * Holds the state of one cached URL as plain public fields; a new item has an empty url and path,
 * size zero, status READY and cached false.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

/**
 * One cached URL of an AudioCacheMap: where its file is, how big it is and how far it got.
 */
public class CacheItem {

    public enum CacheStatus { QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR }

    public String url = "";
    public String path = "";
    public int size;
    public CacheStatus status = CacheStatus.READY;
    public boolean cached;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
