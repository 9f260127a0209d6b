/*
 * A two-wheel picker for arbitrary string lists that are not dates, such as the hours and minutes
 * of an alarm. It gives AWheelPickerFragment one adapter for the left wheel and one for the right,
 * built from the arrays and default indexes passed to the constructor.
 */
package com.cytavel.app.fragment;

import android.annotation.SuppressLint;

import com.cytavel.app.adapter.CommonWheelArrayAdapter;
import com.cytavel.app.fragment.timepicker.AWheelPickerFragment;

/**
 * 滚动选择器，与日期无关，像闹钟时分这些滚动选择器可以使用此类
 */
public class OtherTimePickerFragment extends AWheelPickerFragment {
    private String[] leftArray;
    private String[] rightArray;
    /**
     * Position in leftArray that the left wheel starts on. rightDefaultIndex does the same for
     * rightArray.
     */
    private int leftDefaultIndex;
    private int rightDefaultIndex;

    public OtherTimePickerFragment() {
    }

    @SuppressLint("ValidFragment")
    public OtherTimePickerFragment(String[] leftArray, String[] rightArray, int leftDefaultIndex, int rightDefaultIndex) {
        this.leftArray = leftArray;
        this.rightArray = rightArray;
        this.leftDefaultIndex = leftDefaultIndex;
        this.rightDefaultIndex = rightDefaultIndex;
    }

    /**
     * Called by the base class. context is the base class's field.
     */
    @Override
    protected CommonWheelArrayAdapter setLeftWheelAdapter() {
        return new CommonWheelArrayAdapter(context, leftArray, leftDefaultIndex);
    }

    @Override
    protected CommonWheelArrayAdapter setRightWheelAdapter() {
        return new CommonWheelArrayAdapter(context, rightArray, rightDefaultIndex);
    }
}
