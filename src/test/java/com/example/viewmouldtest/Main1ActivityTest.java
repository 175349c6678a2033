/*
 * Robolectric tests for the launcher. One clicks each button in turn, checks that the started
 * intent names the paired screen, then builds that screen from the intent and checks it stays
 * open. The other clears the shadow ConnectivityManager's active network to see isNetworkConnected
 * turn false.
 */
package com.example.viewmouldtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Main1ActivityTest {

    @Test
    public void eachButtonOpensItsScreen() {
        Activity main = Robolectric.setupActivity(Main1Activity.class);
        // buttons and screens are parallel arrays: entry i of one must pair with entry i of the
        // other.
        int[] buttons = {R.id.iyu, R.id.iapp, R.id.icon, R.id.api, R.id.color, R.id.iappdemo, R.id.shezhi};
        Class<?>[] screens = {LiebiaoActivity.class, Liebiao1Activity.class, iconActivity.class, ApiActivity.class,
                ColorActivity.class, IappdemoActivity.class, SheZhiActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes what it returns, so each pass sees only its own
            // click's intent.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The screen is built from the captured intent itself, so it starts with the same
            // component and extras as a real launch would.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void isNetworkConnectedFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // The test relies on Robolectric's default shadow reporting a connected active network.
        assertTrue(Main1Activity.isNetworkConnected(context));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Main1Activity.isNetworkConnected(context));
    }
}
