package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

/**
 * Shows dialog 2 without a lookup result, carrying only the item's path and name. All other info
 * fields are empty.
 */
final class Audioplayer_1607139503_d88ab24c96$18 implements Runnable {
    Audioplayer_1607139503_d88ab24c96$18(final Audioplayer_1607139503_d88ab24c96 audioplayer, final AudioItem audioItem) {
        this.outer = audioplayer;
        this.item = audioItem;
    }

    final Audioplayer_1607139503_d88ab24c96 outer;

    final AudioItem item;

    @Override
    public final void run() {
        // Clear any track info
        this.outer.removeDialog(3);
        Audioplayer_1607139503_d88ab24c96.access$5300(this.outer);
        Audioplayer_1607139503_d88ab24c96.access$5500(this.outer);
        this.outer.infoPath = this.item.path;
        this.outer.infoTitle = "";
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoComment = "";
        this.outer.infoName = item.title;

        Audioplayer_1607139503_d88ab24c96.access$5100(this.outer);
        this.outer.infoDialogShown = true;
        this.outer.showDialog(2);
    }
}
