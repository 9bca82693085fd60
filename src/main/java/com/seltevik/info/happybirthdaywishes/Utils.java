/*
 * Process-wide mutable statics with no synchronization; their values must be set before the
 * activity starts, since it reads them at launch rather than from its intent.
 */
package com.seltevik.info.happybirthdaywishes;

import java.util.ArrayList;

/**
 * What the earlier screen hands to ViewSpecificHeroineActivity: the image URLs and the index of
 * the chosen one. file_name is the folder under external storage that save and share write to.
 */
public class Utils {

    public static ArrayList<String> list_specific_hr_image = new ArrayList<>();
    public static int pos_specific_heroine = 0;
    public static String file_name = "SavedImages";
}
