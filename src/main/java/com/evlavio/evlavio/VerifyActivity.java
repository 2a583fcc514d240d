/*
 * Shows the activity_verify layout and immediately starts the BrataviaSDK flow with the token from
 * the launching intent's "token" extra. When the flow returns under request code 200, the status
 * is only written to the log. Nothing is returned to a caller or to Flutter.
 */
package com.evlavio.evlavio;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.bratavia.berbixverify.BrataviaConfiguration;
import com.bratavia.berbixverify.BrataviaConfigurationBuilder;
import com.bratavia.berbixverify.BrataviaResultStatus;
import com.bratavia.berbixverify.BrataviaSDK;

public class VerifyActivity  extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);

        // A missing extra yields null, which is passed straight to setClientToken.
        String token = getIntent().getStringExtra("token");

        startBratavia(token);
    }

    private void startBratavia(String token) {
        BrataviaSDK sdk = new BrataviaSDK();
        BrataviaConfiguration configuration = new BrataviaConfigurationBuilder()
                .setClientToken(token)
                .build();

        sdk.startFlow(this, configuration);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the Bratavia verification flow
        if (requestCode == 200) {
            // Each listed status is logged at error level under the bratavia-verify tag. Statuses
            // not listed fall to default and are not logged, and other request codes are ignored.
            switch(BrataviaResultStatus.getStatus(resultCode)) {
                case SUCCESS:
                    Log.e("bratavia-verify", "flow completed");
                    break;
                case USER_EXIT:
                    Log.e("bratavia-verify", "user exited flow");
                    break;
                case NO_CAMERA_PERMISSIONS:
                    Log.e("bratavia-verify", "no camera permission");
                    break;
                case UNABLE_TO_LAUNCH_CAMERA:
                    Log.e("bratavia-verify", "could not launch camera");
                    break;
                case ERROR:
                    Log.e("bratavia-verify", "error occurred");
                    break;
                case UNEXPECTED_RESULT_STATUS:
                    Log.e("bratavia-verify", "unexpected response code received");
                    break;
                default:
                    break;
            }
        }
    }
}
