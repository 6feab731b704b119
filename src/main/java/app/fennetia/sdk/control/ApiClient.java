/*
 * Builds Retrofit instances over OkHttp with 25-second connect and read timeouts and a Gson
 * converter. The no-argument constructor fills only defaultRetrofit, against a fixed base URL and
 * with no cookie handling. The two-argument constructor fills only retrofit, against the given
 * base URL, and keeps a single cookie in private SharedPreferences. On that client every request
 * carries the stored cookie, and every Set-Cookie response header overwrites it, so the value
 * persists across client instances. Each getter returns null for the instance its constructor did
 * not build.
 */
package app.fennetia.sdk.control;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class ApiClient {
    private static String PREFS_NAME = "FenneTia_RetrofitSharedPreference";
    private static String COOKIE_KEY = "Cookie";
    private Context context;
    private OkHttpClient okHttpClient;
    private static int TIMEOUT_SECONDS = 25;
    private Retrofit defaultRetrofit;
    private Retrofit retrofit;

    private class AddCookieInterceptor implements Interceptor {
        private AddCookieInterceptor() {
        }

        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // addHeader appends, so a Cookie header already on the request stays alongside this
            // one; before any save the value is empty.
            builder.addHeader("Cookie", ApiClient.this.readCookie());
            return chain.proceed(builder.build());
        }
    }

    private class SetCookieInterceptor implements Interceptor {
        private SetCookieInterceptor() {
        }

        // Saves the first token of each Set-Cookie header; the last header wins.
        public Response intercept(Chain chain) throws IOException {
            Response originalResponse = chain.proceed(chain.request());
            if (!originalResponse.headers("Set-Cookie").isEmpty()) {
                for (String header : originalResponse.headers("Set-Cookie")) {
                    // For a header such as "id=abc; Path=/" the split on a space keeps "id=abc;",
                    // trailing semicolon included.
                    ApiClient.this.saveCookie(header.split(" ")[0]);
                }
            }
            return originalResponse;
        }
    }

    public Retrofit getRetrofit() {
        return this.retrofit;
    }

    public Retrofit getDefaultRetrofit() {
        return this.defaultRetrofit;
    }
    public ApiClient() {
        Retrofit.Builder builder = new Retrofit.Builder();
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        builder.client(okHttpBuilder.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build());
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.baseUrl("https://www.google-analytics.com/mp/");
        this.defaultRetrofit = builder.build();
    }

    public ApiClient(Context context, String baseURL) {
        this.context = context;
        // AddCookieInterceptor is registered first and runs outermost, so a request carries the
        // cookie stored before it, and the save happens as its response returns.
        this.okHttpClient = new OkHttpClient.Builder().addInterceptor(new AddCookieInterceptor()).addInterceptor(new SetCookieInterceptor()).connectTimeout(
                TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        builder.client(this.okHttpClient);
        // Callbacks on the main thread, as Retrofit gives them on Android, whatever runtime it detects.
        builder.callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post);
        builder.baseUrl(baseURL);
        this.retrofit = builder.build();
    }

    private void saveCookie(String cookie) {
        // commit() writes synchronously on the thread running the interceptor, so the next request
        // reads the new value.
        SharedPreferences.Editor editor = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(COOKIE_KEY, cookie);
        editor.commit();
    }

    private String readCookie() {
        return this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(COOKIE_KEY, "");
    }
}
