/*
 * Shows the gem store as a web page inside a WebView. The page address is read from SdkPrefs when
 * the activity is created and read again each time the fragment becomes visible. The page is
 * loaded only when that address differs from the last one used. A WebClient attached here shows a
 * progress bar while a page loads and handles store links. Views are looked up through a per-id
 * cache that is emptied when the view is destroyed.
 */
package app.fennetia.sdk.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.fennetia.sdk.LayoutIds;
import app.fennetia.sdk.SdkPrefs;
import app.fennetia.sdk.ViewIds;
import app.fennetia.sdk.ViewUtils;

import java.util.HashMap;

import kotlin.NoWhenBranchMatchedException;

public final class GemStoreFragment extends Fragment {
    /**
     * Holds the last address handed to updateWebView. It starts empty, so the first address that
     * is not empty always counts as a change.
     */
    private String currentUrl = "";

    /**
     * Returns an empty string when the fragment has no activity. Otherwise it returns the address
     * stored in SdkPrefs. updateWebView treats an empty result as nothing to load.
     */
    private String resolveUrl() {
        String url;
        FragmentActivity activity = getActivity();
        if (activity == null) return "";

        boolean isEquipmentsUrl = ViewUtils.isEquipmentsStore(activity);

        if (isEquipmentsUrl) {
            url = SdkPrefs.getGemsStoreEquipments(activity);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(url, "FenneTiaSharedPreferen\u2026tGemsStoreEquipments(act)");
        } else {
            if (isEquipmentsUrl) throw new NoWhenBranchMatchedException();
            url = SdkPrefs.getGemsStoreEquipments(activity);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(url, "FenneTiaSharedPreferen\u2026tGemsStoreEquipments(act)");
        }

        return url;
    }

    /**
     * Runs from onActivityCreated, after onCreateView has inflated the layout, so the cached
     * lookup can find the WebView. JavaScript is switched on for the store page.
     */
    private void setupWebView() {
        WebView webView = (WebView) _$_findCachedViewById(ViewIds.gemStoreWebView);
        if (webView != null) {
            webView.getSettings().setAppCacheEnabled(false);
            WebSettings settings = webView.getSettings();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(settings, "settings");
            // Every visit fetches the store page from the network.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setJavaScriptEnabled(true);
            // The client keeps a reference to this fragment so it can reach the progress bar and
            // the WebView through the same view cache.
            webView.setWebViewClient(new WebClient(webView, this));
        }

        updateWebView();
    }

    // Loads the store page only when the stored URL has changed.
    private void updateWebView() {
        // Example: if the stored address is "X" and currentUrl is "", the two differ, so "X" is
        // loaded. A later call that still reads "X" returns here without reloading.
        boolean isSameUrl = kotlin.jvm.internal.Intrinsics.areEqual(currentUrl, resolveUrl());
        if (isSameUrl) return;

        currentUrl = resolveUrl();
        Log.d("GemStoreFragment", "updateWebView: url = " + currentUrl);
        // An empty address is recorded as current but is never loaded.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(currentUrl, "")) {
            WebView webView = (WebView) _$_findCachedViewById(ViewIds.gemStoreWebView);
            if (webView != null) {
                webView.loadUrl(currentUrl);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setupWebView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(LayoutIds.fragmentGemStore, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isHidden()) {
            updateWebView();
        }
    }

    // Cache of looked-up views, keyed by view id.
    private HashMap _$_findViewCache;

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Creates the map on first use. Returns null without caching anything when there is no view
     * yet. A null result from findViewById is also stored, but a later call treats it as a miss
     * and looks the view up again.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view2 = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view2 == null) {
            View view = getView();
            if (view == null) {
                return null;
            }

            view2 = view.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view2);
        }

        return view2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}
