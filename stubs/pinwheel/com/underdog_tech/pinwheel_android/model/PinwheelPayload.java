// Stand-in for the Pinwheel Android SDK's payload models: the JSON a link message carries.
package com.underdog_tech.pinwheel_android.model;

public class PinwheelPayload {
    private final String json;

    public PinwheelPayload(String json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json;
    }
}
