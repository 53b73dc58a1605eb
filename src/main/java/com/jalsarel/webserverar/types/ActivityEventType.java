/*
 * Integer codes for the two activity event kinds, steal and occupy.
 */
package com.jalsarel.webserverar.types;

public class ActivityEventType {


    public static int STEAL = 0;
    public static int OCCUPY = 1;
}
