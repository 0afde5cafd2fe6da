package com.symenix.gpscartracker;

/** MainActivity holds one; the dialogs it shows are built in place. */
public class AlertDialogs {
}
