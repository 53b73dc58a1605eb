/*
 * Integer codes for user roles: 100 administrator, 200 normal user.
 */
package com.jalsarel.webserverar.types;

public class UserRoleType {

    public static  int Administrator =100;
    public static  int NormalUser =200;
}
