package com.torrorel.app4android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInActivity;
import com.torrorel.android.R;
import com.torrorel.app4android.activities.LoginActivity;
import com.torrorel.app4android.activities.MainActivity;
import com.torrorel.app4android.services.GoogleDriveUtils;
import com.torrorel.app4android.services.RealmUtils;
import com.torrorel.app4android.services.SyncMachine;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.schedulers.Schedulers;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support: a person signing in through the launcher screen and the sign-in screen. */
public final class Users {

    private Users() {
    }

    /** Waits up to 20 s for background work, running the main looper in between. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Fills in the sign-in screen that {@code from} started and hands its answer back. */
    public static void answerSignIn(Activity from, String email, String first, String last) {
        ShadowActivity shadow = shadowOf(from);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        GoogleSignInActivity screen = Robolectric.buildActivity(GoogleSignInActivity.class, request.intent)
                .setup().get();
        ((EditText) screen.findViewById(R.id.sign_in_email)).setText(email);
        ((EditText) screen.findViewById(R.id.sign_in_first_name)).setText(first);
        ((EditText) screen.findViewById(R.id.sign_in_last_name)).setText(last);
        screen.findViewById(R.id.sign_in_button).performClick();
        shadow.receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Clears what a real new app process would not have kept from earlier tests in this JVM: the
     * event bus, the sync queue's in-flight items, ButterKnife's click debounce and the background
     * threads (with the home screens' sync timers) of earlier tests.
     */
    public static void freshProcess() {
        Schedulers.shutdown();
        try {
            // Lets a write that an earlier test's background work had already begun land in that
            // test's store before the next sign-in points the database elsewhere.
            Thread.sleep(1000);
            // What that work then posted to the main thread runs now, still in the earlier test's store.
            shadowOf(Looper.getMainLooper()).idle();
            Schedulers.start();
            clear(EventBus.class, "defaultInstance", null);
            clear(SyncMachine.class, "syncMachine", null);
            clear(SyncMachine.class, "hashSet", new HashSet<String>());
            clear(Class.forName("butterknife.internal.DebouncingOnClickListener"), "enabled", true);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Signs {@code email} in from the launcher screen and returns the intent that opens the home screen. */
    public static Intent signIn(String email) {
        freshProcess();
        StandIns.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_has_account).performClick();
        answerSignIn(login, email, "Ann", "Lee");
        ShadowActivity shadow = shadowOf(login);
        await(() -> shadow.peekNextStartedActivity() != null
                && shadow.peekNextStartedActivity().getComponent() != null);
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Reads the config file {@code name} (e.g. "tags.json") back from the user's Drive through the app's Drive client. */
    public static String driveConfig(String name) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GoogleDriveUtils.mService.files().get(RealmUtils.getFolderIdFromFileName(name)).executeMediaAndDownloadTo(out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
