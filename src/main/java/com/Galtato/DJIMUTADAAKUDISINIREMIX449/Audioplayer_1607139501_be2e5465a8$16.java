package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

final class Audioplayer_1607139501_be2e5465a8$16 implements PlaybackResolver.FetchListener
{

	@Override
	public final void onFetched(FetchResult result)
	{
		// Passes the fetch result to the owner together with the item this listener was created
		// for.
		Audioplayer_1607139501_be2e5465a8.access$3300(this.owner, this.item, result);
	}
	
	@Override
	public final void onError(String message, int messageArgId)
	{
		// Only message ids -3 and -1 replace the owner's statusMessage; every other id is dropped.
		if ((messageArgId != -3) && (messageArgId != -1))
			return; 
		
		this.owner.statusMessage = message;
	}
	
	Audioplayer_1607139501_be2e5465a8$16(Audioplayer_1607139501_be2e5465a8 audioPlayer, AudioItem audioItem)
	{
		this.owner = audioPlayer;
		this.item = audioItem;
	}
	
	final Audioplayer_1607139501_be2e5465a8 owner;
	final AudioItem item;
}
