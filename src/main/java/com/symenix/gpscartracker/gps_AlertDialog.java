package com.symenix.gpscartracker;

/** MainActivity holds one; the location dialog is built in SendLetLong. */
public class gps_AlertDialog {
}
