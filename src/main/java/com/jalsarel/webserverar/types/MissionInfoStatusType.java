/*
 * Integer codes for mission info progress: preparing, updating, then finished.
 */
package com.jalsarel.webserverar.types;

public class MissionInfoStatusType {


    public static int PREPARING = 0;
    public static int UPDATING = 1;
    public static int FINISHED = 2;

}
