/*
 * Receives the PLC service binding for a HistoActivity and stores the service and the bound flag
 * that its web client checks before it forwards data requests.
 */
package org.renvimex.histomodule;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.renvimex.background.PlcBinder;

class HistoServiceConnection implements ServiceConnection {

    HistoServiceConnection(HistoActivity activity) {
        this.activity = activity;
    }
    final HistoActivity activity;

    @Override
    public void onServiceConnected(ComponentName className,
            IBinder binder) {
        // The cast assumes the binder comes from the PLC service bound in onResume.
        PlcBinder plcBinder = (PlcBinder) binder;
        this.activity.plc = plcBinder.getService();

        this.activity.serviceBound = true;
        this.activity.hostActivity.onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only clears the flag. The plc field keeps its old reference.
        this.activity.serviceBound = false;
    }
}
