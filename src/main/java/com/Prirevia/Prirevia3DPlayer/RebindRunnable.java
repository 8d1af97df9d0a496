/*
 * Calls CamSelectActivity.reBindData every two seconds until its thread is interrupted.
 */
package com.Prirevia.Prirevia3DPlayer;

class RebindRunnable implements Runnable{
    final CamSelectActivity activity;
    RebindRunnable(CamSelectActivity activity) { this.activity = activity; }
    public void run() {
        while(true) {
            if(Thread.currentThread().isInterrupted()) break;
            try {
                    Thread.sleep(2000);
                    activity.reBindData();
            } catch(InterruptedException e) {
                break;
            }catch(Exception ex) {
            }
        }
    }
}
