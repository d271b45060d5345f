/*
 * Drives a cold start under Robolectric: with the stub server up and all permissions granted, the
 * splash screen must start the login screen, which is then built from that same intent and must
 * show username and password fields.
 */
package net.welvalix.sifa.aclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.lorroza.cus.client.pub.util.CrashApplication;

import net.welvalix.sifa.aclient.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenLoginScreen() {
        AppTestSupport.server();
        // The test stops here unless grantAll's result is a CrashApplication.
        assertTrue(AppTestSupport.grantAll() instanceof CrashApplication);

        IndexAct splash = Robolectric.buildActivity(IndexAct.class).setup().get();
        Intent next = AppTestSupport.nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the captured intent, so it gets whatever extras the
        // splash screen passed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.username) instanceof EditText);
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
    }
}
