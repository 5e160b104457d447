/*
 * UI-thread last step of a project switch: rebuilds the menu from the new model, dismisses the
 * progress dialog, then opens help.
 */
package org.renvimex;

class SwitchProjectFinisher implements Runnable {
	final SwitchProjectTask task;

	SwitchProjectFinisher(SwitchProjectTask switchProjectTask) {
		this.task = switchProjectTask;
	}

	@Override
	public void run() {
		task.activity.rereadMenu();
		task.dialog.dismiss();
		task.activity.context.getMyIntentFactory().openHelp();
	}
}
