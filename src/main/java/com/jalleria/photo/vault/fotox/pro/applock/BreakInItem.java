/*
 * One list row: either a date header, or a break-in photo with its details.
 */
package com.jalleria.photo.vault.fotox.pro.applock;

public class BreakInItem {
    boolean isHeader;
    int type;
    String imagePath;
    String fileName;
    String time;
    String details;
    String headerText;
    String appName;
}
