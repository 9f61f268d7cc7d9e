package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.support.v7.app.AppCompatActivity;

/**
 * SKELETON: to be written (issue 6).
 */
public class Audioplayer_1607139503_8dc896ce6c extends AppCompatActivity {

    String errorMessage;
    String infoTitle, infoArtist, infoAlbum, infoGenre, infoComment, infoDescription;
    boolean trackInfoLoaded;

    static void access$3300(final Audioplayer_1607139503_8dc896ce6c activity, final AudioItem item, final PlaybackResolver.FetchListener.FetchResult result) {
        throw new UnsupportedOperationException();
    }

    static void access$5100(final Audioplayer_1607139503_8dc896ce6c activity) {
        throw new UnsupportedOperationException();
    }

    static void access$5300(final Audioplayer_1607139503_8dc896ce6c activity) {
        throw new UnsupportedOperationException();
    }

    static void access$5500(final Audioplayer_1607139503_8dc896ce6c activity) {
        throw new UnsupportedOperationException();
    }
}
