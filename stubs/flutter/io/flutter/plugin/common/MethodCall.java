// Stand-in for the Flutter engine's MethodCall (stubs/): arguments are plain Java objects.
package io.flutter.plugin.common;

public final class MethodCall {
  public final String method;
  private final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  @SuppressWarnings("unchecked")
  public <T> T arguments() {
    return (T) arguments;
  }
}
