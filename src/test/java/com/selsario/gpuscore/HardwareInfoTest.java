/*
 * Checks the JSON that HardwareInfo builds. The CPU report is compared with the JVM's processor
 * count and the host's own /proc/cpuinfo, so that test needs a host where that file exists. The
 * device report is compared with Build values set through ShadowBuild and a screen size fixed by a
 * resource qualifier.
 */
package com.selsario.gpuscore;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** The reports that the native benchmark asks HardwareInfo for. */
@RunWith(RobolectricTestRunner.class)
public class HardwareInfoTest {

  @Test
  public void cpuReportsHaveTheLogicalCoresAndOneModulePerCpuVariantOrOneWithout()
      throws IOException, JSONException {
    // A set counts each distinct variant once; for example, eight cores with two different variant
    // values give 2.
    Set<String> variants = new HashSet<>();
    for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
      if (line.startsWith("CPU variant")) {
        variants.add(line.split(":")[1].trim());
      }
    }

    JSONObject cpu = new JSONObject(HardwareInfo.getCPUInformation());
    // logicalCores must equal the processor count that the JVM sees.
    assertEquals(Runtime.getRuntime().availableProcessors(), cpu.getInt("logicalCores"));
    // A readable cpuinfo without "CPU variant" lines (x86) still gives one module.
    int modules = Math.max(1, variants.size());
    assertEquals(modules, cpu.getJSONArray("modules").length());
    // getCPUNames gives one name for each entry in modules.
    assertEquals(modules, HardwareInfo.getCPUNames().size());
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-mdpi")
  public void generalDeviceInformationHasBuildOsAndResolution() throws JSONException {
    ShadowBuild.setBrand("google");
    ShadowBuild.setManufacturer("Google");
    ShadowBuild.setModel("Pixel 8");
    ShadowBuild.setVersionRelease("14");
    // The qualifier sets mdpi, where one dp is one pixel, so the reported resolution is 360 by
    // 640.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    JSONObject device = new JSONObject(HardwareInfo.getGeneralDeviceInformation(activity));
    assertEquals("google", device.getString("brand"));
    // model is the manufacturer and the model joined by a space.
    assertEquals("Google Pixel 8", device.getString("model"));
    assertEquals("Google", device.getString("manufacturer"));
    // os is "Android " followed by the release.
    assertEquals("Android 14", device.getString("os"));
    assertEquals(360, device.getJSONObject("resolution").getInt("width"));
    assertEquals(640, device.getJSONObject("resolution").getInt("height"));
  }
}
