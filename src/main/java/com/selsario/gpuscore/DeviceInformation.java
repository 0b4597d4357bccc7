package com.selsario.gpuscore;

public class DeviceInformation {
    static {
        // Loads the native library that implements both checks declared below.
        System.loadLibrary("GPUScore");
    }

    // returns true if device is supported
    public native boolean deviceSupported(final String deviceInfo);

    // returns true if device has enough memory
    public native boolean deviceHasEnoughMemory(final String deviceInfo);
}
