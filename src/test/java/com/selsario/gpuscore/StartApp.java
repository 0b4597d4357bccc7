/*
 * Seeds the host's total memory and fixed GPU strings, then replays the channel calls against one
 * MainActivity. If runBenchmark started GPUScoreActivity, it opens that screen with the started
 * intent, hides its dialog and returns RESULT_OK, which makes MainActivity call back to Dart.
 */
package com.selsario.gpuscore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.opengl.GLES20;

import com.selsario.gpuscore.stubs.ShadowGpu;
import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.util.HashMap;

import io.flutter.plugin.common.BinaryMessenger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start (see README), not a test: launches MainActivity under Robolectric with the
 * stand-ins in stubs/, sends the Flutter UI's calls (-Dcalls, space-separated) through the channel
 * and prints each reply. The device information for the device checks is the replies so far.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  /**
   * This must match the channel that MainActivity registers, or every send throws.
   */
  private static final String CHANNEL = "launcher.selsario.com/nativeCall";
  /**
   * In the default order the information calls run first, so the device checks receive their
   * replies, and initializeParams builds the intent before runBenchmark.
   */
  private static final String UI_CALLS = "getSystemName getModelName getSoCName getRAMAmount"
      + " deviceSupported deviceHasEnoughMemory initializeParams runBenchmark";

  @Test
  public void run() {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    // Reads the host's physical memory through the com.sun.management bean, so the reported RAM
    // matches the machine.
    memoryInfo.totalMem = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
        .getTotalMemorySize();
    ShadowGpu.setString(GLES20.GL_VENDOR, "Stand-in");
    ShadowGpu.setString(GLES20.GL_RENDERER, "GPU");

    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The memory info is set after setup and before any getRAMAmount call, which is when the
    // handler reads it.
    shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memoryInfo);
    BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    dart.setDartHandler(CHANNEL, (call, result) -> {
      System.out.println("Dart side got " + call.method + "(" + call.arguments() + ")");
      result.success(null);
    });

    StringBuilder deviceInfo = new StringBuilder();
    // A -Dcalls property replaces the default list; trim and a whitespace split keep extra spaces
    // from producing empty method names.
    for (String method : System.getProperty("calls", UI_CALLS).trim().split("\\s+")) {
      // After getSystemName answers "Android 14", the next call receives "Android 14, " as its
      // argument.
      Object arguments = method.equals("initializeParams")
          ? new HashMap<String, String>() : deviceInfo.toString();
      // send throws on any reply other than success, which ends the run at that method.
      Object reply = dart.send(CHANNEL, method, arguments);
      System.out.println(method + " -> " + reply);
      deviceInfo.append(reply).append(", ");
    }

    // This is null when runBenchmark was not among the calls, and then the benchmark screen is
    // skipped.
    ShadowActivity.IntentForResult benchmark = shadowOf(activity).getNextStartedActivityForResult();
    if (benchmark != null) {
      GPUScoreActivity screen =
          Robolectric.buildActivity(GPUScoreActivity.class, benchmark.intent).setup().get();
      System.out.println("GPUScoreActivity opened with " + screen.getIntent().getExtras());
      screen.hideLoadingDialog();
      // RESULT_OK makes MainActivity send benchmarkEnded, which the Dart handler above prints; per
      // MainActivityTest, the argument is 0.
      shadowOf(activity).receiveResult(benchmark.intent, Activity.RESULT_OK, null);
    }
  }
}
