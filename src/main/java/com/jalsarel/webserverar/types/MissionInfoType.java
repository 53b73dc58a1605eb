/*
 * Integer codes for the three mission info kinds, numbered 0 to 2.
 */
package com.jalsarel.webserverar.types;

public class MissionInfoType {


    public static int VUFORIA = 0;
    public static int EVVIVO_STORY = 1;
    public static int EVVIVO_MATCH = 2;
}
