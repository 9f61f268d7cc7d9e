package com.Galtato.DJIMUTADAAKUDISINIREMIX449;

import android.widget.Toast;

final class Audioplayer_1607139501_be2e5465a8$19 implements Runnable
{

	@Override
	public final void run()
	{
		// Replaces dialog 3 with a toast; the info fields and trackInfoReady are left unchanged.
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, 
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	Audioplayer_1607139501_be2e5465a8$19(Audioplayer_1607139501_be2e5465a8 audioPlayer)
	{
		this.owner = audioPlayer;
	}
	
	final Audioplayer_1607139501_be2e5465a8 owner;
}
