/*
 * Integer codes for the three task kinds, numbered from 0.
 */
package com.jalsarel.webserverar.types;

public class TaskType {

    public static int SIMPLE_CUBE = 0;
    public static int PASSWORD_INPUTER = 1;
    public static int TIME_TASK = 2;
}
