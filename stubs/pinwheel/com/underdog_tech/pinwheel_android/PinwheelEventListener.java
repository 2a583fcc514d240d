// Stand-in for the Pinwheel Android SDK's link listener (the SDK is not published on Maven Central).
package com.underdog_tech.pinwheel_android;

import com.underdog_tech.pinwheel_android.model.PinwheelPayload;

public interface PinwheelEventListener {
    void onSuccess(PinwheelPayload result);

    void onLogin(PinwheelPayload result);

    void onError(PinwheelPayload error);

    void onExit(PinwheelPayload error);

    void onEvent(String eventName, PinwheelPayload payload);
}
