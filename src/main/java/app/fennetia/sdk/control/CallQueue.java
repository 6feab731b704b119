/*
 * Tracks RetryCallback objects in insertion order, synchronizing on the list itself, so callbacks
 * can be removed one by one or cancelled together.
 */
package app.fennetia.sdk.control;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class CallQueue {
    private static final String TAG = CallQueue.class.getName();
    private Queue<RetryCallback> callQueue;

    public CallQueue() {
        this.callQueue = new LinkedList();
    }

    public void add(RetryCallback c) {
        synchronized (this.callQueue) {
            this.callQueue.offer(c);
        }
    }

    public void remove(RetryCallback c) {
        synchronized (this.callQueue) {
            this.callQueue.remove(c);
        }
    }

    /**
     * Drains the queue under the lock, cancelling only callbacks not yet finished; the queue is
     * empty afterwards either way.
     */
    public void cancelAll() {
        Log.d(TAG, String.valueOf(this.callQueue.size()));
        synchronized (this.callQueue) {
            RetryCallback call;
            while (!this.callQueue.isEmpty()) {
                call = this.callQueue.poll();
                if (!call.isFinished()) {
                    call.cancel();
                }
            }
        }
    }
}
