/*
 * Builds the home menu from a fixed table of view ids. onCreateView makes this fragment the click
 * listener of every id in the table. onClick maps the tapped id to a new screen fragment and gives
 * it a Bundle of arguments. It then swaps that fragment into the activity's content panel. The gas
 * entry reuses the electricity operator screen with a "gas" flag. The UPI entry opens URLLink with
 * the UPI payment address.
 */
package com.service.ihro.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.service.ihro.Config;
import com.service.ihro.R;

/**
 * Home menu: one entry per service screen. Each entry replaces R.id.contentPanel with its screen.
 */
public class DashBoard extends Fragment implements View.OnClickListener {
    /**
     * Every id here must exist in fragment_dash_board; otherwise findViewById returns null and
     * setOnClickListener throws. An id added here also needs a case in onClick, or it falls into
     * the default branch.
     */
    private static final int[] ENTRIES = {R.id.dash_electricity, R.id.dash_gas, R.id.dash_broadband,
            R.id.dash_emi, R.id.dash_insurance, R.id.dash_lpg, R.id.dash_landline, R.id.dash_transaction,
            R.id.dash_downline, R.id.dash_eshop, R.id.dash_upi};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dash_board, container, false);
        for (int entry : ENTRIES) {
            view.findViewById(entry).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Created on every tap, even when it stays empty, so each screen receives a non-null
        // arguments Bundle.
        Bundle bundle = new Bundle();
        Fragment fm;
        // Switching on R.id values compiles only while they are constants, as they are in an
        // application module.
        switch (v.getId()) {
            case R.id.dash_electricity:
                fm = new ElectricityOparator();
                break;
            case R.id.dash_gas:
                fm = new ElectricityOparator();
                bundle.putBoolean("gas", true);
                break;
            case R.id.dash_broadband:
                fm = new Broadband();
                break;
            case R.id.dash_emi:
                fm = new EMI();
                break;
            case R.id.dash_insurance:
                fm = new Insurance();
                break;
            case R.id.dash_lpg:
                fm = new LPGGasBook();
                break;
            case R.id.dash_landline:
                fm = new LandLineRecharge();
                break;
            case R.id.dash_transaction:
                fm = new Transaction();
                break;
            case R.id.dash_downline:
                fm = new DoenlineRechargeReport();
                break;
            case R.id.dash_eshop:
                fm = new UpdateEshopAddress();
                break;
            // Reached by dash_upi, and by any id in ENTRIES that has no case of its own.
            default:
                fm = new URLLink();
                bundle.putString("url_value", Config.UPI_PAYMENT_URL);
                break;
        }
        fm.setArguments(bundle);
        // No addToBackStack call, so Back leaves the activity instead of returning to the menu,
        // and the menu fragment is destroyed by the replace.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.contentPanel, fm)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }
}
