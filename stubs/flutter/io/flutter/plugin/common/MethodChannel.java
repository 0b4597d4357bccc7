// Stand-in for the Flutter engine's MethodChannel (stubs/): calls pass through the BinaryMessenger
// stand-in as Java objects, with no codec.
package io.flutter.plugin.common;

public class MethodChannel {
  public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  private final BinaryMessenger messenger;
  private final String name;

  public MethodChannel(BinaryMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  /** Installs the Java handler of the calls that the Dart side sends on this channel. */
  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setJavaHandler(name, handler);
  }

  /** Calls the Dart side; callback gets notImplemented where no Dart handler is set. */
  public void invokeMethod(String method, Object arguments, Result callback) {
    messenger.callDart(name, new MethodCall(method, arguments), callback);
  }
}
