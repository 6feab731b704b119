/*
 * On each broadcast, builds a QuizNotificationHelper for the receiving context and posts its quiz
 * notification through that helper's notification manager, under the id that
 * NotificationConfig.getCustomId() returns.
 */
package app.fennetia.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.fennetia.sdk.notification.NotificationConfig;

/**
 * Receives the life-refill alarms that MainPageV4Activity sets and posts the quiz notification.
 */
public class AlertReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        QuizNotificationHelper notificationHelper = new QuizNotificationHelper(context);
        notificationHelper.getNotificationManager().notify(NotificationConfig.getCustomId(), notificationHelper.buildQuizNotification().build());
    }
}
