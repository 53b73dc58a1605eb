/*
 * Integer codes for gender: 0 unknown, 1 male, 2 female.
 */
package com.jalsarel.webserverar.types;

public class GenderType {

    public static int UNKNOWN = 0;
    public static int MALE = 1;
    public static int FEMALE = 2;

}
