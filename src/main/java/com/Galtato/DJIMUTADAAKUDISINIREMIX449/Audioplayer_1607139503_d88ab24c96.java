package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.support.v7.app.AppCompatActivity;

/**
 * SKELETON: to be written (issue 6).
 */
public class Audioplayer_1607139503_d88ab24c96 extends AppCompatActivity {

    String audioFocusChangeId;
    String infoPath, infoTitle, infoArtist, infoAlbum, infoComment, infoName;
    boolean infoDialogShown;

    static void access$3300(final Audioplayer_1607139503_d88ab24c96 activity, final AudioItem item, final AudioFocusTracker.Listener.AudioFocusState state) {
        throw new UnsupportedOperationException();
    }

    static void access$5100(final Audioplayer_1607139503_d88ab24c96 activity) {
        throw new UnsupportedOperationException();
    }

    static void access$5300(final Audioplayer_1607139503_d88ab24c96 activity) {
        throw new UnsupportedOperationException();
    }

    static void access$5500(final Audioplayer_1607139503_d88ab24c96 activity) {
        throw new UnsupportedOperationException();
    }
}
