package com.evlavio.evlavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.underdog_tech.pinwheel_android.PinwheelFragment;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static { // Sift uploads in the background: send them to a closed loopback port
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Calls a channel as the Dart side would; returns the reply as "success value", "error ..." or "notImplemented". */
    private String call(String channel, String method, Object arguments) {
        BinaryMessenger.Reply reply = main.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send("com.evlavio.sift/" + channel, method, arguments);
        shadowOf(Looper.getMainLooper()).idle();
        return reply.toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void siftSetsAndUnsetsTheUser() throws Exception {
        assertEquals("success Success set UserID!!!", call("siftSDK", "setUserID", Arrays.asList("acct", "beacon", "user")));
        SharedPreferences archive = main.getSharedPreferences("siftscience", Context.MODE_PRIVATE);
        controller.pause(); // Sift archives its state when paused
        await(() -> "user".equals(archive.getString("user_id", null)));
        assertTrue(archive.getString("config", "").contains("acct"));

        controller.resume();
        assertEquals("success Success unset User!!!", call("siftSDK", "unsetUserID", null));
        controller.pause();
        await(() -> !archive.contains("user_id"));
    }

    @Test
    public void splitAnswersFromTheLocalhostFlags() throws Exception {
        assertEquals("success Success Init SDK!!!", call("splitSDK", "initClient", Arrays.asList("localhost", "user1")));
        await(() -> !call("splitSDK", "on_sdk_ready", "new_onboarding").equals("success control")); // flags load asynchronously
        assertEquals("success on", call("splitSDK", "on_sdk_ready", "new_onboarding"));
        String multi = call("splitSDK", "on_sdk_multi", "new_onboarding,direct_deposit_switch");
        assertTrue(multi, multi.contains("new_onboarding=on") && multi.contains("direct_deposit_switch=off"));
        assertEquals("success Success reset client!!!", call("splitSDK", "reset", null));
    }

    @Test
    public void pinwheelRepliesWithTheLinkResults() {
        BinaryMessenger messenger = main.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        BinaryMessenger.Reply reply = messenger.send("com.evlavio.sift/pinwheelSDK", "init", "link-token");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PinWheelActivity pinwheel = Robolectric.buildActivity(PinWheelActivity.class, started.intent).setup().get();
        PinwheelFragment link = (PinwheelFragment) pinwheel.getSupportFragmentManager().findFragmentByTag("pinwheel");
        assertEquals("link-token", link.getLinkToken());

        link.receive("login", "{\"platform\":\"acme\"}");
        link.receive("open", "{}");
        link.receive("success", "{\"job\":\"direct_deposit_switch\"}");
        assertTrue(pinwheel.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(pinwheel).getResultCode(), shadowOf(pinwheel).getResultIntent());
        assertEquals("success {SUCCESS={\"job\":\"direct_deposit_switch\"}, PAYLOAD={}, LOGIN={\"platform\":\"acme\"}, ERROR=null, EVENT=open}",
                reply.toString());
    }

    @Test
    public void pinwheelExitedWithoutSuccessStillReturnsItsExtras() {
        Intent started = new Intent(main, PinWheelActivity.class).putExtra("linkToken", "t");
        PinWheelActivity pinwheel = Robolectric.buildActivity(PinWheelActivity.class, started).setup().get();
        PinwheelFragment link = (PinwheelFragment) pinwheel.getSupportFragmentManager().findFragmentByTag("pinwheel");
        link.receive("error", "{\"code\":\"timeout\"}");
        link.receive("exit", null);
        Intent result = shadowOf(pinwheel).getResultIntent();
        assertEquals(PinWheelActivity.RESULT_CANCELED, shadowOf(pinwheel).getResultCode());
        assertEquals("{\"code\":\"timeout\"}", result.getStringExtra("ERROR"));
        assertNull(result.getStringExtra("SUCCESS"));
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        for (String channel : new String[] {"siftSDK", "splitSDK", "pinwheelSDK", "brataviaSDK"}) {
            assertEquals(channel, "notImplemented", call(channel, "unknown", null));
        }
    }
}
