// Stand-in for the MobVista ad SDK's unit of work: run() does it, done() follows.
package com.mobvista.msdk.base.common.e;

public abstract class BackgroundWork {
	public abstract void run();

	public abstract void done();
}
