// Stand-in for Flutter's io.flutter.app.FlutterApplication (Flutter's embedding is not published on
// Maven Central): a plain Application.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
