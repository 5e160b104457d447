/*
 * Timer task that stops the PLC service through the saved launch Intent, then clears it so the
 * next activity start relaunches the service; it runs on the Timer's own thread.
 */
package org.renvimex.app;

import java.util.TimerTask;

import org.renvimex.ServiceState;

class StopServiceTask extends TimerTask {
    
    final PlcServiceController controller;
    
    StopServiceTask(PlcServiceController controller) {
        this.controller = controller;
    }
    
    @Override
    public void run() {
        controller.context.stopService(ServiceState.launchIntent);
        ServiceState.launchIntent=null;
    }
}
