// Stand-in for Flutter's io.flutter.plugin.common.PluginRegistry: only the callback type the app names.
package io.flutter.plugin.common;

public interface PluginRegistry {
    interface PluginRegistrantCallback {
        void registerWith(PluginRegistry registry);
    }
}
