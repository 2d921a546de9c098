/*
 * Binds each AllTransactionModel in a list to one item_transaction row. onCreateViewHolder
 * inflates the row, and its Holder looks up the four text views once. onBindViewHolder then fills
 * those views from the model at the position. The adapter keeps a reference to the caller's list
 * rather than a copy, so the row count follows that list. After changing the list, the caller must
 * notify the adapter.
 */
package com.service.ihro.Adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.service.ihro.Model.AllTransactionModel;
import com.service.ihro.R;

import java.util.ArrayList;

/**
 * Rows of the wallet transaction report.
 */
public class AlltransactionReportAdapter extends RecyclerView.Adapter<AlltransactionReportAdapter.Holder> {
    private final ArrayList<AllTransactionModel> transactions;
    private final Context context;

    public AlltransactionReportAdapter(ArrayList<AllTransactionModel> transactions, Context context) {
        this.transactions = transactions;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AllTransactionModel txn = transactions.get(position);
        // The currency string comes from resources and is placed before each of the three amounts.
        String currency = context.getResources().getString(R.string.currency);
        holder.txn_title.setText(txn.getTxnType() + " | " + txn.getTxnNo());
        holder.txn_detail.setText(txn.getTransferDetails());
        // Shows the amount, then walletP and wallet on either side of an arrow. For example, with
        // a currency string "Rs", amount 50, walletP 200 and wallet 150, the text is "Rs50
        // Wallet: Rs200 -> Rs150". A field that was never set prints as "null" through string
        // concatenation.
        holder.txn_amount.setText(currency + txn.getTxnAmount() + "   Wallet: " + currency + txn.getWalletP()
                + " -> " + currency + txn.getWallet());
        // Status and date-time share one view, separated by three spaces.
        holder.txn_status.setText(txn.getAdminStatus() + "   " + txn.getTxnDateTime());
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView txn_title, txn_detail, txn_amount, txn_status;

        Holder(View itemView) {
            super(itemView);
            txn_title = itemView.findViewById(R.id.txn_title);
            txn_detail = itemView.findViewById(R.id.txn_detail);
            txn_amount = itemView.findViewById(R.id.txn_amount);
            txn_status = itemView.findViewById(R.id.txn_status);
        }
    }
}
