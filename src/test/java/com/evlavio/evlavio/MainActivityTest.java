/*
 * Robolectric tests for MainActivity's method channels. Each call is sent under com.evlavio.sift/
 * as the Dart side would send it, and the reply is compared as text. setUp writes a one-step flow
 * file into a temporary folder and starts a BrataviaServer on that folder. It then sets
 * bratavia.baseURL before building MainActivity, and stopServer undoes both. Screens started for a
 * result are built and driven by hand, and their results go back to MainActivity through
 * receiveResult before the pending reply is read. await mixes real sleeps with looper time,
 * because some SDK work ends off the main thread.
 */
package com.evlavio.evlavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.bratavia.berbixverify.BrataviaResultStatus;
import com.bratavia.berbixverify.activities.BrataviaActivity;
import com.bratavia.server.BrataviaServer;
import com.underdog_tech.pinwheel_android.PinwheelFragment;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static { // Sift uploads in the background and Split fetches its flags: send them to a closed loopback port
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    private BrataviaServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        File flows = Files.createTempDirectory("flows").toFile(); // a flow the server completes at once
        // The server looks up a flow file named after the client token, so the token done runs
        // this flow and a token with no file is refused.
        Files.writeString(new File(flows, "done.json").toPath(), "{\"steps\": [{\"type\": \"done\"}]}");
        server = new BrataviaServer(0, flows).start();
        System.setProperty("bratavia.baseURL", server.getBaseURL());
        // Built only after the property is set, so the activity sees this server's address.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void stopServer() {
        // Cleared so that no later test picks up a port from a stopped server.
        System.clearProperty("bratavia.baseURL");
        server.stop();
    }

    /** Calls a channel as the Dart side would. */
    private BinaryMessenger.Reply send(String channel, String method, Object arguments) {
        BinaryMessenger.Reply reply = main.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send("com.evlavio.sift/" + channel, method, arguments);
        // Runs what the call posted to the main looper, so handlers that answer at once have
        // replied when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** The reply as "success value", "error ..." or "notImplemented". */
    private String call(String channel, String method, Object arguments) {
        return send(channel, method, arguments).toString();
    }

    /**
     * Up to 200 rounds of 25 ms of real sleep plus 25 ms of looper time, about five seconds, then
     * fails the test if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void siftSetsAndUnsetsTheUser() throws Exception {
        // The arguments go as a list: the first must show up in the archived config and the last
        // as user_id.
        assertEquals("success Success set UserID!!!", call("siftSDK", "setUserID", Arrays.asList("acct", "beacon", "user")));
        // Sift keeps one instance per process, bound to the first context that opened it: this is the only opener here
        SharedPreferences archive = main.getSharedPreferences("siftscience", Context.MODE_PRIVATE);
        controller.pause(); // Sift archives its state when paused
        // Polled rather than read once, because the archive need not be written by the time pause
        // returns.
        await(() -> "user".equals(archive.getString("user_id", null)));
        assertTrue(archive.getString("config", "").contains("acct"));

        // Resumed so that the next pause archives the state again.
        controller.resume();
        assertEquals("success Success unset User!!!", call("siftSDK", "unsetUserID", null));
        controller.pause();
        // Unsetting must remove the user_id key, not just clear its value.
        await(() -> !archive.contains("user_id"));
    }

    @Test
    public void splitAnswersFromTheLocalhostFlags() throws Exception {
        // The key localhost selects the Split client's local mode, so no flag service is
        // contacted.
        assertEquals("success Success Init SDK!!!", call("splitSDK", "initClient", Arrays.asList("localhost", "user1")));
        await(() -> !call("splitSDK", "on_sdk_ready", "new_onboarding").equals("success control")); // flags load asynchronously
        // control is the answer before any flags load; on is the flag value once they have.
        assertEquals("success on", call("splitSDK", "on_sdk_ready", "new_onboarding"));
        String multi = call("splitSDK", "on_sdk_multi", "new_onboarding,direct_deposit_switch");
        // Checked by substring, so the order of the two entries does not matter.
        assertTrue(multi, multi.contains("new_onboarding=on") && multi.contains("direct_deposit_switch=off"));
        assertEquals("success Success reset client!!!", call("splitSDK", "reset", null));
    }

    @Test
    public void splitStartsWithAnSdkKeyAndAnswersControlWithoutItsService() {
        Robolectric.setupContentProvider(InitializationProvider.class); // as Android would: starts WorkManager, which Split needs
        assertEquals("success Success Init SDK!!!", call("splitSDK", "initClient", Arrays.asList("sdk-key-1", "user1")));
        assertEquals("success control", call("splitSDK", "on_sdk_ready", "new_onboarding")); // no flags could be fetched
        call("splitSDK", "reset", null); // ends its retries
    }

    @Test
    public void pinwheelRepliesWithTheLinkResults() {
        // init does not answer at once: it starts PinWheelActivity for a result, and the reply is
        // read only after that result is passed back.
        BinaryMessenger.Reply reply = send("pinwheelSDK", "init", "link-token");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        PinWheelActivity pinwheel = Robolectric.buildActivity(PinWheelActivity.class, started.intent).setup().get();
        PinwheelFragment link = (PinwheelFragment) pinwheel.getSupportFragmentManager().findFragmentByTag("pinwheel");
        assertEquals("link-token", link.getLinkToken());

        // Login, a plain open event and success are sent in that order. The expected reply keeps
        // the login and success payloads, leaves ERROR null and names open as EVENT.
        link.receive("login", "{\"platform\":\"acme\"}");
        link.receive("open", "{}");
        link.receive("success", "{\"job\":\"direct_deposit_switch\"}");
        // Success alone must finish the activity.
        assertTrue(pinwheel.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(pinwheel).getResultCode(), shadowOf(pinwheel).getResultIntent());
        assertEquals("success {SUCCESS={\"job\":\"direct_deposit_switch\"}, PAYLOAD={}, LOGIN={\"platform\":\"acme\"}, ERROR=null, EVENT=open}",
                reply.toString());
    }

    @Test
    public void pinwheelExitedWithoutSuccessStillReturnsItsExtras() {
        // Started directly with the linkToken extra rather than through the channel, so only the
        // activity's own result is checked.
        Intent started = new Intent(main, PinWheelActivity.class).putExtra("linkToken", "t");
        PinWheelActivity pinwheel = Robolectric.buildActivity(PinWheelActivity.class, started).setup().get();
        PinwheelFragment link = (PinwheelFragment) pinwheel.getSupportFragmentManager().findFragmentByTag("pinwheel");
        link.receive("error", "{\"code\":\"timeout\"}");
        // Exiting after an error must give RESULT_CANCELED, yet keep the error payload, and no
        // success, in the result intent.
        link.receive("exit", null);
        Intent result = shadowOf(pinwheel).getResultIntent();
        assertEquals(PinWheelActivity.RESULT_CANCELED, shadowOf(pinwheel).getResultCode());
        assertEquals("{\"code\":\"timeout\"}", result.getStringExtra("ERROR"));
        assertNull(result.getStringExtra("SUCCESS"));
    }

    /**
     * Starts the flow for the token through the channel and waits for BrataviaActivity to finish
     * against the server. It then passes that result to MainActivity and returns the reply text.
     */
    private String brataviaReply(String token) throws Exception {
        BinaryMessenger.Reply reply = send("brataviaSDK", "init", token);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        BrataviaActivity flow = Robolectric.buildActivity(BrataviaActivity.class, started.intent).setup().get();
        await(flow::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        return reply.toString();
    }

    @Test
    public void brataviaRepliesWithTheFlowResult() throws Exception {
        // The done flow ends at its first step, so the reply reports completion.
        assertEquals("success flow completed", brataviaReply("done"));
        assertEquals("success error occurred", brataviaReply("no-such-flow")); // the server refuses the token
    }

    @Test
    public void verifyActivityStartsTheFlowWithItsToken() throws Exception {
        Intent intent = new Intent(main, VerifyActivity.class).putExtra("token", "done");
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(verify).getNextStartedActivityForResult();
        // VerifyActivity must start the flow with request code 200.
        assertEquals(200, started.requestCode);
        BrataviaActivity flow = Robolectric.buildActivity(BrataviaActivity.class, started.intent).setup().get();
        await(flow::isFinishing);
        // The first session the server created must carry the token VerifyActivity was given.
        assertEquals("done", server.getSessions().get(0).getClientToken());
        // A completed flow must end with the SUCCESS status code.
        assertEquals(BrataviaResultStatus.SUCCESS.getResultStatus(), shadowOf(flow).getResultCode());
    }

    @Test
    public void unknownMethodsAreNotImplemented() {
        for (String channel : new String[] {"siftSDK", "splitSDK", "pinwheelSDK", "brataviaSDK"}) {
            // Each channel must answer an unknown method with notImplemented; the channel name
            // labels any failure.
            assertEquals(channel, "notImplemented", call(channel, "unknown", null));
        }
    }
}
