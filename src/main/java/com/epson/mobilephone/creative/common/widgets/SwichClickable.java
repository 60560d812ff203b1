/*
 * A Switch that reports every change of its checked state, whether from the user or from
 * setChecked, through the listener given to setOnClickListener rather than as a plain click.
 */
package com.epson.mobilephone.creative.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

public class SwichClickable extends Switch implements CompoundButton.OnCheckedChangeListener {
    private final static String TAG = "SwichClickable";

    public SwichClickable(Context context) {
        super(context);
        // Each constructor registers the view as its own checked-change listener. A later
        // setOnCheckedChangeListener call would replace it and stop the forwarding.
        setOnCheckedChangeListener(this);
    }

    public SwichClickable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(this);
    }

    public SwichClickable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(onClicklistener != null){
            onClicklistener.onClick(buttonView);
        }
    }

    /**
     * Null until setOnClickListener is called. While it is null, changes are ignored.
     */
    View.OnClickListener onClicklistener = null;

    /**
     * Stores the listener without calling super, so the View's own click handling never receives
     * it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClicklistener) {
        this.onClicklistener = onClicklistener;
    }


}
