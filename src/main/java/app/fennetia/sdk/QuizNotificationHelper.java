/*
 * Wraps a Context to build the quiz notification. On Android O and later, the constructor creates
 * a high-importance, silent channel. buildQuizNotification returns a builder tied to that channel
 * whose tap reopens MainPageV4Activity. Posting the notification is left to the caller, which can
 * use getNotificationManager.
 */
package app.fennetia.sdk;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

public class QuizNotificationHelper extends ContextWrapper {
	/**
	 * Android keeps a channel's sound and importance once it is created under an id, so changing
	 * those settings needs a new id.
	 */
	private static final String QUIZ_CHANNEL_ID = "QUIZ_07";
	private static final String QUIZ_CHANNEL_NAME = "QUIZ";

	private NotificationManager notificationManager;

	public QuizNotificationHelper(Context base) {
		super(base);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			createQuizChannel();
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	private void createQuizChannel() {
		NotificationChannel quizChannel = new NotificationChannel(QUIZ_CHANNEL_ID,
				QUIZ_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
		// A null sound makes the channel silent.
		quizChannel.setSound(null, null);
		getNotificationManager().createNotificationChannel(quizChannel);
	}

	public androidx.core.app.NotificationCompat.Builder buildQuizNotification() {
		Intent notificationIntent = new Intent(this, MainPageV4Activity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		androidx.core.app.NotificationCompat.Builder quizNotification = new androidx.core.app.NotificationCompat.Builder(getApplicationContext(), QUIZ_CHANNEL_ID);
		quizNotification.setContentTitle("体力が全回復されました");

		quizNotification.setContentText("今すぐクイズに挑戦し続ける！");
		quizNotification.setSmallIcon(DrawableIds.DRAWABLE_NOTIFICATION_ICON);
		// Auto-cancel removes the notification when the user taps it.
		quizNotification.setAutoCancel(true);
		quizNotification.setContentIntent(contentIntent);

		return quizNotification;
	}

	public NotificationManager getNotificationManager() {
		// Fetched lazily once and cached; on O and later the constructor first reaches it through
		// createQuizChannel.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return notificationManager;
	}
}
