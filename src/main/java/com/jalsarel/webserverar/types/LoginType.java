/*
 * Integer codes for login method: 0 manual, 1 by SMS.
 */
package com.jalsarel.webserverar.types;

public class LoginType {


    public static int MANUAL = 0;
    public static int  SMS = 1;
}
