package com.jalsarel.webserverar.types;

/**
 * Group ids of a team match, in MatchGroup's order.
 */
public class MatchGroupType {


    public static String RED = "RED";
    public static String GREEN = "GREEN";
    public static String YELLOW = "YELLOW";
    public static String PURPLE = "PURPLE";
}
