package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

final class Audioplayer_1607139501_be2e5465a8$17 implements TrackInfoCallback
{

	@Override
	public final void onTrackInfo(TrackInfo trackInfo)
	{
		// Dialog 3 is removed before the fields are filled and dialog 2 is shown.
		this.owner.removeDialog(3);
		Audioplayer_1607139501_be2e5465a8.access$5300(this.owner);
		this.owner.infoTitle = this.item.title;
		// A null trackInfo leaves artist, album and genre as empty strings, never null. Title and
		// description always come from the item.
		if (trackInfo != null)
		{
			this.owner.infoArtist = trackInfo.artist;
			this.owner.infoAlbum = trackInfo.album;
			this.owner.infoGenre = trackInfo.genre;
		}
		else
		{
			this.owner.infoArtist = "";
			this.owner.infoAlbum = "";
			this.owner.infoGenre = "";
		}
		
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.description;
		Audioplayer_1607139501_be2e5465a8.access$5100(this.owner);
		// trackInfoReady is set before dialog 2 is shown.
		this.owner.trackInfoReady = true;
		Audioplayer_1607139501_be2e5465a8.access$5500(this.owner);
		this.owner.showDialog(2);
	}
	
	Audioplayer_1607139501_be2e5465a8$17(Audioplayer_1607139501_be2e5465a8 audioPlayer, AudioItem audioItem)
	{
		this.owner = audioPlayer;
		this.item = audioItem;
	}
	
	final Audioplayer_1607139501_be2e5465a8 owner;
	final AudioItem item;
}
