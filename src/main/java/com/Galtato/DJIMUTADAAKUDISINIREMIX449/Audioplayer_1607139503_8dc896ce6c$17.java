package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

final class Audioplayer_1607139503_8dc896ce6c$17 implements TrackInfoCallback {
	final Audioplayer_1607139503_8dc896ce6c this$0;
	final AudioItem val$item;

	Audioplayer_1607139503_8dc896ce6c$17(final Audioplayer_1607139503_8dc896ce6c this$0, final AudioItem val$item) {
		super();
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackDetails) {
		// Dialog 3 is dismissed before the info fields are filled and dialog 2 is shown.
		this.this$0.removeDialog(3);
		Audioplayer_1607139503_8dc896ce6c.access$5300(this.this$0);
		this.this$0.infoTitle = this.val$item.title;
		// Null details reset artist, album and genre to empty strings, so values from an earlier
		// track are not carried over.
		if (trackDetails != null) {
			this.this$0.infoArtist = trackDetails.artist;
			this.this$0.infoAlbum = trackDetails.album;
			this.this$0.infoGenre = trackDetails.genre;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoGenre = "";
		}
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$item.description;
		Audioplayer_1607139503_8dc896ce6c.access$5100(this.this$0);
		this.this$0.trackInfoLoaded = true;
		Audioplayer_1607139503_8dc896ce6c.access$5500(this.this$0);
		this.this$0.showDialog(2);
	}
}
