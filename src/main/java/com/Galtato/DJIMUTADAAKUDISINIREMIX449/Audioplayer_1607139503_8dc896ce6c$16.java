package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

/**
 * Forwards the fetch result for the item captured at creation to the activity.
 */
final class Audioplayer_1607139503_8dc896ce6c$16 implements PlaybackResolver.FetchListener {
	final Audioplayer_1607139503_8dc896ce6c this$0;
	final AudioItem val$item;

	Audioplayer_1607139503_8dc896ce6c$16(final Audioplayer_1607139503_8dc896ce6c this$0, final AudioItem val$item) {
		super();
		this.this$0 = this$0;
		this.val$item = val$item;
	}

	@Override
	public final void onError(final String s, final int n) {
		// Only codes -3 and -1 set errorMessage. Other codes are ignored here.
		if ((n == -3) || (n == -1)) {
			this.this$0.errorMessage = s;
		}
	}

	@Override
	public final void onFetched(final FetchResult fetchResult) {
		Audioplayer_1607139503_8dc896ce6c.access$3300(this.this$0, this.val$item, fetchResult);
	}
}
