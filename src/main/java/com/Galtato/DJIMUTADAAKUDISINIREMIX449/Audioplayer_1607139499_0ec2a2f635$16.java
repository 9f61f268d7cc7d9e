package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

/**
 * Forwards results for the item captured at construction.
 */
final class Audioplayer_1607139499_0ec2a2f635$16 implements PlaybackResolver.FetchListener {
	 @Override
	 public final void onFetched(final FetchResult result) {
		Audioplayer_1607139499_0ec2a2f635.access$3300(this$0, audioItem, result);
	}
	 
	 @Override
	 public final void onError(final String error, final int code) {
		// Only codes -3 and -1 are recorded; any other code leaves fetchError unchanged.
		if (code == -3 || code == -1) {
			this$0.fetchError = error;
		}
	}
	Audioplayer_1607139499_0ec2a2f635$16(Audioplayer_1607139499_0ec2a2f635 this$0, 
			AudioItem audioItem) {
		super();
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}
	final Audioplayer_1607139499_0ec2a2f635 this$0;
	final AudioItem audioItem;
}
