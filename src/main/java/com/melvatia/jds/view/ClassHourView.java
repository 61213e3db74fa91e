/*
 * TableLayout subclass with only a code-side constructor, no attribute-set one.
 */
package com.melvatia.jds.view;

import android.content.Context;
import android.widget.TableLayout;

public class ClassHourView extends TableLayout {

    public ClassHourView(Context context) {
        super(context);
    }
}
