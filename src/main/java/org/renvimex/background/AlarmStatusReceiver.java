package org.renvimex.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.renvimex.AlarmSource;
import org.renvimex.AlarmStatusHolder;

/**
 * Forwards "alarmStatus" broadcasts to an AlarmSource or an AlarmStatusHolder, depending on which
 * constructor was used. The other field stays null.
 */
public class AlarmStatusReceiver extends BroadcastReceiver {

	private AlarmSource statusSource;
	private AlarmStatusHolder statusHolder;

	/**
	 * For AlarmSource classes.
	 * @param holder source that receives the alarm status
	 */
	public AlarmStatusReceiver(AlarmSource holder) {
		this.statusSource = holder;
	}

	/**
	 * For status holders.
	 * @param holder holder that receives the alarm status
	 */
	public AlarmStatusReceiver(AlarmStatusHolder holder) {
		this.statusHolder = holder;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (statusSource != null) {
			// Locking on the target serializes this update with other code that synchronizes on
			// the same object. Exceptions from the update are swallowed.
			synchronized (statusSource) {
				if (intent.getCharSequenceExtra("msg").equals("alarmStatus")) {
					try {
						statusSource.refreshAlarmStatus(intent.getCharSequenceExtra("data"));
					} catch (Exception ex) {}
				}
			}
		} else {
			synchronized (statusHolder) {
				if (intent.getCharSequenceExtra("msg").equals("alarmStatus")) {
					try {
						statusHolder.updateAlarmStatus(intent.getCharSequenceExtra("data"));
					} catch (Exception ex) {}
				}
			}
		}
	}
}
