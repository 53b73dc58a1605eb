/*
 * Holds the string label used for the image upload kind.
 */
package com.jalsarel.webserverar.types;

public class UploadType {


    public static String Image= "IMAGE";
}
