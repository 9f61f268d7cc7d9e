package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.widget.Toast;

/**
 * Leaves the track fields and trackInfoReady untouched.
 */
final class Audioplayer_1607139499_0ec2a2f635$19 implements Runnable {
	 @Override
	 public final void run() {
		this$0.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
	}
	Audioplayer_1607139499_0ec2a2f635$19(Audioplayer_1607139499_0ec2a2f635 this$0) {
		super();
		this.this$0 = this$0;
	}
	final Audioplayer_1607139499_0ec2a2f635 this$0;
}
