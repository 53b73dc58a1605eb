/*
 * Integer codes for mission record status, where 100 stands for all records.
 */
package com.jalsarel.webserverar.types;

public class MissionRecordStatusType {

    public static int ALL = 100;
    public static int NOT_DOWNLOADED = -1;
    public static int NOT_FINISHED = 0;
    public static int FINISHED = 1;
}
