/*
 * Timer task that clears its owner's pending flag on each run, unless the owner is closed.
 */
package app.report;

import java.util.TimerTask;

public class PollTask extends TimerTask {
	public final ExternalAppFramework owner;
	public PollTask(ExternalAppFramework externalAppFramework) {
		this.owner = externalAppFramework;
	}
	@Override
	public void run() {
		synchronized (this) {
			if (!this.owner.closed) {
				this.owner.pending = false;
			}
		}
	}
}
