/*
 * Lists downline recharges in item_downline_recharge rows and turns a tap on a row into an
 * InvoiceActivity launch. The launch carries that recharge's fields as string extras.
 * onBindViewHolder fills the four text views from the model at the position. It also installs a
 * new click listener on each bind, so a recycled row always opens the recharge it currently shows,
 * not the one it showed before.
 */
package com.service.ihro.Adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.service.ihro.InvoiceActivity;
import com.service.ihro.Model.RechargeHistoryModel;
import com.service.ihro.R;

import java.util.ArrayList;

/**
 * Rows of the downline recharge report. Tapping a row opens its invoice with the extras that
 * InvoiceActivity reads.
 */
public class RechargeHistoryListAdapter extends RecyclerView.Adapter<RechargeHistoryListAdapter.Holder> {
    private final ArrayList<RechargeHistoryModel> recharges;
    private final Context context;

    public RechargeHistoryListAdapter(ArrayList<RechargeHistoryModel> recharges, Context context) {
        this.recharges = recharges;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_downline_recharge, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Declared final so the anonymous click listener below can capture this row's model.
        final RechargeHistoryModel recharge = recharges.get(position);
        // Joins operator and number, for example "Airtel | 9800000000". A null field appears as
        // "null".
        holder.rch_operator.setText(recharge.getOperatorName() + " | " + recharge.getMobileNo());
        holder.rch_user.setText(recharge.getUserName() + " (" + recharge.getUserType() + ")");
        // The currency string is placed directly before the amount, so "Rs" and "199" give
        // "Rs199".
        holder.rch_amount.setText(context.getResources().getString(R.string.currency) + recharge.getTxnAmount());
        holder.rch_status.setText(recharge.getAdminStatus() + "   " + recharge.getTxnDateTime());
        // Replaced on every bind, so a recycled row never keeps a listener that points at an
        // earlier recharge.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invoice is started from the constructor's context, so that context should be
                // an Activity. An application context would need FLAG_ACTIVITY_NEW_TASK to start
                // an activity.
                Intent invoice = new Intent(context, InvoiceActivity.class);
                invoice.putExtra("Operator", recharge.getOperatorName());
                invoice.putExtra("Transaction Id", recharge.getTxnNo());
                // apiOprID goes out under "Operator ID" and mobileNo under "Operator Number",
                // while txnNo is the "Transaction Id". The keys contain spaces and must match
                // exactly.
                invoice.putExtra("Operator ID", recharge.getApiOprID());
                invoice.putExtra("Operator Number", recharge.getMobileNo());
                invoice.putExtra("Recharge Amount", recharge.getTxnAmount());
                invoice.putExtra("Recharge Date", recharge.getTxnDateTime());
                invoice.putExtra("Status", recharge.getAdminStatus());
                context.startActivity(invoice);
            }
        });
    }

    @Override
    public int getItemCount() {
        return recharges.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView rch_operator, rch_user, rch_amount, rch_status;

        Holder(View itemView) {
            super(itemView);
            rch_operator = itemView.findViewById(R.id.rch_operator);
            rch_user = itemView.findViewById(R.id.rch_user);
            rch_amount = itemView.findViewById(R.id.rch_amount);
            rch_status = itemView.findViewById(R.id.rch_status);
        }
    }
}
