// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger. Without an engine it holds the
// channels' handlers by name; send() calls one as the Dart side would (a list argument is passed
// as a java.util.List, as Flutter's codec delivers it) and returns a Reply that records the answer,
// which may come later (e.g. from onActivityResult).
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented(); // Dart gets a MissingPluginException
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) { // as Flutter's channel does: the handler's exception becomes an error reply
            reply.error("error", String.valueOf(e), null);
        }
        return reply;
    }

    public static final class Reply implements MethodChannel.Result {
        public String kind; // null until answered, then "success", "error" or "notImplemented"
        public Object value;

        @Override
        public void success(Object result) {
            answer("success", result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer("error", errorCode + ": " + errorMessage);
        }

        @Override
        public void notImplemented() {
            answer("notImplemented", null);
        }

        private void answer(String kind, Object value) {
            if (this.kind != null) throw new IllegalStateException("Reply already submitted");
            this.kind = kind;
            this.value = value;
        }

        @Override
        public String toString() {
            return kind == null ? "(no reply yet)" : value == null ? kind : kind + " " + value;
        }
    }
}
