/*
 * Shared constants for the lesson package: alpha levels, file-name prefixes and names, image
 * extensions and drawable resource names.
 */
package org.torvinia.wllrq;

class GLOBAL {

    /**
     * On the 0 to 255 alpha scale, alfaOff is fully opaque and alfaOn (100) is partly transparent,
     * so the "on" state draws dimmer.
     */
    public final static int alfaOff = 255;
    public final static int alfaOn = 100;

    public static final String nameNoMedia = ".nomedia";
    public static final String namePxApp = "app";
    public static final String namePxLesson = "lesson";
    public static final String namePxStep = "step_";

    public static final String xmlListFile = "listdata.xml";
    public static final String imgExt = ".png";
    public static final String imgExt2 = ".jpg";
    public static final String imgIconFile = "icon.png";
    public static final String imgBackgorundFile = "bg.png";
    public static final String imgIconMoreAppsFile = "icon_moreapps.png";
    public static final String resIconLock = "ico_rate";
    public static final String resIconBuye = "ico_buy";
    public static final String resIconPoll = "ico_poll";
}
