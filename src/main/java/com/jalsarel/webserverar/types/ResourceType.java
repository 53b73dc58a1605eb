/*
 * Integer codes for resource media kind, starting at 1 for images.
 */
package com.jalsarel.webserverar.types;

public class ResourceType {

    public static int IMAGE = 1;
    public static int AUDIO = 2;
    public static int VIDIO = 3;
}
