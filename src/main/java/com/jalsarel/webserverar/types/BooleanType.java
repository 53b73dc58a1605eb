/*
 * Integer codes for boolean values, 0 for false and 1 for true.
 */
package com.jalsarel.webserverar.types;

public class BooleanType {


    public static int FALSE = 0;
    public static int TRUE = 1;
}
