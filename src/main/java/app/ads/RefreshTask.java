/*
 * A Runnable that loads every ad in one manager without force refresh; loadAds posts it on the UI
 * thread.
 */
package app.ads;

final class RefreshTask implements Runnable {
    final BaseAdManager adManager;

    RefreshTask(BaseAdManager baseAdManager) {
        this.adManager = baseAdManager;
    }

    @Override
    public final void run() {
        BaseAdManager.loadAllDefault(this.adManager, false, 1, null);
    }
}
