/*
 * Hosts a Pinwheel fragment for the link token passed in the launching Intent and collects each
 * callback's payload as a string in one Bundle. onCreate reuses the fragment it finds by tag and
 * attaches this activity as its listener each time. onSuccess and onExit end the activity, while
 * login, error and event callbacks only record. The result code depends only on whether a SUCCESS
 * entry was recorded before finish runs.
 */
package com.evlavio.evlavio;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.underdog_tech.pinwheel_android.PinwheelEventListener;
import com.underdog_tech.pinwheel_android.PinwheelFragment;
import com.underdog_tech.pinwheel_android.model.PinwheelPayload;

/**
 * Hosts the Pinwheel link for the "linkToken" extra. The link's callbacks are kept as the extras
 * SUCCESS, LOGIN, ERROR, EVENT and PAYLOAD, which every finish returns as the result Intent.
 */
public class PinWheelActivity extends AppCompatActivity implements PinwheelEventListener {
    private final Bundle extras = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Looking up the tag first means a recreated activity reuses the existing fragment instead
        // of adding a second one over it.
        PinwheelFragment fragment = (PinwheelFragment) getSupportFragmentManager().findFragmentByTag("pinwheel");
        if (fragment == null) {
            fragment = PinwheelFragment.newInstance(getIntent().getStringExtra("linkToken"));
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "pinwheel").commit();
        }
        // Runs on every create, because after recreation the fragment must report to the new
        // activity instance.
        fragment.setListener(this);
    }

    @Override
    public void onSuccess(PinwheelPayload result) {
        extras.putString("SUCCESS", String.valueOf(result));
        finish();
    }

    @Override
    public void onLogin(PinwheelPayload result) {
        extras.putString("LOGIN", String.valueOf(result));
    }

    @Override
    public void onError(PinwheelPayload error) {
        extras.putString("ERROR", String.valueOf(error));
    }

    @Override
    public void onExit(PinwheelPayload error) {
        if (error != null) {
            // An exit with no payload keeps any ERROR already recorded by onError.
            extras.putString("ERROR", error.toString());
        }
        finish();
    }

    @Override
    public void onEvent(String eventName, PinwheelPayload payload) {
        // Each event replaces the previous EVENT and PAYLOAD, so the result carries only the last
        // one.
        extras.putString("EVENT", eventName);
        extras.putString("PAYLOAD", String.valueOf(payload));
    }

    @Override
    public void finish() {
        // For example, onError followed by onExit gives RESULT_CANCELED with ERROR in the extras.
        setResult(extras.containsKey("SUCCESS") ? RESULT_OK : RESULT_CANCELED, new Intent().putExtras(extras));
        super.finish();
    }
}
