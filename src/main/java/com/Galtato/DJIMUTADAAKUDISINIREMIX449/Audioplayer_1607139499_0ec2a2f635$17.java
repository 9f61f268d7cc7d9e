package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

/**
 * Runs removeDialog(3) first and showDialog(2) last, once every track field is filled.
 */
final class Audioplayer_1607139499_0ec2a2f635$17 implements TrackInfoCallback {
	 @Override
	 public final void onTrackInfo(final TrackInfo trackInfo) {
		this$0.removeDialog(3);
		Audioplayer_1607139499_0ec2a2f635.access$5300(this$0);
		this$0.trackTitle = audioItem.title;
		// Missing track info yields empty strings rather than nulls.
		if (trackInfo != null) {
			this$0.trackArtist = trackInfo.artist;
			this$0.trackAlbum = trackInfo.album;
			this$0.trackGenre = trackInfo.genre;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackGenre = "";
		}
		this$0.trackComment = "";
		this$0.trackDescription = audioItem.description;
		Audioplayer_1607139499_0ec2a2f635.access$5100(this$0);
		// Set only after all track fields are assigned.
		this$0.trackInfoReady = true;
		Audioplayer_1607139499_0ec2a2f635.access$5500(this$0);
		this$0.showDialog(2);
	}
	Audioplayer_1607139499_0ec2a2f635$17(Audioplayer_1607139499_0ec2a2f635 this$0, 
			AudioItem audioItem) {
		super();
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}
	final Audioplayer_1607139499_0ec2a2f635 this$0;
	final AudioItem audioItem;
}
