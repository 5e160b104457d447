/*
 * Runnable that sends one acknowledgement request, built from the alarm id, over the PLC's plain
 * connection; PLC.ackAlarm runs each on its own thread and the reply is ignored.
 */
package org.renvimex.background;

class AckAlarmTask implements Runnable {
    
    final PLC plc;
    final int alarmId;
    
    AckAlarmTask(PLC plc, int alarmId) {
        this.plc = plc;
        this.alarmId = alarmId;
    }
    
    @Override
    public void run() {
        String request = RequestUrls.buildItemUrl(this.alarmId);
        plc.httpClient.send(request);
    }
    
}
