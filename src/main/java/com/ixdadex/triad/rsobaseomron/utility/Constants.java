package com.ixdadex.triad.rsobaseomron.utility;

public class Constants {

    // Device description sent as "device" with requests; filled once by SplashActivity.
    public static StringBuilder limitedDeviceInfo = new StringBuilder();
}
