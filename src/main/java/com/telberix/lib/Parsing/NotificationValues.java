package com.telberix.lib.Parsing;

import android.graphics.drawable.Drawable;
import android.widget.Button;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Raw values read from one notification, keyed as NotificationParser names them. The maps keep the
 * order in which the values were read.
 */
public class NotificationValues {
    public Map<String, String> texts = new LinkedHashMap<>();
    public Map<String, Drawable> drawables = new LinkedHashMap<>();
    public Map<String, Button> buttons = new LinkedHashMap<>();
}
