package com.zenrito.satxbs.net.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** One Retrofit for the app; ApiService names absolute URLs, so the base URL is only a default. */
public class RetrofitWrapper {
    /**
     * Relative service paths resolve against this address, so it must end with a slash. Absolute
     * URLs in ApiService ignore it.
     */
    private static final String BASE_URL = "http://api.vocab.example/";
    private static RetrofitWrapper instance;
    private final Retrofit retrofit;

    private RetrofitWrapper() {
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // Callbacks run on the main thread, where they touch views.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        new Handler(Looper.getMainLooper()).post(command);
                    }
                })
                .build();
    }

    /**
     * Synchronized so that two first calls from different threads build only one Retrofit.
     */
    public static synchronized RetrofitWrapper getInstance() {
        if (instance == null) {
            instance = new RetrofitWrapper();
        }
        return instance;
    }

    /**
     * Each call builds a new service proxy; all of them share this one Retrofit.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
