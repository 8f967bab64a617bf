package org.melrolin.android.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

    /**
     * Searches depth first in child order and returns the first Checkable found, or null when
     * there is none.
     */
    static Checkable findCheckableChild(final ViewGroup vg) {

        // iterate over all its children and return the first checkable view found
        int childCount = vg.getChildCount();
        Checkable c = null;
        for (int i = 0; i < childCount; i++) {
            View child = vg.getChildAt(i);

            if (child instanceof Checkable) {
                // warning: if this view group contains more than one eligible view, only the first one will be kept
                c = (Checkable) child;
                break;
            }
            else if (child instanceof ViewGroup) {
                // recursively search nested view groups
                c = findCheckableChild((ViewGroup) child);
                if (c != null) {
                    break;
                }
            }
        }
        return c;
    }

    Checkable mCheckable;

    public CheckableLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The search runs after inflation, once the children exist. isChecked, setChecked and
        // toggle all need a Checkable descendant to have been found here.
        mCheckable = findCheckableChild(this);
    }

    public boolean isChecked() {
        // Check state lives only in the child, and this layout keeps none of its own.
        return mCheckable.isChecked();
    }

    public void setChecked(final boolean b) {
        mCheckable.setChecked(b);
    }

    public void toggle() {
        mCheckable.toggle();
    }

}
