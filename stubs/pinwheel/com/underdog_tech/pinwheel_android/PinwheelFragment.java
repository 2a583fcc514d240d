// Stand-in for the Pinwheel Android SDK's PinwheelFragment (the SDK is not published on Maven
// Central). The real fragment shows the Pinwheel link for a link token in a web view and passes its
// messages to the listener; this one shows a placeholder, and receive() delivers a link message as
// the web view would.
package com.underdog_tech.pinwheel_android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.underdog_tech.pinwheel_android.model.PinwheelPayload;

public class PinwheelFragment extends Fragment {
    private PinwheelEventListener listener;

    public static PinwheelFragment newInstance(String linkToken) {
        PinwheelFragment fragment = new PinwheelFragment();
        Bundle args = new Bundle();
        args.putString("linkToken", linkToken);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(PinwheelEventListener listener) {
        this.listener = listener;
    }

    public String getLinkToken() {
        return requireArguments().getString("linkToken");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText("Pinwheel link");
        return view;
    }

    /** A link message: type "success", "login", "error", "exit", or any other event name. */
    public void receive(String type, String json) {
        if (listener == null) return;
        PinwheelPayload payload = json == null ? null : new PinwheelPayload(json);
        switch (type) {
            case "success": listener.onSuccess(payload); break;
            case "login": listener.onLogin(payload); break;
            case "error": listener.onError(payload); break;
            case "exit": listener.onExit(payload); break;
            default: listener.onEvent(type, payload);
        }
    }
}
