/*
 * Builds the break-in list from the .jpeg files in a folder. Each file's metadata is a
 * comma-separated preference string stored under the file name. Only entries with exactly four
 * fields are kept, read as details, app name, time and type. The entries are sorted newest first,
 * and addDateHeaders puts a header item before each run of photos from the same calendar day.
 */
package com.jalleria.photo.vault.fotox.pro.applock;

import app.resources.StringIds;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.jalleria.photo.vault.fotox.pro.photox.AppPreferences;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

abstract class BreakInLoader {

    /**
     * Returns null when rootPath cannot be listed; otherwise it returns a possibly empty list of
     * header and photo items.
     */
    static ArrayList listBreakIns(String rootPath) {
        ArrayList breakins = new ArrayList();
        ArrayList finalList = new ArrayList();

        FilenameFilter photoFilter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // Matches only the lowercase .jpeg suffix, so .jpg or .JPEG files are ignored.
                if(name.endsWith(".jpeg")) {
                    return true;
                } else {
                    return false;
                }
            }
        };

        File f = new File(rootPath);
        File[] fileList = f.listFiles(photoFilter);
        if (fileList == null) {
            return null;
        }

        int i = 0;

        for (i=0; i<fileList.length; i++) {
            BreakInItem item = new BreakInItem();
            item.fileName = fileList[i].getName();
            item.imagePath = fileList[i].getAbsolutePath();

            // The value is split on commas. With exactly four parts (details, app name,
            // epoch-millisecond time, type) the file becomes an item. Any other count, such as a
            // field that contains a comma, skips the file. The type must parse as an int, or
            // parseInt throws.
            String prefs = AppPreferences.getInstance().getStringPref(item.fileName);
            String pref[] = prefs.split(",");

            if(pref.length == 4) {
                item.details = pref[0];
                item.appName = pref[1];
                item.time = pref[2];
                item.type = Integer.parseInt(pref[3]);
                breakins.add(item);
            }
        }

        // Descending by time, so the newest break-in comes first; a time that is not a number
        // makes Long.parseLong throw.
        Collections.sort(breakins, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByTime((BreakInItem) o1, (BreakInItem) o2);
            }

            public int compareByTime(BreakInItem item1, BreakInItem item2) {
                long val1 = Long.parseLong(item1.time);
                long val2 = Long.parseLong(item2.time);

                if (val1 > val2) {
                    return -1;
                } else if (val1 < val2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        // finalList is still empty here; addDateHeaders fills it and returns it.
        finalList = addDateHeaders(finalList, breakins);

        return finalList;
    }

    /**
     * Compares the calendar year and day of year in the device's default time zone.
     */
    private static boolean isSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        Date date1 = new Date(time1);
        Date date2 = new Date(time2);
        cal1.setTime(date1);
        cal2.setTime(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Compares against the current clock, so the answer changes once midnight passes.
     */
    private static boolean isYesterday(long time) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        Date date1 = new Date(System.currentTimeMillis());
        Date date2 = new Date(time);
        cal1.setTime(date1);
        cal2.setTime(date2);
        // move the item's day forward so the check also holds across a year boundary
        cal2.add(Calendar.DAY_OF_YEAR, 1);

        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Starts a new header whenever an item's day differs from the day of the last header;
     * headerTime 0 means no header yet. For example, items from today, today and three days ago
     * give header, item, item, header, item. On an exception, the list built so far is returned,
     * which may be cut short.
     */
    private static ArrayList addDateHeaders(ArrayList finalList, ArrayList inputList) {

        try {
            int dataSize = inputList.size();
            Context context = VaultApp.getContext();
            long headerTime = 0;

            for (int i = 0; i < dataSize; i++) {
                BreakInItem item = (BreakInItem) inputList.get(i);
                long itemTime = Long.parseLong(item.time);

                if (headerTime == 0 || !isSameDay(headerTime, itemTime)) {
                    BreakInItem headerItem = new BreakInItem();
                    headerItem.isHeader = true;
                    String headerText = "";
                    // Today or Yesterday and a comma prefix the weekday-and-date text, which
                    // leaves out the year.
                    if (DateUtils.isToday(itemTime)) {
                        headerText = context.getResources().getString(StringIds.today) + ", ";
                    } else if (isYesterday(itemTime)) {
                        headerText = context.getResources().getString(StringIds.yesterday) + ", ";
                    }

                    headerText += DateUtils.formatDateTime(context, itemTime,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_WEEKDAY);

                    headerItem.headerText = headerText;

                    finalList.add(headerItem);
                    headerTime = itemTime;
                }
                finalList.add(item);
            }
        } catch (Exception e) {
            Log.e("Vault", "checkforheader", e);
        }
        return finalList;
    }
}
