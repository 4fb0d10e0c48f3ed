package com.galsanor.ourapartment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.galsanor.CommandExecuter.Command;
import com.galsanor.ourapartment.app.ApplicationDB;
import com.galsanor.ourapartment.app.OurApartmentApp;
import com.galsanor.ourapartment.commands.LoginCommand;
import com.sun.net.httpserver.HttpsServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import society.SocietyServer;

/**
 * Starts the server stand-in from its starting data and a fresh app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {

    protected HttpsServer server;
    protected OurApartmentApp app;

    @Before
    public void startServerAndApp() throws Exception {
        server = SocietyServer.start(0, null);
        restartApp();
        app.addParameter("AppURL", "https://localhost:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Drops the app's singletons, as a new process would. */
    protected void dropApp() throws Exception {
        for (Class<?> c : new Class<?>[] {OurApartmentApp.class, ApplicationDB.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        app = OurApartmentApp.getApplicationInstance();
    }

    /** A new process, which a screen has opened. */
    protected void restartApp() throws Exception {
        dropApp();
        app.setContext(RuntimeEnvironment.getApplication());
    }

    /** Signs in on this thread, as LoginActivity's command does. */
    protected void signIn(String user, String password) {
        app.addParameter("user_name", user);
        app.addParameter("password", password);
        new LoginCommand(Command.DUMMY_CALLER).execute();
    }

    /** Runs the main looper until done holds, while commands run on their threads. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Waits for the command behind the screen's progress dialog. */
    protected static void awaitProgress() throws InterruptedException {
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Hands the result that child finished with back to "from", which started it for result. */
    protected static void returnResult(Activity from, Activity child) {
        shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Opens the activity that "from" started last, with its intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("did not start " + type.getSimpleName() + ": " + intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
