/*
 * Drives MainActivity's channel handler through the messenger the way the Dart side would: each
 * test sends a method name and its arguments, then checks the reply. Where Java calls back, a Dart
 * handler records those calls. The setup method builds a fresh, resumed activity for each test, so
 * the handler is registered during onCreate. send throws on an error, notImplemented or missing
 * reply, so every check also proves that the handler answered with success.
 */
package com.selsario.gpuscore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.opengl.GLES20;

import com.selsario.gpuscore.stubs.ShadowGpu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

/** MainActivity's method channel calls, each made as the Flutter UI makes it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * This must match the name that MainActivity registers; otherwise send gets notImplemented and
   * throws.
   */
  private static final String CHANNEL = "launcher.selsario.com/nativeCall";

  private MainActivity activity;
  private BinaryMessenger dart;

  @Before
  public void start() {
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
  }

  private Object call(String method, Object arguments) {
    return dart.send(CHANNEL, method, arguments);
  }

  @Test
  public void initializeParamsPutsTheDefaultsAndEveryEntryInTheBenchmarkIntent() {
    HashMap<String, String> params = new HashMap<>();
    params.put("StoragePath", "/sdcard/gpuscore");
    params.put("LoopCount", "3");

    // The handler answers initializeParams with the string "0".
    assertEquals("0", call("initializeParams", params));

    Intent intent = activity.benchmarkIntent;
    assertEquals(GPUScoreActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("/sdcard/gpuscore", intent.getStringExtra("StoragePath"));
    // The default ReportPath is placed in the intent with its placeholders still unexpanded.
    assertEquals("${EXTERNAL_PATH}/Results/result-${TIMESTAMP}-${LOOP_COUNT}.json",
        intent.getStringExtra("ReportPath"));
    assertEquals("3", intent.getStringExtra("LoopCount"));
  }

  @Test
  public void runBenchmarkStartsTheBenchmarkAndTellsDartItsResultCode() {
    List<Object> ended = new ArrayList<>();
    // Without this handler, Java's benchmarkEnded call would get notImplemented; here it records
    // the method and argument, then succeeds.
    dart.setDartHandler(CHANNEL, (call, result) -> {
      ended.add(call.method + " " + call.arguments());
      result.success(null);
    });
    // An empty map still builds benchmarkIntent, which each started intent is compared with below.
    call("initializeParams", new HashMap<String, String>());

    // RESULT_OK is -1 and RESULT_CANCELED is 0, yet the expected list shows OK reported as 0 and
    // CANCELED as -1. The code 5 passes through unchanged.
    for (int resultCode : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED, 5}) {
      assertEquals("success", call("runBenchmark", null));
      ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(activity.benchmarkIntent, started.intent);
      // The messenger dispatches directly, so the benchmarkEnded call is recorded before this line
      // returns.
      shadowOf(activity).receiveResult(started.intent, resultCode, null);
    }

    assertEquals(Arrays.asList("benchmarkEnded 0", "benchmarkEnded -1", "benchmarkEnded 5"), ended);
  }

  @Test
  public void deviceChecksAnswerWhatLibGPUScoreSays() {
    // The argument is the device-information text; "Android 15" is accepted and an empty string is
    // not.
    assertEquals(true, call("deviceSupported", "Android 15"));
    assertEquals(false, call("deviceSupported", ""));
    // 3.5 GB counts as enough memory and 1.5 GB does not.
    assertEquals(true, call("deviceHasEnoughMemory", "3.5 GB"));
    assertEquals(false, call("deviceHasEnoughMemory", "1.5 GB"));
  }

  @Test
  public void getSystemNameNamesTheReleaseAndChromeOS() {
    ShadowBuild.setVersionRelease("14");
    assertEquals("Android 14", call("getSystemName", null));

    // With this system feature present, the name gains a "ChromeOS - " prefix.
    shadowOf(activity.getPackageManager())
        .setSystemFeature("org.chromium.arc.device_management", true);
    assertEquals("ChromeOS - Android 14", call("getSystemName", null));
  }

  @Test
  public void getModelNamePrefixesTheManufacturerUnlessTheModelStartsWithIt() {
    ShadowBuild.setManufacturer("samsung");
    ShadowBuild.setModel("SM-G991B");
    // "samsung" is capitalized and placed before the model, giving "Samsung SM-G991B".
    assertEquals("Samsung SM-G991B", call("getModelName", null));

    ShadowBuild.setManufacturer("Google");
    ShadowBuild.setModel("google Pixel 8");
    // The model already starts with the manufacturer, ignoring case, so no prefix is added, but
    // its first letter is capitalized: "google Pixel 8" becomes "Google Pixel 8".
    assertEquals("Google Pixel 8", call("getModelName", null));
  }

  @Test
  public void getSoCNameIsTheGPUVendorAndRenderer() {
    // ShadowGpu makes GLES20.glGetString return these strings, and the reply joins them with a
    // space.
    ShadowGpu.setString(GLES20.GL_VENDOR, "Qualcomm");
    ShadowGpu.setString(GLES20.GL_RENDERER, "Adreno (TM) 740");
    assertEquals("Qualcomm Adreno (TM) 740", call("getSoCName", null));
  }

  @Test
  public void getRAMAmountPicksTheLargestUnitWithUpToTwoDecimals() {
    // Units step by 1024. 6L << 30 is exactly 6 GiB, shown with no decimals. 3584L << 20 is 3.5
    // GiB and shows one decimal. 512L << 20 stays in MB because it is below 1 GiB.
    assertEquals("6 GB", ramAmount(6L << 30));
    assertEquals("3.5 GB", ramAmount(3584L << 20));
    assertEquals("512 MB", ramAmount(512L << 20));
    assertEquals("512 KB", ramAmount(512L << 10));
  }

  private Object ramAmount(long totalMem) {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    memoryInfo.totalMem = totalMem;
    // Each call sets new memory info on the shadow, so the handler reads the new totalMem.
    shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
    return call("getRAMAmount", null);
  }

  @Test
  public void theOtherMethodsGiveTheirFixedAnswers() {
    assertEquals(false, call("isVrsSupported", null));
    assertEquals("System Version", call("getSystemVersion", null));
    assertEquals("", call("getEnvironmentParams", null));
    // "anyOtherMethod" shows that unknown method names also answer success, not notImplemented.
    for (String method : new String[] {"shutdownBenchmark", "deleteResults", "getNativeResolution",
        "openBenchmarkWindow", "closeBenchmarkWindow", "anyOtherMethod"}) {
      assertEquals("success", call(method, null));
    }
  }
}
