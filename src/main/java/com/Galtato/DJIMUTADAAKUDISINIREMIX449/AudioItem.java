/*
 * A plain holder of a track's title, description, path and type, all public and mutable, which the
 * player screen lists and passes to its callbacks.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

/**
 * One track of a playlist; its path is the track's URL.
 */
public class AudioItem {

    public String title;
    public String description;
    public String path;
    public String type;

    public AudioItem(final String title, final String description, final String path, final String type) {
        this.title = title;
        this.description = description;
        this.path = path;
        this.type = type;
    }
}
