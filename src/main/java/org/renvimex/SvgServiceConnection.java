package org.renvimex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.renvimex.background.PlcBinder;

/**
 * Hands the bound PLC service to the view screen. A tag request made while the service was not
 * bound is passed on now.
 */
class SvgServiceConnection implements ServiceConnection {

    final svgActivity activity;

    SvgServiceConnection(svgActivity svgActivity) {
        this.activity = svgActivity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder binder) {
        activity.plc = ((PlcBinder) binder).getService();
        activity.plcBound = true;
        if (activity.viewInfo != null) {
            activity.plc.setCurrentRequest(activity.viewInfo, activity.viewName, activity.refreshInterval);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        activity.plcBound = false;
    }
}
