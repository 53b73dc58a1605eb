/*
 * String constants: bracketed placeholder tokens for phone, password, coordinates and command, and
 * plain keys naming fields of a command's response.
 */
package com.jalsarel.webserverar.command;

public class ParameterConst {
    /**
     * The brackets are part of each value, so a match against these tokens must include them.
     */
    public static String USER_PHONE = "[USER_PHONE]";
    public static String USER_PASSWORD = "[USER_PASSWORD]";

    /**
     * location placeholders
     */
    public static String LATITUDE = "[LATITUDE]";
    public static String LONGITUDE = "[LONGITUDE]";
    public static String COMMAND = "[COMMAND]";
    /**
     * keys in a command's response
     */
    public static String RETURN_RESULT = "result";
    public static String RETURN_EXCEPTION = "exception";



}
