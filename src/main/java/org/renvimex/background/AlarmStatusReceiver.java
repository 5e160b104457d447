package org.renvimex.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.renvimex.BaseActivity;
import org.renvimex.AlarmStatusHolder;

/**
 * Forwards "alarmStatus" broadcasts to an BaseActivity or an AlarmStatusHolder, depending on which
 * constructor was used. The other field stays null.
 */
public class AlarmStatusReceiver extends BroadcastReceiver {

	private BaseActivity statusSource;
	private AlarmStatusHolder statusHolder;

	/**
	 * For BaseActivity classes.
	 * @param holder source that receives the alarm status
	 */
	public AlarmStatusReceiver(BaseActivity holder) {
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
						statusHolder.refreshAlarmStatus(intent.getCharSequenceExtra("data"));
					} catch (Exception ex) {}
				}
			}
		}
	}
}
