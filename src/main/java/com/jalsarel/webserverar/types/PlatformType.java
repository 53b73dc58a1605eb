/*
 * Integer codes for platform: -1 unknown, 0 Android, 1 iOS.
 */
package com.jalsarel.webserverar.types;

public class PlatformType {

    public static int UNKNOWN = -1;
    public static int ANDROID = 0;
    public static int IOS = 1;
}
