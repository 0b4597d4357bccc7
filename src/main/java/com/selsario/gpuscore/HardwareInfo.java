/*
 * Collects device facts from Build, /proc and /sys files, the display, the memory service and a
 * short-lived EGL context, and returns each group as a JSON string. The CPU, GPU and RAM results
 * list their entries under a "modules" key. getCPUNames, getGPUNames and getRAMModules parse those
 * strings again and turn each module into one display line, so the producers and consumers depend
 * on the same key names. Most failures are printed and swallowed, and the methods return whatever
 * JSON or list was built so far.
 */
package com.selsario.gpuscore;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLES20;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HardwareInfo {
    /**
     * Uppercases only the first character and leaves the rest as it is; null or empty input gives
     * an empty string, so callers never receive null.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Builds one module per distinct "CPU variant" value in /proc/cpuinfo, treating each distinct
     * value as a core cluster; a file without such lines gives one module. If the file can't be
     * read the modules array is empty, but logicalCores is still set.
     */
    public static String getCPUInformation () {
        JSONObject cpuObject = new JSONObject();
        Set<String> cpuVariantValues = new HashSet<>();
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String cpuNfoLine = "";

            while ( (cpuNfoLine = bufferedReader.readLine()) != null )
            {
                // Only the text between the first and second colon becomes the value. After
                // trimming, the space in "CPU variant" becomes an underscore so the key matches
                // "CPU_variant".
                String[] entry = cpuNfoLine.split(":");
                if (entry.length > 1)
                {
                    String key = entry[0].trim().replace(" ", "_");
                    if (key.equals("CPU_variant"))
                        cpuVariantValues.add(entry[1].trim());
                }
            }
            // No "CPU variant" lines (an x86 device, for example): all cores form one module.
            if (cpuVariantValues.isEmpty())
                cpuVariantValues.add("");
            bufferedReader.close();
        } catch (IOException ex) {
            ex.printStackTrace() ;
        }

        JSONArray cpuInfoArr = new JSONArray();
        try {
            // The core count comes from the runtime, not from /proc/cpuinfo.
            final int logicalCores = Runtime.getRuntime().availableProcessors();
            cpuObject.put("logicalCores", logicalCores);
            int modCores = 0;
            int modCoreCount = logicalCores;
            // Cores are split evenly across the distinct variants by integer division. With 8
            // cores and 2 variants, each module gets 4 cores and cpu0 and cpu4 are read; with 3
            // variants, each gets 2 and cpu0, cpu2 and cpu4 are read. With a single variant
            // modCores stays 0, so one module reads cpu0 and reports every core.
            if (cpuVariantValues.size() > 1) {
                modCores = logicalCores / cpuVariantValues.size();
                modCoreCount = logicalCores / cpuVariantValues.size();
            }

            // Only the number of variants is used, not their values; because a HashSet has no
            // order, module i is not tied to any particular variant string, and an empty set
            // yields no modules.
            for (int i = 0; i < cpuVariantValues.size(); i++) {
                JSONObject cpuInfo = new JSONObject();
                cpuInfo.put("vendor", Build.MANUFACTURER);
                cpuInfo.put("name", Build.HARDWARE);

                try {
                    final String line;
                    // The first core of module i is taken to be core number i * modCores.
                    String fileName = "/sys/devices/system/cpu/cpu" + (i * modCores) + "/cpufreq/cpuinfo_max_freq";
                    FileReader fileReader = new FileReader(fileName);
                    BufferedReader bufferedReader = new BufferedReader(fileReader);
                    line = bufferedReader.readLine();
                    bufferedReader.close();
                    // The sysfs value is treated as kHz: 2841600 gives "2.8416 GHz", 787200 gives
                    // "787.2 MHz", and a value of 1000 or less sets no speedMax. Any failure here,
                    // such as a missing file, a null line or a bad number, only skips speedMax for
                    // this module.
                    double frequency = Double.parseDouble(line);
                    double frequencyGHz = frequency / 1000000.0;
                    double frequencyMHz = frequency / 1000.0;

                    if (frequencyGHz > 1.0) {
                        cpuInfo.put("speedMax", frequencyGHz + " GHz");
                    } else if (frequencyMHz > 1.0) {
                        cpuInfo.put("speedMax", frequencyMHz + " MHz");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                cpuInfo.put("architecture", System.getProperty("os.arch"));
                cpuInfo.put("cores", modCoreCount);
                cpuInfoArr.put(cpuInfo);
            }
            cpuObject.put("modules", cpuInfoArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cpuObject.toString();
    }

    public static ArrayList<String> getCPUNames() {
        ArrayList<String> cpuNames = new ArrayList<>();
        try {
            JSONObject cpuObject = new JSONObject(getCPUInformation());
            JSONArray cpuArray = cpuObject.getJSONArray("modules");
            for (int i = 0; i < cpuArray.length(); i++) {
                JSONObject cpu = (JSONObject) cpuArray.get(i);
                // optString returns an empty string when speedMax is absent, which leaves a
                // trailing space after the name.
                String cpuStr = cpu.optString("name") + " " + cpu.optString("speedMax");
                cpuNames.add(cpuStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cpuNames;
    }

    public static String getGPUInformation () {
        // GLES20.glGetString needs a context that is current on this thread, so both strings are
        // read between initialize and release.
        OffscreenEglContext context = new OffscreenEglContext();
        try {
            context.initialize();
        } catch (OffscreenEglContext.EglException e) {
            e.printStackTrace();
        }

        String vendor = GLES20.glGetString(GLES20.GL_VENDOR);
        String model = GLES20.glGetString(GLES20.GL_RENDERER);

        context.release();

        JSONObject gpuObject = new JSONObject();
        JSONObject gpuInfo = new JSONObject();
        try {
            gpuInfo.put("vendor", vendor);
            gpuInfo.put("model", model);
            // name joins the vendor and renderer strings with a space, and getGPUNames returns
            // exactly this value.
            gpuInfo.put("name", vendor + " " + model );
            JSONArray gpuInfoArr = new JSONArray();
            gpuInfoArr.put(gpuInfo);
            gpuObject.put("modules", gpuInfoArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gpuObject.toString();
    }

    public static ArrayList<String> getGPUNames() {
        ArrayList<String> gpuNames = new ArrayList<>();
        try {
            JSONObject gpuObject = new JSONObject(getGPUInformation());
            JSONArray gpuArray = gpuObject.getJSONArray("modules");
            for (int i = 0; i < gpuArray.length(); i++) {
                JSONObject gpu = (JSONObject) gpuArray.get(i);
                String gpuStr = gpu.optString("name");
                gpuNames.add(gpuStr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return gpuNames;
    }

    /**
     * Returns brand, a display model built the same way as in getModel, the raw manufacturer, an
     * "Android <release>" label and the screen size. getRealMetrics includes the areas covered by
     * system bars, so this is the full physical resolution.
     */
    public static String getGeneralDeviceInformation(Activity activity) {
        JSONObject deviceObject = new JSONObject();
        try {
            deviceObject.put("brand", Build.BRAND);

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String lowerModel = model.toLowerCase();
            String lowerManufacturer = manufacturer.toLowerCase();

            // Prefix the manufacturer unless the model already starts with it
            if (lowerModel.startsWith(lowerManufacturer)) {
                model = capitalize(model);
            }else{
                model = capitalize(manufacturer) + " " + model;
            }
            deviceObject.put("model", model);
            deviceObject.put("manufacturer", manufacturer);

            String version = Build.VERSION.RELEASE;
            deviceObject.put("os", "Android " + version);

            // Check the resolution
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

            int resolutionWidth = metrics.widthPixels;
            int resolutionHeight = metrics.heightPixels;

            JSONObject resObject = new JSONObject();
            resObject.put("width", resolutionWidth);
            resObject.put("height", resolutionHeight);

            deviceObject.put("resolution", resObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceObject.toString();
    }

    public static String getOSName(Context context) {
        String result = "Android " + Build.VERSION.RELEASE;

        // Check Chromebook
        final String chromebook_feature = "org.chromium.arc.device_management";
        PackageManager pm = context.getPackageManager();
        // When the package manager reports this system feature, the label becomes "ChromeOS -
        // Android <release>".
        if (pm.hasSystemFeature(chromebook_feature)) {
            result = "ChromeOS - " + result;
        }

        return result;
    }

    /**
     * Example: manufacturer "acme" with model "X1" gives "Acme X1". Model "acme x1" already starts
     * with the manufacturer when compared case-insensitively, so it gives "Acme x1". An empty
     * manufacturer always matches and returns just the capitalized model.
     */
    public static String getModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String lowerModel = model.toLowerCase();
        String lowerManufacturer = manufacturer.toLowerCase();

        // Prefix the manufacturer unless the model already starts with it
        if (lowerModel.startsWith(lowerManufacturer)) {
            model = capitalize(model);
        }else{
            model = capitalize(manufacturer) + " " + model;
        }

        return model;
    }

    public static String getRAMInformation(Context context) {
        ActivityManager actManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);

        // Each unit is derived from totalMem in bytes using powers of 1024, and the largest unit
        // whose value is above 1 is chosen. For example, 3758096384 bytes is 3.5 GiB and yields
        // "3.5 GB".
        long memKiToInt = memInfo.totalMem / 1024;

        double memMiToInt = memInfo.totalMem / (1024.0 * 1024.0);
        double memGiToInt = memInfo.totalMem / (1024.0 * 1024.0 * 1024.0);
        double memTiToInt = memInfo.totalMem / (1024.0 * 1024.0 * 1024.0 * 1024.0);

        // "#.##" keeps at most two decimals and drops trailing zeros, so 4 GiB gives "4 GB". The
        // separators come from the default locale, which is why commas are replaced below.
        NumberFormat formatter = new DecimalFormat("#.##");
        String totalStr = "";

        if (memTiToInt > 1.0) {
            totalStr += formatter.format(memTiToInt);
            totalStr = totalStr.concat(" TB"); //TB
        } else if (memGiToInt > 1.0) {
            totalStr += formatter.format(memGiToInt);
            totalStr = totalStr.concat(" GB");
        } else if (memMiToInt > 1.0) {
            totalStr += formatter.format(memMiToInt);
            totalStr = totalStr.concat(" MB");
        } else {
            totalStr += formatter.format(memKiToInt);
            totalStr = totalStr.concat(" KB");
        }

        // Some locales use a comma as decimal separator
        totalStr = totalStr.replace(",", ".");

        JSONObject ramObject = new JSONObject();
        JSONObject ramInfo = new JSONObject();
        try {
            ramInfo.put("amount", totalStr);
            JSONArray ramInfoArr = new JSONArray();
            ramInfoArr.put(ramInfo);
            ramObject.put("modules", ramInfoArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ramObject.toString();
    }

    public static ArrayList<String> getRAMModules(Context context) {
        ArrayList<String> ramModules = new ArrayList<>();
        try {
            // getRAMInformation writes a single entry, so this list normally holds one formatted
            // total.
            JSONObject ramObject = new JSONObject(HardwareInfo.getRAMInformation(context));
            JSONArray ramArray = ramObject.getJSONArray("modules");
            for (int i = 0; i < ramArray.length(); i++) {
                JSONObject ram = (JSONObject) ramArray.get(i);
                String amount = ram.optString("amount");
                ramModules.add(amount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ramModules;
    }
}
