/*
 * Bridges the Flutter side of the app to native Android SDKs over four method channels registered
 * in configureFlutterEngine: Sift to set or clear a user id, Split for feature-flag treatments, a
 * PinWheelActivity launch, and a BrataviaSDK verification flow. Sift and Split calls answer at
 * once. Pinwheel and Bratavia calls keep their MethodChannel.Result in a field and answer later
 * from onActivityResult. The Split client is shared state: it stays null until initClient
 * succeeds, so the other Split calls depend on that call having run first. Lifecycle methods
 * pause, resume and tear down Sift and the Split client.
 */
package com.evlavio.evlavio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bratavia.berbixverify.BrataviaConfiguration;
import com.bratavia.berbixverify.BrataviaConfigurationBuilder;
import com.bratavia.berbixverify.BrataviaResultStatus;
import com.bratavia.berbixverify.BrataviaSDK;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.split.android.client.SplitClient;
import io.split.android.client.SplitClientConfig;
import io.split.android.client.SplitFactoryBuilder;
import io.split.android.client.api.Key;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import siftscience.android.Sift;

public class MainActivity extends FlutterFragmentActivity {
    /**
     * Request code given to startActivityForResult for PinWheelActivity and matched in
     * onActivityResult to route its extras back to Dart.
     */
    private static final int REQUEST_PINWHEEL_DATA = 0;
    private static final int REQUEST_BRATAVIA_DATA = 1;
    /**
     * Pending replies for the Pinwheel and Bratavia init calls; each is kept until
     * onActivityResult answers it, and a new init call replaces the earlier one.
     */
    private MethodChannel.Result pinwheelResult;
    private MethodChannel.Result brataviaResult;
    /**
     * Public and static, so other classes can reach the channels; each configureFlutterEngine call
     * replaces them.
     */
    public static MethodChannel pinwheelChannel;
    public static MethodChannel brataviaChannel;

    /**
     * Split client shared by the splitSDK channel handlers and onDestroy; it is null until
     * initClient builds it.
     */
    private SplitClient client = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Expects at least three entries: accountId, beaconKey and userId, in that order. A shorter
     * array throws ArrayIndexOutOfBoundsException before Sift is opened. Location collection is
     * turned off in the config.
     */
    public void openSift(String[] data){
        Sift.Config siftConfig = new Sift.Config.Builder()
                .withAccountId(data[0])
                .withBeaconKey(data[1])
                .withDisallowLocationCollection(true)
                .build();

        Sift.open(this, siftConfig);

        // Runs after Sift.open so the id applies to the Sift instance just configured.
        Sift.setUserId(data[2]);
        Sift.collect();
    }
    public void unSetUserID(){
        // Clears the Sift user id and calls collect again, without reopening Sift.
        Sift.unsetUserId();
        Sift.collect();
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        MethodChannel siftChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.evlavio.sift/siftSDK");
        siftChannel.setMethodCallHandler((call, result) -> {

            if (call.method.equals("setUserID")) {
                // Arguments arrive as a list string: [accountId, beaconKey, userId]
                String[] siftArgs = call.arguments.toString().replace("[","").replace("]","").replace(" ","").split(",");
                openSift(siftArgs);
                result.success("Success set UserID!!!");
            }

            else if(call.method.equals("unsetUserID")){
                unSetUserID();
                result.success("Success unset User!!!");
            }

            else{
                result.notImplemented();
            }

        });

        MethodChannel splitChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.evlavio.sift/splitSDK");
        splitChannel.setMethodCallHandler((call, result) -> {
            // The method name is first mapped to a number from 0 to 3, or to -1 for any other
            // name. The second switch then acts on that number.
            int action;

            switch (call.method) {
                case "initClient":
                    action = 0;
                    break;
                case "on_sdk_ready":
                    action = 1;
                    break;
                case "on_sdk_multi":
                    action = 2;
                    break;
                case "reset":
                    action = 3;
                    break;
                default:
                    action = -1;
            }

            switch (action) {
                case 0:
                    // Arguments arrive as a list string: [sdkKey, matchingKey]
                    String[] splitArgs = call.arguments.toString().replace("[","").replace("]","").replace(" ","").split(",");
                    SplitClientConfig config = SplitClientConfig.builder().build();

                    // Only the matching key is given; the bucketing key is null.
                    Key key = new Key(splitArgs[1], null);

                    try {
                        // A new client replaces any earlier one. Exceptions from the factory come
                        // back to Dart as INIT_FAILED with the exception message.
                        client = SplitFactoryBuilder.build(splitArgs[0], key, config, this.getApplicationContext()).client();

                        result.success("Success Init SDK!!!");
                    }
                    catch (Exception e) {
                        result.error("INIT_FAILED", e.getMessage(), null);
                    }
                    break;

                case 1:
                    // The argument must be a single flag-name String; any other type throws
                    // ClassCastException. A null treatment is reported as notImplemented rather
                    // than as an error.
                    String featureFlag = (String) call.arguments;
                    String treatment = client.getTreatment(featureFlag);

                    if (treatment != null) {
                        result.success(treatment);
                    } else {
                        result.notImplemented();
                    }

                    break;

                case 2:
                    // Example: "flagA,flagB" splits into flagA and flagB. Spaces are not stripped
                    // here, so "a, b" yields " b". The map reaches Dart as its toString text, such
                    // as {flagA=on, flagB=off}, not as a structured map.
                    List<String> featureFlags = Arrays.asList(((String) call.arguments).split(","));
                    Map<String, String> treatments = client.getTreatments(featureFlags, null);

                    if (treatments != null) {
                        result.success(treatments.toString());
                    } else {
                        result.notImplemented();
                    }

                    break;
                case 3:
                    // Destroys the current client; a later initClient builds a new one.
                    client.destroy();
                    result.success("Success reset client!!!");
                    break;

                default:
                    result.notImplemented();
                    break;
            }
        });


        pinwheelChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.evlavio.sift/pinwheelSDK");
        pinwheelChannel.setMethodCallHandler(
                (call, result) -> {
                    if (call.method.equals("init")) {
                        String token = call.arguments.toString();
                        // The token travels as the linkToken extra, and the request code routes
                        // the activity's result to the Pinwheel branch of onActivityResult.
                        Intent intent = new Intent(this, PinWheelActivity.class);
                        intent.putExtra("linkToken", token);
                        startActivityForResult(intent, REQUEST_PINWHEEL_DATA);
                        // The reply is deferred: result is answered only when the launched
                        // activity returns.
                        pinwheelResult = result;
                    } else {
                        result.notImplemented();
                    }
                }
        );

        brataviaChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.evlavio.sift/brataviaSDK");
        brataviaChannel.setMethodCallHandler(
                (call, result) -> {
                    if (call.method.equals("init")) {
                        String token = call.arguments.toString();
                        Log.d("BERBIXCHANNEL", "init");
                        BrataviaSDK sdk = new BrataviaSDK();
                        BrataviaConfiguration configuration = new BrataviaConfigurationBuilder()
                                .setClientToken(token)
                                .build();
                        // The flow runs on this activity; its outcome is handled in
                        // onActivityResult under request code 200, where brataviaResult is
                        // answered.
                        sdk.startFlow(this, configuration);
                        brataviaResult = result;
                    } else {
                        result.notImplemented();
                    }
                }
        );

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sift.pause here and Sift.resume in onResume keep Sift in step with this activity's
        // foreground state.
        Sift.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sift.resume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only if initClient ran, hence the null check. Sift's user id is
        // cleared before Sift is closed.
        if (client != null) {
            client.destroy();
        }
        Sift.unsetUserId();
        Sift.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_PINWHEEL_DATA) {
            // A missing extra yields null. The five values go into a HashMap whose toString, such
            // as {SUCCESS=..., ERROR=null, ...}, is the string sent back, with key order set by
            // HashMap.
            String success = data.getStringExtra("SUCCESS");
            String login = data.getStringExtra("LOGIN");
            String error = data.getStringExtra("ERROR");
            String event = data.getStringExtra("EVENT");
            String payload = data.getStringExtra("PAYLOAD");

            Map<String,String> map = new HashMap<>();
            map.put("SUCCESS",success);
            map.put("LOGIN",login);
            map.put("ERROR",error);
            map.put("EVENT",event);
            map.put("PAYLOAD",payload);

            pinwheelResult.success(map.toString());
        } else if (requestCode == 200) {
            // Result of the Bratavia verification flow
            String message = "unexpected response code received";

            // message starts as the unexpected-response text, which UNEXPECTED_RESULT_STATUS
            // keeps; any status not listed sets it to an empty string. The matching text is logged
            // at error level, then sent to Dart.
            switch (BrataviaResultStatus.getStatus(resultCode)) {
                case SUCCESS:
                    Log.e("bratavia-verify", "flow completed");
                    message = "flow completed";
                    break;
                case USER_EXIT:
                    Log.e("bratavia-verify", "user exited flow");
                    message = "user exited flow";
                    break;
                case NO_CAMERA_PERMISSIONS:
                    Log.e("bratavia-verify", "no camera permission");
                    message = "no camera permission";
                    break;
                case UNABLE_TO_LAUNCH_CAMERA:
                    Log.e("bratavia-verify", "could not launch camera");
                    message = "could not launch camera";
                    break;
                case ERROR:
                    Log.e("bratavia-verify", "error occurred");
                    message = "error occurred";
                    break;
                case UNEXPECTED_RESULT_STATUS:
                    Log.e("bratavia-verify", "unexpected response code received");
                    break;
                default:
                    message = "";
                    break;
            }

            // Answers the call saved by the brataviaSDK init handler; the pending Pinwheel reply
            // is untouched here.
            brataviaResult.success(message);
        }
    }
}
