/*
 * Integer codes choosing which kill board entries a request asks for.
 */
package com.jalsarel.webserverar.types;

public class KillBoardRequestType {


    public static int MY_SELF = 0;
    public static int ALL = 1;
    public static int ALIVE = 2;
}
