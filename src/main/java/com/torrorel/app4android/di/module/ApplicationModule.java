package com.torrorel.app4android.di.module;

import com.google.gson.Gson;
import com.torrorel.app4android.App;
import com.torrorel.app4android.common.Config;
import com.torrorel.app4android.network.ApiService;
import com.torrorel.app4android.services.GsonFactory;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

/**
 * Application-wide network bindings: one Gson, logging interceptor, OkHttp client, Retrofit and
 * ApiService for the whole app (the component caches each of them).
 */
@Module
public class ApplicationModule {
    private final App app;

    public ApplicationModule(App app) {
        this.app = app;
    }

    /**
     * The app's shared Gson, so API bodies use the same date format as the Drive descriptions.
     */
    @Provides
    @Singleton
    public Gson provideGson() {
        return GsonFactory.gson;
    }

    /**
     * Logs request and response lines to Timber in debug builds; logs nothing otherwise.
     */
    @Provides
    @Singleton
    public HttpLoggingInterceptor provideHttpLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> Timber.tag("ApiService").d(message));
        logging.setLevel(Config.DEBUG ? HttpLoggingInterceptor.Level.BASIC : HttpLoggingInterceptor.Level.NONE);
        return logging;
    }

    @Provides
    @Singleton
    public OkHttpClient provideOkHttpClient(HttpLoggingInterceptor logging) {
        return new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();
    }

    /**
     * Config.SERVER_URL is read when the first ApiService is injected, after App.onCreate has
     * called Config.configBuild.
     */
    @Provides
    @Singleton
    public Retrofit provideRetrofit(Gson gson, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(Config.SERVER_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @Provides
    @Singleton
    public ApiService provideApiService(Retrofit retrofit) {
        return retrofit.create(ApiService.class);
    }
}
