package app.fennetia.sdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.fennetia.sdk.ViewIds;

import java.net.URISyntaxException;
import java.util.Locale;

public final class WebClient extends WebViewClient {
    final WebView webView;
    final GemStoreFragment fragment;

    WebClient(WebView webView, GemStoreFragment fragment) {
        this.webView = webView;
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "url");
        super.onPageFinished(view, str);
        ProgressBar progressBar = (ProgressBar) fragment._$_findCachedViewById(ViewIds.gemStoreProgressBar);
        if (progressBar != null) {
            // 8 is View.GONE.
            progressBar.setVisibility(8);
        }
    }

    @Override
    public void onPageStarted(WebView view, String str, Bitmap favicon) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "url");
        super.onPageStarted(view, str, favicon);
        ProgressBar progressBar = (ProgressBar) fragment._$_findCachedViewById(ViewIds.gemStoreProgressBar);
        if (progressBar != null) {
            // 0 is View.VISIBLE.
            progressBar.setVisibility(0);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
        Context context = webView.getContext();
        if (context != null) {
            Log.d("coffee", "url = " + url);
            String obj = url.toLowerCase(Locale.ROOT);

            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(obj, "(this as java.lang.String).toLowerCase(locale)");

            // Only market:// links are handled outside the WebView.
            if (!kotlin.text.StringsKt.startsWith(obj, "market://", false)) {
                // Returning false lets the WebView load every other URL itself.
                boolean z = false;
                return z;
            }

            try {
                // 1 is Intent.URI_INTENT_SCHEME, so intent: style extras such as
                // browser_fallback_url are parsed.
                Intent parseUri = Intent.parseUri(url, 1);
                parseUri.addCategory(Intent.CATEGORY_BROWSABLE);
                // With component and selector cleared, only activities matching by action, data
                // and the BROWSABLE category can receive it.
                parseUri.setComponent(null);
                parseUri.setSelector(null);
                if (parseUri.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(parseUri);
                    return true;
                }

                String stringExtra = parseUri.getStringExtra("browser_fallback_url");
                if (stringExtra != null) {
                    WebView webView = (WebView) fragment._$_findCachedViewById(ViewIds.gemStoreWebView);
                    if (webView != null) {
                        webView.loadUrl(stringExtra);
                    }
                    // The link counts as handled even when no WebView is found.
                    return true;
                }

                // Last resort: open the store listing for the intent's package.
                Intent data = new Intent("android.intent.action.VIEW").setData(Uri.parse("market://details?id=" + parseUri.getPackage()));
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(parseUri, "intent");
                Intent intent2 = data;
                if (intent2.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent2);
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
