/*
 * Reads the saved user ID and login code and posts them to the gas or electricity operator
 * endpoint, as the "gas" argument selects. A successful reply's main_array becomes the operator
 * list shown in the grid. onCreateView stores the credentials and the flag, then starts the
 * request. The response callback builds the adapter, the layout and a touch listener over the same
 * list field, so a tapped position indexes the list the adapter is showing. A tap passes the
 * operator's name and image path in a Bundle to the bill screen, which replaces this fragment in
 * contentPanel.
 */
package com.service.ihro.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.service.ihro.Config;
import com.service.ihro.ElectricOparatorAdapter;
import com.service.ihro.Model.ClickListener;
import com.service.ihro.Model.ElectricOpertorModel;
import com.service.ihro.Model.RecyclerTouchListener;
import com.service.ihro.R;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the electricity (or, with the "gas" argument, gas) operators returned by the server in a
 * three-column grid; tapping one opens Electricitybillpay (or Lpgbillpay) for that operator.
 */
public class ElectricityOparator extends Fragment {
    private RecyclerView rv_oparatorelectric;
    /**
     * Replaced by the Gson result on each successful reply; both the adapter and the click handler
     * read this same list.
     */
    ArrayList<ElectricOpertorModel> electricOpertorModels;
    ElectricOparatorAdapter electricOparatorAdapter;
   String log_code,u_id,mob,amt;
    SharedPreferences prefs_register;
    /**
     * Chosen once per view creation; it picks both the operator endpoint and the bill screen
     * opened on a tap.
     */
    boolean gas;

    public ElectricityOparator() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_electricity_oparator, container, false);
        // Missing keys come back as empty strings, and those are sent to the server as they are.
        prefs_register = getActivity().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
        u_id= prefs_register.getString("USER_ID","");
        log_code= prefs_register.getString("LOGIN_CODE","");
        // DashBoard's gas entry opens this grid for the gas operators and their bill screen.
        gas = getArguments() != null && getArguments().getBoolean("gas");
        electricOpertorModels = new ArrayList<>();
        rv_oparatorelectric =view.findViewById(R.id.rv_oparatorelectric);
        // Runs after the RecyclerView is looked up, because the reply handler configures
        // rv_oparatorelectric directly.
        getOperatorView(u_id,log_code);

        return view;
    }

    private void getOperatorView(String user_id, final String login_code) {
        AndroidNetworking.post(gas ? Config.GAS_BILL_OPERATOR : Config.ELECTRIC_BILL_OPERATOR)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode",login_code)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment has left its activity; returning
                        // here keeps getActivity() from being used when it may be null.
                        if (!isAdded()) return;
                        try {
                            String status = response.getString("status");
                            // The match is case-sensitive and expects lowercase "success"; any
                            // other value, such as "Success", shows the no-data toast.
                            if (status.equals("success")) {


                                electricOpertorModels.clear();
                                Gson gson = new Gson();
                                // The anonymous TypeToken subclass carries the generic type
                                // ArrayList<ElectricOpertorModel>, so Gson builds model objects
                                // rather than generic maps.
                                Type listType = new TypeToken<ArrayList<ElectricOpertorModel>>() {
                                }.getType();
                                // If the reply lacks main_array, getString throws JSONException,
                                // which the catch below handles and the grid stays empty.
                                electricOpertorModels = gson.fromJson(response.getString("main_array"), listType);

                                electricOparatorAdapter = new ElectricOparatorAdapter(electricOpertorModels, getActivity());
                                rv_oparatorelectric.setAdapter(electricOparatorAdapter);
                                electricOparatorAdapter.notifyDataSetChanged();
                                // Three columns fill row by row; for example, seven operators give
                                // rows of 3, 3 and 1.
                                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
                                rv_oparatorelectric.setLayoutManager(layoutManager);
                                rv_oparatorelectric.setItemAnimator(new DefaultItemAnimator());
                                rv_oparatorelectric.setNestedScrollingEnabled(true);

                                // The listener turns a tap into an adapter position, and that
                                // position is used directly as an index into
                                // electricOpertorModels.
                                rv_oparatorelectric.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), rv_oparatorelectric, new ClickListener() {
                                    @Override
                                    public void onClick(View view, int position) {

                                        // The operator name, not a separate code, is passed as
                                        // "optID"; the bill screen sends it to the server as the
                                        // operator value.
                                        String oparator = electricOpertorModels.get(position).getName();
                                        String oparator_img = electricOpertorModels.get(position).getImg();

                                        Bundle bundle = new Bundle();
                                        bundle.putString("optID", oparator);
                                        bundle.putString("optImg", oparator_img);

                                        // The bill screen reads "optID" and "optImg" from its
                                        // arguments, so both keys must be set before it is shown.
                                        Fragment fm = gas ? new Lpgbillpay() : new Electricitybillpay();
                                        fm.setArguments(bundle);
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        // The bill screen replaces whatever is in contentPanel,
                                        // and the transaction is not added to the back stack.
                                        fragmentManager.beginTransaction().replace(R.id.contentPanel, fm, "Mobile_post_fragment")
                                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();


                                    }

                                    @Override
                                    public void onLongClick(View view, int position) {

                                    }
                                }));

                            } else {

                                // Any status other than "success" lands here, including a reply
                                // that carries an error text.
                                Toast.makeText(getActivity(), "No Data Found", Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {
                            // A malformed reply is only logged, so the grid stays empty and no
                            // message is shown.
                            e.printStackTrace();

                        }


                    }


                    // Network and HTTP failures leave the grid empty, with a message.
                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();

                    }
                });

    }



}
