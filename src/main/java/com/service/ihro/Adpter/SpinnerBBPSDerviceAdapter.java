package com.service.ihro.Adpter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.service.ihro.Model.BBPSELECTRICMODEL;

import java.util.ArrayList;

/**
 * Spinner of BBPS operators: each shows its name (the model's toString), and the selected item is
 * the model.
 */
public class SpinnerBBPSDerviceAdapter extends ArrayAdapter<BBPSELECTRICMODEL> {

    /**
     * resource must be a layout whose root is a TextView, as the plain ArrayAdapter requires.
     */
    public SpinnerBBPSDerviceAdapter(Context context, int resource, ArrayList<BBPSELECTRICMODEL> operators) {
        super(context, resource, operators);
    }
}
