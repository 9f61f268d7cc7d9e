package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

final class Audioplayer_1607139503_8dc896ce6c$18 implements Runnable {
	final Audioplayer_1607139503_8dc896ce6c this$0;
	final AudioItem val$item;

	Audioplayer_1607139503_8dc896ce6c$18(final Audioplayer_1607139503_8dc896ce6c this$0, final AudioItem val$item) {
		super();
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void run() {
		// Works like the track-info callback, but only the item's title and description are known.
		// Artist, album, genre and comment are cleared.
		this.this$0.removeDialog(3);
		Audioplayer_1607139503_8dc896ce6c.access$5300(this.this$0);
		Audioplayer_1607139503_8dc896ce6c.access$5500(this.this$0);
		this.this$0.infoTitle = this.val$item.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoGenre = "";
		this.this$0.infoComment = "";
		this.this$0.infoDescription = this.val$item.description;
		Audioplayer_1607139503_8dc896ce6c.access$5100(this.this$0);
		this.this$0.trackInfoLoaded = true;
		this.this$0.showDialog(2);
	}
}
