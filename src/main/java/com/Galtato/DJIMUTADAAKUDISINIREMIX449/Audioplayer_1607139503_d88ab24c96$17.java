package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

final class Audioplayer_1607139503_d88ab24c96$17 implements TrackInfoCallback {
    Audioplayer_1607139503_d88ab24c96$17(final Audioplayer_1607139503_d88ab24c96 audioplayer, final AudioItem audioItem) {
        this.outer = audioplayer;
        this.item = audioItem;
    }

    final Audioplayer_1607139503_d88ab24c96 outer;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfoTaskResult) {
        // Dialog 3 is removed before the info fields are rewritten and dialog 2 is shown.
        this.outer.removeDialog(3);
        Audioplayer_1607139503_d88ab24c96.access$5300(this.outer);

        // Set the track info used for this track; cleared when none was returned
        this.outer.infoPath = this.item.path;
        if (trackInfoTaskResult != null) {
            this.outer.infoTitle = trackInfoTaskResult.title;
            this.outer.infoArtist = trackInfoTaskResult.artist;
            this.outer.infoAlbum = trackInfoTaskResult.album;
        } else {
            // A null result clears the fields, so no values from a previous track are shown.
            this.outer.infoTitle = "";
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
        }
        this.outer.infoComment = "";
        this.outer.infoName = item.title;

        Audioplayer_1607139503_d88ab24c96.access$5100(this.outer);
        // The flag is set before showDialog(2) so the player state is in place when the dialog
        // opens.
        this.outer.infoDialogShown = true;

        Audioplayer_1607139503_d88ab24c96.access$5500(this.outer);

        this.outer.showDialog(2);
    }
}
