/*
 * Loop that calls PLC.poll until stopRequested is set, aiming for one pass per readIntervalMs.
 */
package org.renvimex.background;

class ReadTask implements Runnable {

	final PLC plc;
	
	public ReadTask(PLC plc) {
		this.plc = plc;
	}
	
	@Override
	public void run() {
		while (this.plc.stopRequested==false) {
            long start = System.currentTimeMillis();
			this.plc.poll();
            long duration = System.currentTimeMillis() - start;
            // Subtracts the poll time. Example: a 1000 ms period with a 300 ms poll sleeps 700 ms,
            // while a 1200 ms poll gives -200, which is raised to 10.
            long delay = this.plc.readIntervalMs - duration;
            
            if (delay<10) {
                delay=10;
            }
            
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}
	}
}
