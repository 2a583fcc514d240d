/*
 * Drives the app by hand rather than by assertion. run starts a BrataviaServer on a loopback port
 * read from getBaseURL and points the app at it through bratavia.baseURL. It then either opens
 * VerifyActivity or sends each requested call through MainActivity's Flutter messenger and prints
 * what came back. When a call has no answer yet, follow builds the screen the host started for a
 * result and lets the looper run until that screen finishes or stops changing. It then hands the
 * result to the host and prints the reply. screen and firstText summarise what is visible, so that
 * follow can tell whether anything is still happening.
 */
package com.evlavio.evlavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.startup.InitializationProvider;

import com.bratavia.berbixverify.BrataviaResultStatus;
import com.bratavia.server.BrataviaServer;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the app under Robolectric (README, "Start the app"), with the Bratavia server replacement:
 * -Dcalls="channel method [argument]; ..." sends each call to MainActivity as the Dart side would and
 * prints the reply ([a,b] is sent as a List); -Dverify=TOKEN opens VerifyActivity instead.
 * Not a test: surefire runs it only when named with -Dtest=AppRun.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void run() throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1"); // Sift's uploads and Split's requests go to a closed loopback port
        System.setProperty("https.proxyPort", "9");
        // Port 0 lets the system pick a free port.
        BrataviaServer server = new BrataviaServer(0, new File("stubs/bratavia-server")).start();
        // Set before any activity is built, so anything that reads it during setup sees this
        // server's address.
        System.setProperty("bratavia.baseURL", server.getBaseURL());
        try {
            String token = System.getProperty("verify");
            if (token != null) {
                Intent intent = new Intent().putExtra("token", token);
                // A null reply makes follow report the finished screen's status code instead of a
                // messenger reply.
                print("VerifyActivity " + token, follow(Robolectric.buildActivity(VerifyActivity.class, intent).setup().get(), null));
                return;
            }
            Robolectric.setupContentProvider(InitializationProvider.class); // as Android would: starts WorkManager, which Split needs
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            BinaryMessenger messenger = main.getFlutterEngine().getDartExecutor().getBinaryMessenger();
            // An unset property gives one empty entry, which the length check below skips.
            for (String call : System.getProperty("calls", "").split(";")) {
                // The limit of three parts keeps spaces inside the argument: "pinwheelSDK init
                // link-token" gives channel pinwheelSDK, method init and argument link-token.
                String[] part = call.trim().split(" ", 3);
                if (part.length < 2) continue;
                // A bracketed argument loses its brackets and every space and is split on commas,
                // so "[acct, beacon, user]" becomes the list acct, beacon, user. With no third
                // part the argument is null.
                Object argument = part.length < 3 ? null : part[2].startsWith("[")
                        ? Arrays.asList(part[2].replaceAll("[\\[\\] ]", "").split(",")) : part[2];
                BinaryMessenger.Reply reply = messenger.send("com.evlavio.sift/" + part[0], part[1], argument);
                // Gives background work a second of real time and looper time before the reply is
                // read.
                idle(1000);
                // When kind is still null, follow completes any screen the main activity started
                // for a result, then prints the reply.
                print(call.trim(), reply.kind != null ? reply.toString() : follow(main, reply));
            }
        } finally {
            // In finally, so the listening port is freed even when a call throws.
            server.stop();
        }
    }

    private static void print(String call, String answer) {
        System.out.println(call + "  ->  " + answer);
    }

    private static void idle(long millis) throws InterruptedException {
        // Each round sleeps 20 ms of real time and advances the paused main looper by 20 ms, so
        // work on other threads can post back and have it run.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the screen the host started for a result until it finishes (its result goes back to the host) or waits for a person. */
    private static String follow(Activity host, BinaryMessenger.Reply reply) throws Exception {
        // Only the next activity started for a result is followed; none means the call neither
        // answered nor opened a screen.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started == null) return "(no reply)";
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        String shown = "";
        // Ends once the screen finishes, or after ten rounds in a row (about two seconds) whose
        // summary, taken after each 200 ms wait, matches the one before. Any change resets the
        // count to zero.
        for (int quiet = 0; quiet < 10 && !screen.isFinishing(); quiet = shown.equals(screen(screen)) ? quiet + 1 : 0) {
            shown = screen(screen);
            idle(200);
        }
        if (!screen.isFinishing()) return "stopped at " + shown + ", which waits for a person";
        int code = shadowOf(screen).getResultCode();
        // Passes the screen's result code and intent to the host as if the screen had returned
        // them.
        shadowOf(host).receiveResult(started.intent, code, shadowOf(screen).getResultIntent());
        idle(100);
        // Without a reply, as in the VerifyActivity case, the status is looked up from the result
        // code.
        return reply != null ? reply.toString() : type.getSimpleName() + " finished: " + BrataviaResultStatus.getStatus(code);
    }

    private static String screen(Activity activity) {
        String name = activity.getClass().getSimpleName();
        List<Fragment> shown = activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().getFragments() : List.of();
        // With fragments, the summary names the last one in the manager's list; otherwise it
        // quotes the first visible text in the view tree.
        return shown.isEmpty() ? name + " \"" + firstText(activity.getWindow().getDecorView()) + "\""
                : name + " / " + shown.get(shown.size() - 1).getClass().getSimpleName();
    }

    private static CharSequence firstText(View view) {
        // Searches depth first: a shown, non-empty TextView is returned at once, otherwise each
        // child is searched in order. An empty string means no text was found.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) return ((TextView) view).getText();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CharSequence text = firstText(((ViewGroup) view).getChildAt(i));
            if (text.length() > 0) return text;
        }
        return "";
    }
}
