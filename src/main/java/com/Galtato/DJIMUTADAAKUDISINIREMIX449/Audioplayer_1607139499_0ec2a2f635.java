package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.support.v7.app.AppCompatActivity;

/**
 * SKELETON: to be written (issue 6).
 */
public class Audioplayer_1607139499_0ec2a2f635 extends AppCompatActivity {

    String fetchError;
    String trackTitle, trackArtist, trackAlbum, trackGenre, trackComment, trackDescription;
    boolean trackInfoReady;

    static void access$3300(final Audioplayer_1607139499_0ec2a2f635 activity, final AudioItem item, final PlaybackResolver.FetchListener.FetchResult result) {
        throw new UnsupportedOperationException();
    }

    static void access$5100(final Audioplayer_1607139499_0ec2a2f635 activity) {
        throw new UnsupportedOperationException();
    }

    static void access$5300(final Audioplayer_1607139499_0ec2a2f635 activity) {
        throw new UnsupportedOperationException();
    }

    static void access$5500(final Audioplayer_1607139499_0ec2a2f635 activity) {
        throw new UnsupportedOperationException();
    }
}
