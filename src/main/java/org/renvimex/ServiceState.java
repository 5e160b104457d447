package org.renvimex;

import android.content.Intent;

/**
 * The intent the PLC service was started with; null while the service is not started by the app.
 */
public class ServiceState {

    public static Intent launchIntent;
}
