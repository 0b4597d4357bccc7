// Stand-in for the Flutter engine's BinaryMessenger (stubs/). There is no Dart VM: a caller plays
// the Dart side. send() delivers a call to the Java handler of a channel and returns its reply;
// setDartHandler() takes the calls that Java invokes on a channel.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> javaHandlers = new HashMap<>();
  private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

  void setJavaHandler(String channel, MethodChannel.MethodCallHandler handler) {
    javaHandlers.put(channel, handler);
  }

  void callDart(String channel, MethodCall call, MethodChannel.Result callback) {
    dispatch(dartHandlers.get(channel), call, callback);
  }

  public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
    dartHandlers.put(channel, handler);
  }

  /**
   * Sends a call from the Dart side and returns the value that Java answers with success; an error
   * or notImplemented reply, or none, throws.
   */
  public Object send(String channel, String method, Object arguments) {
    Reply reply = new Reply();
    dispatch(javaHandlers.get(channel), new MethodCall(method, arguments), reply);
    if (!reply.answered) {
      throw new IllegalStateException(method + " got no reply");
    }
    if (reply.failure != null) {
      throw new IllegalStateException(method + ": " + reply.failure);
    }
    return reply.value;
  }

  private static void dispatch(
      MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
    if (handler == null) {
      result.notImplemented();
    } else {
      handler.onMethodCall(call, result);
    }
  }

  private static final class Reply implements MethodChannel.Result {
    boolean answered;
    Object value;
    String failure;

    @Override
    public void success(Object result) {
      answered = true;
      value = result;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
      answered = true;
      failure = errorCode + " (" + errorMessage + ")";
    }

    @Override
    public void notImplemented() {
      answered = true;
      failure = "not implemented";
    }
  }
}
