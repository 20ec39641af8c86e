/*
 * A CardView that turns off compat padding and corner-overlap padding whichever constructor is
 * used, so content reaches the card's edges.
 */
package com.miderel.fakegpslite.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * A CardView that adds no compat padding around its content.
 */
public class NoPaddingCardView extends CardView {

    public NoPaddingCardView(Context context) {
        this(context, null);
    }

    public NoPaddingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUseCompatPadding(false);
        setPreventCornerOverlap(false);
    }
}
