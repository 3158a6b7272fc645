package net.taltaria.caihuang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;
import net.taltaria.lottery.modules.loginregister.activity.CHLoginActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import org.robolectric.Robolectric;

/**
 * Base of the app's tests: one API replacement per JVM, the server setting pointed at it before any
 * app class loads, and a way to wait for replies on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final ApiServer SERVER = ApiServer.start();
    static {
        System.setProperty("lottery.server", SERVER.baseUrl());
    }

    @Before
    public void resetServer() {
        SERVER.reset();
    }

    /** Idles the main looper until the condition holds (HTTP replies arrive from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A later start: the consent was given before, so MainActivity skips its dialog. */
    protected static void consentGiven() {
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "PreferencesUtils.USER.NOTICE", true);
    }

    /** Logs in through the app's login screen (accounts of stubs/apiserver/data.json, e.g. test/123456). */
    protected static void login(String username, String password) {
        CHLoginActivity login = Robolectric.buildActivity(CHLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.bt_submit).performClick();
        waitFor(login::isFinishing);
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
