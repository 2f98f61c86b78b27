// Stand-in for the MobVista ad SDK's work runner: runs the work it is given at once.
package com.mobvista.msdk.base.common.e;

import android.content.Context;

public class WorkRunner {
	public WorkRunner(Context context) {
	}

	public void execute(BackgroundWork work) {
		work.run();
		work.done();
	}
}
