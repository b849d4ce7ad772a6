/*
 * Builds the Retrofit instance used to create API interfaces. It uses an OkHttp client with a 30 s
 * connect timeout and 60 s read and write timeouts, LoggingInterceptor on every call, Gson with a
 * fixed date pattern ending in a literal Z, and RxJava2 call adapters. getInstance lazily creates
 * one shared client for the licence-key server, while the String constructor lets callers point a
 * separate client at another server.
 */
package app.net;

import app.net.interceptor.LoggingInterceptor;

import com.valdelix.baselibrary.utils.AppUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.maginon.maginonairgps.R;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class ApiClient {
    private final Retrofit retrofit;
    private static ApiClient instance;

    // The licence-key server; a setting (see strings_map.xml).
    private static final String BASE_URL = AppUtils.getContext().getString(R.string.license_server_url);

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * BASE_URL is read from resources when the class loads, so AppUtils must already hold a
     * context by then.
     */
    public ApiClient() {
        this(BASE_URL);
    }

    /**
     * Retrofit rejects a base URL whose path does not end in a slash.
     */
    public ApiClient(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)

                .addInterceptor(new LoggingInterceptor())
                .build();

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS'Z'")
                .create();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
