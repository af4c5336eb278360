package com.nokia.mid.appl.shareonovi;

import unnamed.LaunchConfig;
import unnamed.Lock;
import unnamed.LocalRequest;

final class ShareSyncTask
	extends LocalRequest
{
	private OviMIDletNoBg midlet;

	public ShareSyncTask(OviMIDletNoBg app, OviMIDletNoBg midlet)
	{
		super("nokia.shareonovi", 1L);
		this.midlet = midlet;
	}

	protected final boolean accepts(LaunchConfig config)
	{
		Lock.lock();
		if(config.getModeIndex() == 1)
		{
			midlet.forwardArgs(config.getFiles());
		}
		Lock.lock();
		return true;
	}
}
