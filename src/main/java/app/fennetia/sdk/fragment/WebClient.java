package app.fennetia.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.fennetia.sdk.ViewIds;

import java.net.URISyntaxException;
import java.util.Locale;

public final class WebClient extends WebViewClient {
    final WebView webView;
    final GemStoreFragment fragment;

    /**
     * The WebView and fragment passed here are kept for the whole life of the client. The WebView
     * supplies the Context used to start activities.
     */
    WebClient(WebView webView, GemStoreFragment fragment) {
        this.webView = webView;
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        super.onPageFinished(view, url);
        // The progress bar is looked up by id on each callback, so if the layout has no such view,
        // nothing happens.
        ProgressBar progressBar = (ProgressBar) fragment._$_findCachedViewById(ViewIds.gemStoreProgressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        super.onPageStarted(view, url, favicon);
        ProgressBar progressBar = (ProgressBar) fragment._$_findCachedViewById(ViewIds.gemStoreProgressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        Context context = webView.getContext();
        if (context != null) {
            Log.d("coffee", "url = " + url);
            // Lower-casing with Locale.ROOT makes the scheme check ignore letter case the same way
            // on every device locale.
            String lowerUrl = url.toLowerCase(Locale.ROOT);

            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerUrl, "(this as java.lang.String).toLowerCase(locale)");

            // Only market:// links are handled outside the WebView.
            if (!kotlin.text.StringsKt.startsWith(lowerUrl, "market://", false)) {
                return false;
            }

            try {
                // Parsed as an intent: URI, so extras such as browser_fallback_url are read.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // The browsable category, together with clearing the component and selector,
                // limits the Intent to activities that accept browsable links, rather than any
                // target named inside the link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                    return true;
                }

                // Reached when no installed app resolves the Intent. The fallback address is
                // loaded in the fragment's WebView, and the link counts as handled even if that
                // WebView cannot be found.
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl != null) {
                    WebView webView = (WebView) fragment._$_findCachedViewById(ViewIds.gemStoreWebView);
                    if (webView != null) {
                        webView.loadUrl(fallbackUrl);
                    }
                    return true;
                }

                // The final attempt opens a market details page for the package named in the
                // parsed Intent.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent.getPackage()));
                if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(marketIntent);
                    return true;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }

        return true;
    }
}
