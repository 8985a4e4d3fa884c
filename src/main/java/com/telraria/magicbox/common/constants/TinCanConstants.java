/*
 * Mutable static strings shared process-wide; each starts empty until code assigns it.
 */
package com.telraria.magicbox.common.constants;

public class TinCanConstants
{
    public static String tincan_courseType = "";
    public static String tincan_courseId = "";
    public static String tincan_artefactId = "";
    public static String tincan_artefactType = "";
}
