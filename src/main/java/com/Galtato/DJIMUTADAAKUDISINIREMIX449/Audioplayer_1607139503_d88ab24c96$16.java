package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

/**
 * Relays audio focus events for one item to the player.
 */
final class Audioplayer_1607139503_d88ab24c96$16 implements AudioFocusTracker.Listener {
    Audioplayer_1607139503_d88ab24c96$16(final Audioplayer_1607139503_d88ab24c96 audioplayer, final AudioItem audioItem) {
        this.outer = audioplayer;
        this.item = audioItem;
    }

    final Audioplayer_1607139503_d88ab24c96 outer;
    final AudioItem item;

    @Override
    public final void onStateChanged(AudioFocusState audioFocusState) {
        Audioplayer_1607139503_d88ab24c96.access$3300(this.outer, this.item, audioFocusState);
    }

    @Override
    public final void onFocusChange(String audioFocusChangeId, int audioFocusStateChange) {
        // Only change codes -3 and -1 record the change id on the player. Any other code leaves
        // the stored id as it was.
        if ((audioFocusStateChange == -3) || (audioFocusStateChange == -1)) {
            this.outer.audioFocusChangeId = audioFocusChangeId;
        }
    }
}
