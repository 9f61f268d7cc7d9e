package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.widget.Toast;

final class Audioplayer_1607139503_8dc896ce6c$19 implements Runnable {
	final Audioplayer_1607139503_8dc896ce6c this$0;

	Audioplayer_1607139503_8dc896ce6c$19(final Audioplayer_1607139503_8dc896ce6c this$0) {
		super();
		this.this$0 = this$0;
	}

	@Override
	public final void run() {
		// Dismisses dialog 3 and shows a long toast instead of dialog 2.
		this.this$0.removeDialog(3);
		Toast.makeText(this.this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
