package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

final class Audioplayer_1607139501_be2e5465a8$18 implements Runnable
{

	@Override
	public final void run()
	{
		// Fallback with no track info: only title and description come from the item, the other
		// fields are cleared, and dialog 2 is still shown.
		this.owner.removeDialog(3);
		Audioplayer_1607139501_be2e5465a8.access$5300(this.owner);
		Audioplayer_1607139501_be2e5465a8.access$5500(this.owner);
		this.owner.infoTitle = this.item.title;
		this.owner.infoArtist = "";
		this.owner.infoAlbum = "";
		this.owner.infoGenre = "";
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.description;
		Audioplayer_1607139501_be2e5465a8.access$5100(this.owner);
		this.owner.trackInfoReady = true;
		this.owner.showDialog(2);
	}
	
	Audioplayer_1607139501_be2e5465a8$18(Audioplayer_1607139501_be2e5465a8 audioPlayer, AudioItem audioItem)
	{
		this.owner = audioPlayer;
		this.item = audioItem;
	}
	
	final Audioplayer_1607139501_be2e5465a8 owner;
	final AudioItem item;
}
