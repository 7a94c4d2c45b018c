/*
 * Holds one border's settings: type chooses the drawing method, and drawable lists its eight piece
 * resource ids.
 */
package com.um.youpai.border;

import android.R;

import java.util.ArrayList;

public class BorderModel {
    public int type;
    public int[] drawable;
    public int width;
    public int height;
    public int number;
    public ArrayList<R.integer> pathList = new ArrayList<R.integer>(8);
}
