/*
 * Carries an activity and two tokens so that run, posted to the UI thread from onCreate, calls
 * updateToken with them.
 */
package com.evlerix.snapfilterandroid;

class TokenUpdater implements Runnable {

    final MainActivity activity;
    final String appToken;
    final String fcmToken;

    TokenUpdater(MainActivity activity,String appToken, String fcmToken) {
        this.activity = activity;
        this.appToken = appToken;

        this.fcmToken = fcmToken;
    }

    @Override
    public void run() {
        activity.updateToken(appToken,fcmToken);

    }
}
