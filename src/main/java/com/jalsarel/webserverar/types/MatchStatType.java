/*
 * Integer codes marking a match stat as free (0) or not free (1).
 */
package com.jalsarel.webserverar.types;

public class MatchStatType {


    public static int FREE = 0;

    public static int NOT_FREE = 1;
}
