/*
 * Hosts the Flutter UI and answers its calls on the "launcher.selsario.com/nativeCall" channel.
 * Hardware queries go to HardwareInfo, support checks go to the native DeviceInformation methods,
 * and the benchmark is launched as GPUScoreActivity. initializeParams must come before
 * runBenchmark because it creates the launch intent. When the benchmark activity finishes, its
 * result code is sent back to Dart through benchmarkEnded. Many method names receive fixed
 * replies.
 */
package com.selsario.gpuscore;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import android.content.Intent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends FlutterActivity {

  private void handleMethodCall(MethodCall call, MethodChannel.Result result){
    if(call.method.equals("initializeParams")){
      // The arguments must be a map of strings. Each entry becomes an intent extra, added after
      // the two path extras, so a StoragePath or ReportPath key in the map replaces them; the
      // ${...} placeholders are passed on as literal text.
      HashMap<String, String> params = call.arguments();
      benchmarkIntent = new Intent(this, GPUScoreActivity.class);
      benchmarkIntent.putExtra("StoragePath", "${EXTERNAL_PATH}");
      benchmarkIntent.putExtra("ReportPath", "${EXTERNAL_PATH}/Results/result-${TIMESTAMP}-${LOOP_COUNT}.json");

      for (Map.Entry<String, String> entry : params.entrySet()) { benchmarkIntent.putExtra(entry.getKey(), entry.getValue()); }

      result.success("0");
    } else if (call.method.equals("runBenchmark")) {
      // The Dart call is answered at once with "success"; the benchmark's outcome arrives later
      // through benchmarkEnded.
      this.pendingResult = result;
      startBenchmark();
      result.success("success");
    } else if (call.method.equals("isVrsSupported")) {
      result.success(false);
    }
    else if(call.method.equals("deviceSupported")){
      // The call's argument is passed straight to the native check, and its boolean is returned.
      result.success(deviceInfo.deviceSupported(call.arguments()));
    }
    else if(call.method.equals("deviceHasEnoughMemory")){
      result.success(deviceInfo.deviceHasEnoughMemory(call.arguments()));
    }
    else if (call.method.equals("shutdownBenchmark")) {
      result.success("success");
    }
    else if (call.method.equals("deleteResults")) {
      result.success("success");
    }
    else if (call.method.equals("getNativeResolution")) {
      result.success("success");
    }
    else if (call.method.equals("openBenchmarkWindow")) {
      result.success("success");
    }
    else if (call.method.equals("closeBenchmarkWindow")) {
      result.success("success");
    }
    else if(call.method.equals("getSystemName")){
      result.success(HardwareInfo.getOSName(getApplicationContext()));
    }
    else if(call.method.equals("getSystemVersion")){
      result.success("System Version");
    }
    else if(call.method.equals("getModelName")){
      result.success(HardwareInfo.getModel());
    }
    else if(call.method.equals("getSoCName")){
      // Answers with the first GPU name, which is the vendor and renderer string from the EGL
      // query.
      result.success(HardwareInfo.getGPUNames().get(0));
    }
    else if(call.method.equals("getRAMAmount")){
      // The first entry is the formatted memory total, such as "3.5 GB".
      result.success(HardwareInfo.getRAMModules(getApplicationContext()).get(0));
    }
    else if(call.method.equals("getEnvironmentParams")){
      result.success("");
    }else{
      result.success("success");
    }
  }

  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    super.configureFlutterEngine(flutterEngine);

    // The channel and deviceInfo are created before the handler is installed, so handleMethodCall
    // can use both from the first call.
    this.flutterChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "launcher.selsario.com/nativeCall");

    deviceInfo = new DeviceInformation();
    flutterChannel.setMethodCallHandler((call, result) -> {
      handleMethodCall(call,result);
    });
  }

  void startBenchmark() {
    // onActivityResult forwards the finished activity's result without checking this request code.
    startActivityForResult(benchmarkIntent, 200);
  }

  MethodChannel.Result pendingResult = null;
  Intent benchmarkIntent;
  DeviceInformation deviceInfo;
  MethodChannel flutterChannel;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Android's RESULT_OK is -1 and RESULT_CANCELED is 0, so the two are swapped for Dart: 0 is
    // success and -1 a cancelled run; any other code is forwarded unchanged.
    if(resultCode == RESULT_OK){
      resultCode = 0;
    } else if(resultCode == RESULT_CANCELED){
      resultCode = -1;
    }

    // Reports the mapped code to Dart; the callback only logs whether the call succeeded.
    flutterChannel.invokeMethod("benchmarkEnded", resultCode, new MethodChannel.Result() {
      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
        System.out.println("Calling 'benchmarkEnded' failed with: " + errorCode + " (" + errorMessage + ")");
      }
      @Override
      public void success(Object result) {
        System.out.println("Calling 'benchmarkEnded' succeeded");
      }
      @Override
      public void notImplemented() {
        System.out.println("notImplemented");
      }
    });
  }
}
