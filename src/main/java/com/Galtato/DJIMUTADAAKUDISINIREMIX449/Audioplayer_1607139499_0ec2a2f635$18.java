package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

/**
 * Fallback with blank artist, album and genre. Unlike onTrackInfo, access$5500 runs before the
 * fields and trackInfoReady are set.
 */
final class Audioplayer_1607139499_0ec2a2f635$18 implements Runnable {
	 @Override
	 public final void run() {
		this$0.removeDialog(3);
		Audioplayer_1607139499_0ec2a2f635.access$5300(this$0);
		Audioplayer_1607139499_0ec2a2f635.access$5500(this$0);
		this$0.trackTitle = audioItem.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackGenre = "";
		this$0.trackComment = "";
		this$0.trackDescription = audioItem.description;
		Audioplayer_1607139499_0ec2a2f635.access$5100(this$0);
		this$0.trackInfoReady = true;
		this$0.showDialog(2);
	}
	Audioplayer_1607139499_0ec2a2f635$18(Audioplayer_1607139499_0ec2a2f635 this$0, 
			AudioItem audioItem) {
		super();
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}
	final Audioplayer_1607139499_0ec2a2f635 this$0;
	final AudioItem audioItem;
}
