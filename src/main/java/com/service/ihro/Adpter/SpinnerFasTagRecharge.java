package com.service.ihro.Adpter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.service.ihro.Model.FastTagrechargeModel;

import java.util.ArrayList;

/**
 * Spinner of landline operators: each shows its name (the model's toString), and the selected item is
 * the model.
 */
public class SpinnerFasTagRecharge extends ArrayAdapter<FastTagrechargeModel> {

    /**
     * resource must be a layout whose root is a TextView, as the plain ArrayAdapter requires.
     */
    public SpinnerFasTagRecharge(Context context, int resource, ArrayList<FastTagrechargeModel> operators) {
        super(context, resource, operators);
    }
}
