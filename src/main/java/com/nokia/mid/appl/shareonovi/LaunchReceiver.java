/*
 * Passes a name and the value 1L to ReceiverBase, and on each launch message hands that message's
 * files to the MIDlet only when its launch mode index is 1.
 */
package com.nokia.mid.appl.shareonovi;

import unnamed.LaunchConfig;
import unnamed.Log;
import unnamed.ReceiverBase;

final class LaunchReceiver
	extends ReceiverBase
{
	private OviMIDletNoBg midlet;

	public LaunchReceiver(OviMIDletNoBg app, OviMIDletNoBg midlet)
	{
		super("nokia.shareonovi", 1L);
		this.midlet = midlet;
	}

	protected final boolean handleMessage(LaunchConfig config)
	{
		Log.trace();
		if(config.getLaunchModeIndex() == 1)
		{
			midlet.onFilesHandedOver(config.getFiles());
		}
		Log.trace();
		// Every message is reported as handled, whatever its mode.
		return true;
	}
}
