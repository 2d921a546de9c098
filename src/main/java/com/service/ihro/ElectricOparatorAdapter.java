/*
 * Shows operators as item_operator cells. The holder caches the image and name views. Each bind
 * sets the operator's name and asks Picasso to load its logo from BASE_URL_IMAGE plus the
 * operator's img path. The adapter keeps a reference to the caller's list, so a changed list
 * appears only after the adapter is notified.
 */
package com.service.ihro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.service.ihro.Model.ElectricOpertorModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid cells of the operator screen: each operator's logo (Config.BASE_URL_IMAGE + img, loaded
 * by Picasso as on the bill screens) and its name. Taps are handled by the screen's
 * RecyclerTouchListener.
 */
public class ElectricOparatorAdapter extends RecyclerView.Adapter<ElectricOparatorAdapter.Holder> {
    private final ArrayList<ElectricOpertorModel> operators;
    private final Context context;

    public ElectricOparatorAdapter(ArrayList<ElectricOpertorModel> operators, Context context) {
        this.operators = operators;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_operator, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ElectricOpertorModel operator = operators.get(position);
        holder.operator_name.setText(operator.getName());
        // Picasso loads the image off the main thread. A new request for the same ImageView
        // replaces the earlier one, so a recycled cell does not end up showing the previous
        // operator's logo. An img of "x.png" becomes BASE_URL_IMAGE + "x.png".
        Picasso.with(context).load(Config.BASE_URL_IMAGE + operator.getImg()).into(holder.operator_img);
    }

    @Override
    public int getItemCount() {
        return operators.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView operator_img;
        final TextView operator_name;

        Holder(View itemView) {
            super(itemView);
            operator_img = itemView.findViewById(R.id.operator_img);
            operator_name = itemView.findViewById(R.id.operator_name);
        }
    }
}
