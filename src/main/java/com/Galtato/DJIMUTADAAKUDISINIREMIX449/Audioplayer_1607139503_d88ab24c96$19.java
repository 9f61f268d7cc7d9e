package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.widget.Toast;

final class Audioplayer_1607139503_d88ab24c96$19 implements Runnable {
    Audioplayer_1607139503_d88ab24c96$19(final Audioplayer_1607139503_d88ab24c96 audioplayer) {
        this.outer = audioplayer;
    }

    final Audioplayer_1607139503_d88ab24c96 outer;

    @Override
    public final void run() {
        // Closes dialog 3 and tells the user the track info could not be fetched.
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
