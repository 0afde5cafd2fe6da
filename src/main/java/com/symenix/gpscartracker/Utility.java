/*
 * Static helpers: one reads a cursor column as text, falling back to an empty string, and the
 * other shows a short toast in the centre of the screen.
 */
package com.symenix.gpscartracker;

import android.content.Context;
import android.database.Cursor;
import android.view.Gravity;
import android.widget.Toast;

public class Utility {
    public static String GetColumnValue(Cursor cur, String ColumnName){
        // This default is what the caller gets whenever the lookup below throws.
        String VRet = "";
        try {
            VRet = cur.getString(cur.getColumnIndex(ColumnName));
        }
        catch (Exception e){
            // unreadable or missing column yields an empty string
        }
        return VRet;
    }
    public static void ShowMessageBox(Context cont, String msg){
        Toast toast;
        toast=Toast.makeText(cont, msg, Toast.LENGTH_SHORT);
        // Centre gravity with zero offsets places the toast mid-screen instead of at its default
        // position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
