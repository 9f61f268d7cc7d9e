/*
 * A one-method callback that TrackInfo.Lookup calls from onPostExecute.
 */
package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

/**
 * Receives the tags of a track on the main thread, or null when it has none.
 */
interface TrackInfoCallback {
    void onTrackInfo(TrackInfo trackInfo);
}
