/*
 * Binder returned by PLC.onBind that gives bound clients in the same process the service instance.
 */
package org.renvimex.background;

import android.os.Binder;

public class PlcBinder extends Binder {

    final PLC service;
    
    public PlcBinder(PLC s) {
        service = s;
    }

    public PLC getService() {
        return service;
    }
}
