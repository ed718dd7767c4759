package com.torrorel.app4android.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torrorel.app4android.App;
import com.torrorel.app4android.common.FromJNI;
import com.torrorel.app4android.events.OnSubscriptionChangedEvent;
import com.torrorel.app4android.models.requests.CheckNewUser;
import com.torrorel.app4android.models.requests.UserParameter;
import com.torrorel.app4android.pojos.realm.AccountSetting;
import com.torrorel.app4android.pojos.realm.Currency;
import com.torrorel.app4android.pojos.realm.Notification;
import com.torrorel.app4android.pojos.torrorel_api.ApiInfo;
import com.torrorel.app4android.pojos.torrorel_api.RequestExportPdf;
import com.torrorel.app4android.pojos.torrorel_api.ScanCount;
import com.torrorel.app4android.services.RealmUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;
import timber.log.Timber;

/**
 * Calls to the app's backend on URLS.URL_API. Every body carries the api key and secret (ApiInfo);
 * "~" in a path is the user named by the body's user_id. Answers are JSON with a "status" and a
 * "message"; a refused call fails with the server's message.
 */
public class RestClient {

    private static final String URL_USER_CURRENCIES = "users/~/currencies";

    private static final Gson gson = new Gson();

    static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new HttpLoggingInterceptor(message -> Timber.tag("RestClient").d(message))
                    .setLevel(HttpLoggingInterceptor.Level.BASIC))
            .build();

    private static final Api api = new Retrofit.Builder()
            .baseUrl(URLS.URL_API)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api.class);

    interface Api {
        @POST(URLS.URL_USER_ADD)
        Observable<Response<JsonObject>> addUser(@Body CheckNewUser body);

        @POST(URLS.URL_USER_EMAIL + "{email}")
        Observable<Response<JsonObject>> getUser(@Path("email") String email, @Body ApiInfo keys);

        @POST(URLS.URL_USER_MSG)
        Observable<Response<JsonObject>> getMessages(@Body JsonObject body);

        @POST(URLS.URL_USER_SCAN_COUNT)
        Observable<Response<JsonObject>> updateScanCount(@Body ScanCount body);

        @POST(URL_USER_CURRENCIES)
        Observable<Response<JsonObject>> updateCurrencies(@Body JsonObject body);

        @POST(URLS.URL_RECEIPT_EXPORT)
        Observable<Response<JsonObject>> createReport(@Body RequestExportPdf body);
    }

    /**
     * A call the server refused; the message is the server's own.
     */
    static class ApiException extends IOException {
        final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * 0 when the account may use this app (unknown to the backend, or a user of this app); for a
     * user of the other app, 1 when registered there and 2 when not.
     */
    public static Observable<Integer> checkIsOldAppUser(String email) {
        return api.getUser(email, new ApiInfo()).map(response -> {
            if (response.code() == 404) {
                return 0;
            }
            JsonObject user = answer(response).getAsJsonObject("user");
            String app = text(user, "app");
            if (app == null || app.equals(App.get().getPackageName())) {
                return 0;
            }
            return user.has("registered") && user.get("registered").getAsBoolean() ? 1 : 2;
        });
    }

    /**
     * Registers the account, or finds it when it is known; emits whether it is new and stores
     * IS_NEW_USER and the user's plan settings.
     */
    public static Observable<Boolean> checkIfNewUser(String email, String givenName, String familyName,
                                                     String serverAuthCode, String os, String app) {
        CheckNewUser request = new CheckNewUser(new UserParameter(email, givenName, familyName, serverAuthCode), os, app);
        return api.addUser(request).map(response -> {
            JsonObject answer = answer(response);
            boolean isNewUser = answer.get("is_new_user").getAsBoolean();
            AccountSetting.addOrUpdate(AccountSetting.IS_NEW_USER, String.valueOf(isNewUser));
            saveUser(answer.getAsJsonObject("user"));
            return isNewUser;
        });
    }

    /**
     * Replaces the stored Notification rows with the user's messages. Runs on the IO scheduler and
     * never fails: an error is only logged and leaves the rows as they were.
     */
    public static Observable<List<Notification>> getMsgList(String email) {
        JsonObject request = keys();
        request.addProperty("user_id", email);
        return api.getMessages(request)
                .map(response -> {
                    List<Notification> list = gson.fromJson(answer(response).get("messages"),
                            new TypeToken<List<Notification>>() {
                            }.getType());
                    synchronized (RestClient.class) {
                        RealmUtils.deleteAll(Notification.class);
                        for (Notification notification : list) {
                            RealmUtils.addOrUpdate(notification);
                        }
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(e -> {
                    Timber.w(e, "getMsgList");
                    return Observable.empty();
                });
    }

    /**
     * Refreshes the signed-in user's plan, expiry date, scan balance and the other account settings
     * from the backend, then posts OnSubscriptionChangedEvent.
     */
    public static void updateUserInfoWithSubscription() {
        String email = AccountSetting.getValue(AccountSetting.USER_NAME);
        if (TextUtils.isEmpty(email)) {
            return;
        }
        api.getUser(email, new ApiInfo())
                .map(response -> {
                    saveUser(answer(response).getAsJsonObject("user"));
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .subscribe(saved -> EventBus.getDefault().post(new OnSubscriptionChangedEvent()),
                        e -> Timber.w(e, "updateUserInfoWithSubscription"));
    }

    /**
     * Adds (delta > 0) or takes (delta < 0) scans from the user's balance on the server and stores the
     * balance it answers.
     */
    public static void updateScanDelta(int delta) {
        String email = AccountSetting.getValue(AccountSetting.USER_NAME);
        if (TextUtils.isEmpty(email)) {
            return;
        }
        ScanCount request = new ScanCount(FromJNI.torrorelK(), FromJNI.torrorelS(), email, delta > 0, Math.abs(delta));
        api.updateScanCount(request)
                .map(response -> answer(response).get("scan_balance").getAsInt())
                .subscribeOn(Schedulers.io())
                .subscribe(AccountSetting::setScanBalanceCount, e -> Timber.w(e, "updateScanDelta"));
    }

    /**
     * Sends the user's currencies and main currency to the server; emits true once it has stored
     * them.
     */
    public static Observable<Boolean> updateCurrencies(List<Currency> currencies) {
        JsonObject request = keys();
        request.addProperty("user_id", AccountSetting.getValue(AccountSetting.USER_NAME));
        request.addProperty("default_currency_code", AccountSetting.getMainCurrency());
        JsonArray list = new JsonArray();
        for (Currency currency : currencies) {
            JsonObject item = new JsonObject();
            item.addProperty("code", currency.getCode());
            item.addProperty("name", currency.getName());
            item.addProperty("symbol", currency.getSymbol());
            item.addProperty("rate_to_us", currency.getRate_to_us());
            list.add(item);
        }
        request.add("currencies", list);
        return api.updateCurrencies(request).map(response -> {
            answer(response);
            return true;
        });
    }

    /**
     * Asks the server for a PDF report of the filtered receipts; emits true once it has taken the
     * request, and fails with the server's message when it refuses (a free or expired plan).
     */
    public static Observable<Boolean> exportPdf(RequestExportPdf request) {
        return api.createReport(request).map(response -> {
            answer(response);
            return true;
        });
    }

    /**
     * Writes the user record the server answers into the account settings the app reads.
     */
    private static void saveUser(JsonObject user) {
        AccountSetting.addOrUpdate(AccountSetting.PACKAGE_SUBSCRIBED, text(user, "package_id"));
        AccountSetting.addOrUpdate(AccountSetting.PACKAGE_NAME_SUBSCRIBED, text(user, "package_name"));
        saveOrRemove(AccountSetting.SUBSCRIPTION_EXPIRING_DATE, text(user, "subscription_expiring_date"));
        saveOrRemove(AccountSetting.DATE_REGISTERED, text(user, "date_registered"));
        saveOrRemove(AccountSetting.REFERRAL_CODE, text(user, "referral_code"));
        saveOrRemove(AccountSetting.STATUS, text(user, "status"));
        saveOrRemove(AccountSetting.PAYMENT_TYPE, text(user, "payment_type"));
        saveOrRemove(AccountSetting.IOS_AUTO_RENEW_STATUS, text(user, "auto_renew"));
        saveOrRemove(AccountSetting.SUBS_CANCEL_DATE, text(user, "subscription_cancel_date"));
        if (user.has("scan_balance")) {
            AccountSetting.setScanBalanceCount(user.get("scan_balance").getAsInt());
        }
    }

    private static void saveOrRemove(String key, String value) {
        if (value == null) {
            AccountSetting.removeItem(key);
        } else {
            AccountSetting.addOrUpdate(key, value);
        }
    }

    private static JsonObject answer(Response<JsonObject> response) throws ApiException {
        if (response.isSuccessful() && response.body() != null) {
            return response.body();
        }
        String message = "HTTP " + response.code();
        try {
            JsonObject error = gson.fromJson(response.errorBody().string(), JsonObject.class);
            if (error != null && text(error, "message") != null) {
                message = text(error, "message");
            }
        } catch (Exception ignored) {
            // Not JSON: the status code says enough.
        }
        throw new ApiException(response.code(), message);
    }

    private static JsonObject keys() {
        return gson.toJsonTree(new ApiInfo()).getAsJsonObject();
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
