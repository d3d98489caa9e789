/*
 * Maps the current theme to resources. A theme index, read from the activity's private preference
 * "tem" with default 0, selects entries from three-element arrays of textures, start images and
 * colours. Index 0 gives the dark style, white text and dark Holo dialogs, and any other index
 * gives the light ones. Overloads taking only a context read the index themselves, and an index of
 * -1 also means "read it from preferences".
 */
package ru.prilevex.composers_quiz_free;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;

class ThemeHelper {
    /**
     * Indexed by theme index, so valid indexes are 0 to 2; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] textures = {R.drawable.granit,R.drawable.mramor,R.drawable.derevo};
    private static final int[] startImages = {R.drawable.start1,R.drawable.start2,R.drawable.start3};
    private static final int[] outerColors = {R.color.kray1, R.color.centr2, R.color.centr3},
     innerColors = {R.color.centr1, R.color.kray2, R.color.kray3};


    static int getStartImage(int themeIndex){
        return startImages[themeIndex];
    }

    static ColorStateList getTintList(Context context) {
        return getTintList(context,-1);
    }

    static ColorStateList getTintList(Context context,int themeIndex) {
        if(themeIndex==-1)themeIndex = getThemeIndex(context);
        // The unchecked state takes the outer colour and the checked state the inner one; a
        // ColorStateList uses the first matching row, and the negated attribute means "not
        // checked".
        return new ColorStateList(new int[][]{{-android.R.attr.state_checked},{android.R.attr.state_checked}}
                , new int[]{ContextCompat.getColor(context, outerColors[themeIndex]), ContextCompat.getColor(context, innerColors[themeIndex])});
    }

    static int getTexture(int themeIndex){
        return textures[themeIndex];
    }

    static ContextThemeWrapper getDialogContext(Context context) {
        return getDialogContext(context,-1);
    }

    static ContextThemeWrapper getDialogContext(Context context,int themeIndex) {
        if(themeIndex==-1)themeIndex = getThemeIndex(context);
        return new ContextThemeWrapper(context, themeIndex == 0 ?
                android.R.style.Theme_Holo_Dialog_MinWidth : android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    static int getThemeStyle(int themeIndex){
        return themeIndex==0 ? R.style.DarkTheme : R.style.LiteTheme;
    }

    static int getStartImage(Context context) {
        return getStartImage(getThemeIndex(context));
    }

    static int getTextColor(Context context,int themeIndex) {
        if(themeIndex==-1)themeIndex = getThemeIndex(context);
        return ContextCompat.getColor(context, themeIndex == 0 ?
                android.R.color.white : android.R.color.black);
    }

    static int getTexture(Context context){
        return getTexture(getThemeIndex(context));
    }

    static int getInnerColor(Context context, int themeIndex){
        return ContextCompat.getColor(context, innerColors[themeIndex]);
    }

    static int getThemeStyle(Context context){
        return getThemeStyle(getThemeIndex(context));
    }

    static int[] getColors(Context context, int themeIndex){
        // Returns the outer colour, then the inner one; RangeSlider paints the active span with
        // element 1 and the inactive track with element 0.
        return new int[]{ContextCompat.getColor(context, outerColors[themeIndex]),
                ContextCompat.getColor(context, innerColors[themeIndex])};
    }

    static int getTextColor(Context context) {
        return getTextColor(context,-1);
    }

    static int getInnerColor(Context context) {
        return getInnerColor(context,getThemeIndex(context));
    }

    static int[] getColors(Context context) {
        return getColors(context,getThemeIndex(context));
    }

    private static int getThemeIndex(Context context) {
        // The cast needs an Activity context, because getPreferences is an Activity method.
        return ((Activity)context).getPreferences(Context.MODE_PRIVATE).getInt("tem", 0);
    }
}
