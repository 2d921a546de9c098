/*
 * Shows the user's transaction report, loaded from one report endpoint with different POST
 * parameters: today's dates when the view opens, a search by dates, reference and transaction
 * number, a transaction-type spinner or a status spinner. Each of these four first-page loaders
 * clears the shared allTransactionModels list on success, refills it from main_array, rebuilds the
 * RecyclerView adapter and shows the server's amt as the total. A search, type or status choice
 * resets page and rewrites the "Pagination Details" preferences with its own criteria. The "more"
 * button reads those criteria back, raises page and calls goNewxt, which appends the next page,
 * while the server's arreyBlank value decides whether that button stays visible.
 */
package com.service.ihro.Fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.service.ihro.Adpter.AlltransactionReportAdapter;
import com.service.ihro.Config;
import com.service.ihro.Model.AllTransactionModel;
import com.service.ihro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all report state in fields that the listeners and the five request methods share: page,
 * the row list, the saved-criteria preferences and the last amt and arreyBlank. Because the
 * request methods read page when they build a request, any change to page must be made before the
 * call, as the listeners below do.
 */
public class Transaction extends Fragment {
    /**
     * Rows behind the RecyclerView. The four first-page loaders clear and refill it on a success
     * reply, while goNewxt only adds to it, so after two "more" presses it holds pages 0, 1 and 2
     * in that order.
     */
    ArrayList<AllTransactionModel> allTransactionModels;
    RecyclerView rv_alltransaction;
    AlltransactionReportAdapter alltransactionReportAdapter;
    /**
     * prefs_register supplies the USER_ID and LOGIN_CODE sent with every request.
     * prefs_paginationdata_transaction holds only the criteria of the last search or filter
     * (FROMDT, TODT, REFNo, TXN, RECHARGETYPE, STATUSTYPE) so that "more" can repeat them.
     */
    SharedPreferences prefs_register,prefs_paginationdata_transaction;
    /**
     * u_id and log_code are read once in onCreateView and reused by every request. cuurentdate is
     * today in yyyy-MM-dd form. FROMDT, TODT, RECHARGETYPE, STATUSTYPE, REFNo and TXNo are filled
     * only by the "more" button from the saved preferences.
     */
    String u_id,log_code,cuurentdate,MOBPref,RECHARGETYPE,STATUSTYPE,FROMDT,TODT,REFNo,TXNo,pref,SOURCE,OPERRATOR;
    /**
     * Today's year, zero-based month and day, taken once in onCreateView, and both date pickers
     * open on them. The picker callbacks take parameters with the same names, which hide these
     * fields, so picking a date never changes them and each picker opens on today again.
     */
    int month;
    int year;
    int dayOfMonth;
    private EditText from_date,to_date,referance_number,txn_number,total_amount;
    DatePickerDialog datePickerDialog;
    Calendar calendar;
    /**
     * more_fragment is the "more" button; its visibility is set from arreyBlank after each reply.
     */
    private Button search_btn,more_fragment;
    private Spinner spnFilter,spnType;
    /**
     * Last arreyBlank value from the server: "0" shows the "more" button, "1" hides it, and any
     * other value leaves its visibility as it was.
     */
    private String arreyBlank;
    String txnType;
    double tot;
    double total=0;
    String preType;
    LinearLayout total_lay;
    /**
     * Total amount string from the last reply. It is shown as received after the currency symbol
     * and is not computed from the rows here.
     */
    String amt;
    /**
     * Zero-based page index sent as PegNo. It is set back to 0 when a new search or filter is
     * chosen, only the "more" button increments it, and a "more" that fails takes it back.
     */
    private int page = 0;
    private int limit = 15;
    private String recgh = "";
    private String recghUT = "";
    ArrayList<AllTransactionModel> pdfTransactionModels=new ArrayList<>();
    /**
     * Hold the chosen type and status, or "" for the placeholder. They are passed to the request
     * only; "more" reads the saved preferences, not these.
     */
    String selectedUserType = "";
    String selectedUType = "";

    /**
     * Entries are compared by exact text in the type listener, and the chosen text is sent
     * unchanged as txnType. Changing an entry's spelling therefore changes what the server
     * receives. Index 0 is the placeholder, which sends nothing.
     */
    String[] filter = { "Select Option", "Recharge", "Fund","Refund","Balance Transfer","Commission","Refund Commission"
    };

    /**
     * Compared by exact text in the status listener; the chosen text is sent unchanged as
     * AdminStatus. Index 0 is the placeholder.
     */
    String[] filter_status = { "Select Option", "Success", "On process","Failed"
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.folat_all_transaction2, container, false);

        prefs_register = getActivity().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
        prefs_paginationdata_transaction=getActivity().getSharedPreferences("Pagination Details", Context.MODE_PRIVATE);
        // Saved criteria from an earlier visit are wiped here, and commit writes them
        // synchronously. The first "more" press then finds every key empty and falls back to
        // today's date for both ends of the range, which matches the initial load at the end of
        // this method.
        SharedPreferences.Editor editor = prefs_paginationdata_transaction.edit();
        editor.clear();
        editor.commit();


        // Missing registration details read back as "", and every request then sends an empty
        // UserId and LoginCode.
        u_id=prefs_register.getString("USER_ID","");
        log_code=prefs_register.getString("LOGIN_CODE","");
        allTransactionModels=new ArrayList<>();

        from_date=view.findViewById(R.id.from_date);
        to_date=view.findViewById(R.id.to_date);
        referance_number=view.findViewById(R.id.referance_number);
        txn_number=view.findViewById(R.id.txn_number);
        search_btn=view.findViewById(R.id.search_btn);
        rv_alltransaction=view.findViewById(R.id.rv_alltransaction);
        total_amount=view.findViewById(R.id.total_amount);
        total_lay=view.findViewById(R.id.total_lay);
        spnFilter=view.findViewById(R.id.spnFilter);
        spnType=view.findViewById(R.id.spnType);
        more_fragment=view.findViewById(R.id.more_fragment);
        // Calendar months are zero-based (January is 0), as DatePickerDialog also expects, so
        // month is handed to the pickers unchanged.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Padded yyyy-MM-dd form. It is used for the initial load and for "more" when no dates are
        // saved, while the pickers write an unpadded form instead.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date todayDate = new Date();
        cuurentdate = fmt.format(todayDate);


        // Picking a date only fills the field and enables search; nothing is requested until the
        // search button is pressed.
        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker's month is zero-based, hence +1. Numbers are not zero-padded,
                        // so month index 2 and day 5 give "year-3-5", unlike the padded
                        // cuurentdate.
                        from_date.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        // Re-enables search, which a successful status query disables.
                        search_btn.setEnabled(true);

                    }
                }, year, month, dayOfMonth);

                datePickerDialog.show();
            }
        });


        to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Same unpadded format as from_date. The two dates are not checked against
                        // each other, so a to-date earlier than the from-date is sent as it is.
                        to_date.setText(year + "-" + (month + 1) + "-" + (dayOfMonth));
                        search_btn.setEnabled(true);
                    }
                }, year, month, dayOfMonth);

                datePickerDialog.show();
            }
        });


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, filter);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnFilter.setAdapter(adapter);
        // Android also reports the spinner's first selection, index 0, once it is laid out. The
        // placeholder branch therefore runs once when the screen opens, showing its toast and
        // hiding the total row.
        spnFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen text alone drives the branches below; position and id are not used.
                txnType = spnFilter.getSelectedItem().toString();


                // Placeholder: clears and hides the total, but sends no request and leaves page
                // and the saved criteria as they were, so "more" still continues the previous
                // query.
                if (txnType.equals("Select Option")) {
                    selectedUserType = "";
                    if (selectedUserType.equals("")) {
                        Toast.makeText(getActivity(), "Selected Your Option", Toast.LENGTH_SHORT).show();
                        total_amount.getText().clear();
                        total_lay.setVisibility(View.GONE);
                    }
                }
                // Each type branch below repeats the same steps and differs only in the selected
                // text. The request is built before the preferences are rewritten, which does not
                // matter because gettransactionFilter reads page, not the preferences.
                if (txnType.equals("Recharge")) {
                    selectedUserType = txnType;
                    // A new filter starts again from the first page; gettransactionFilter reads
                    // page when it builds its request.
                    page = 0;
                    gettransactionFilter(u_id,log_code,selectedUserType);
                    // clear() drops saved dates, reference numbers and any status, so type and
                    // status filters never combine. Example: after "Recharge", "more" finds only
                    // RECHARGETYPE set, takes the third branch of its test and sends txnType
                    // "Recharge" with empty dates.
                    SharedPreferences.Editor editor = prefs_paginationdata_transaction.edit();
                    editor.clear();
                    editor.putString("RECHARGETYPE", selectedUserType);
                    editor.apply();
                }
                if (txnType.equals("Fund")) {
                    selectedUserType = txnType;
                    page = 0;
                    gettransactionFilter(u_id,log_code,selectedUserType);
                    SharedPreferences.Editor editor = prefs_paginationdata_transaction.edit();
                    editor.clear();
                    editor.putString("RECHARGETYPE", selectedUserType);
                    editor.apply();
                }
                if (txnType.equals("Refund")) {
                    selectedUserType = txnType;
                    page = 0;
                    gettransactionFilter(u_id,log_code,selectedUserType);
                    SharedPreferences.Editor editor = prefs_paginationdata_transaction.edit();
                    editor.clear();
                    editor.putString("RECHARGETYPE", selectedUserType);
                    editor.apply();
                }
                if (txnType.equals("Balance Transfer")) {
                    selectedUserType = txnType;
                    page = 0;
                    gettransactionFilter(u_id,log_code,selectedUserType);
                    SharedPreferences.Editor editor = prefs_paginationdata_transaction.edit();
                    editor.clear();
                    editor.putString("RECHARGETYPE", selectedUserType);
                    editor.apply();
                }
                if (txnType.equals("Commission")) {
                    selectedUserType = txnType;
                    page = 0;
                    gettransactionFilter(u_id,log_code,selectedUserType);
                    SharedPreferences.Editor editor = prefs_paginationdata_transaction.edit();
                    editor.clear();
                    editor.putString("RECHARGETYPE", selectedUserType);
                    editor.apply();
                }
                if (txnType.equals("Refund Commission")) {
                    selectedUserType = txnType;
                    page = 0;
                    gettransactionFilter(u_id,log_code,selectedUserType);
                    SharedPreferences.Editor editor = prefs_paginationdata_transaction.edit();
                    editor.clear();
                    editor.putString("RECHARGETYPE", selectedUserType);
                    editor.apply();
                }






            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, filter_status);

        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnType.setAdapter(adapter2);
        spnType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen text alone drives the branches below.
                preType = spnType.getSelectedItem().toString();


                // Placeholder: hides the total without a request and keeps page and the saved
                // criteria.
                if (preType.equals("Select Option")) {
                    selectedUType = "";
                    if (selectedUType.equals("")) {
                        Toast.makeText(getActivity(), "Selected Your Option", Toast.LENGTH_SHORT).show();
                        total_amount.getText().clear();
                        total_lay.setVisibility(View.GONE);
                    }
                }
                // page is reset before the request is built, so a status query always sends
                // PegNo "0".
                if (preType.equals("Success")) {
                    // Here the preferences are saved before the request, unlike the other two
                    // status branches. The order does not affect the request, which takes only
                    // statType and page.
                    selectedUType = preType;
                    page = 0;
                    SharedPreferences.Editor editor = prefs_paginationdata_transaction.edit();
                    editor.clear();
                    // Only STATUSTYPE survives the clear. Example: after "Failed", "more" takes
                    // the second branch of its test and sends AdminStatus "Failed" with empty
                    // dates and an empty type.
                    editor.putString("STATUSTYPE", preType);
                    editor.apply();
                    gettransactionStatus(u_id,log_code,selectedUType);
                }
                if (preType.equals("On process")) {
                    selectedUType = preType;
                    page = 0;
                    gettransactionStatus(u_id,log_code,selectedUType);
                    SharedPreferences.Editor editor = prefs_paginationdata_transaction.edit();
                    editor.clear();
                    editor.putString("STATUSTYPE", preType);
                    editor.apply();
                }
                if (preType.equals("Failed")) {
                    selectedUType = preType;
                    page = 0;
                    gettransactionStatus(u_id,log_code,selectedUType);
                    SharedPreferences.Editor editor = prefs_paginationdata_transaction.edit();
                    editor.clear();
                    editor.putString("STATUSTYPE", preType);
                    editor.apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are read as typed, and nothing here requires any of them to be filled.
                // The dates are empty unless picked since the last successful search, which clears
                // them.
                String frmDate=from_date.getText().toString();
                String toDate=to_date.getText().toString();
                String ref_num=referance_number.getText().toString();
                String txn=txn_number.getText().toString();

                // A new search starts again from the first page, and its criteria are saved for
                // "more" in place of any type or status filter saved before.
                page = 0;
                // Empty fields are saved as empty strings, and a clear removes any saved type or
                // status. Example: a search by reference number with blank dates sends fromDate ""
                // and toDate "" for page 0. "More" then takes the first branch of its test and
                // sends today's date as both ends for page 1.
                SharedPreferences.Editor editor = prefs_paginationdata_transaction.edit();
                editor.clear();
                editor.putString("FROMDT", frmDate);
                editor.putString("TODT", toDate);
                editor.putString("REFNo", ref_num);
                editor.putString("TXN", txn);
                editor.apply();
                // Runs after the preferences are written and with page already 0, which it sends
                // as PegNo.
                getAlltransactionRepore(u_id,log_code,frmDate,toDate,ref_num,txn);

                // Hides the soft keyboard left open by the text fields.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            }
        });


        more_fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys removed by an earlier clear read back as "", which is what the tests below
                // check for.
                FROMDT = prefs_paginationdata_transaction.getString("FROMDT", "");
                TODT = prefs_paginationdata_transaction.getString("TODT", "");
                RECHARGETYPE = prefs_paginationdata_transaction.getString("RECHARGETYPE", "");
                STATUSTYPE = prefs_paginationdata_transaction.getString("STATUSTYPE", "");
                REFNo = prefs_paginationdata_transaction.getString("REFNo", "");
                TXNo = prefs_paginationdata_transaction.getString("TXN", "");
                // Only the first branch differs from the rest. With no dates, type or status saved
                // (a fresh view, or a search without dates), it sends today's date as both ends.
                // The other three branches pass the saved values unchanged.
                if(FROMDT.equals("")&&TODT.equals("")&&RECHARGETYPE.equals("")&&STATUSTYPE.equals("")){
                    // page is raised before the call because goNewxt sends it as PegNo; goNewxt
                    // lowers it again if the page does not load.
                    page = page + 1;
                    goNewxt(u_id,log_code,cuurentdate,cuurentdate,RECHARGETYPE,STATUSTYPE,REFNo,TXNo);
                }else if(FROMDT.equals("")&&TODT.equals("")&&RECHARGETYPE.equals("")){
                    page = page + 1;
                    goNewxt(u_id,log_code,FROMDT,TODT,RECHARGETYPE,STATUSTYPE,REFNo,TXNo);
                } else if(FROMDT.equals("")&&TODT.equals("")&&STATUSTYPE.equals("")){
                    page = page + 1;
                    goNewxt(u_id,log_code,FROMDT,TODT,RECHARGETYPE,STATUSTYPE,REFNo,TXNo);
                }else{
                    page = page + 1;
                    goNewxt(u_id,log_code,FROMDT,TODT,RECHARGETYPE,STATUSTYPE,REFNo,TXNo);
                }
            }
        });

        // Initial load: page 0 of today's transactions, with no type, status, reference or
        // transaction number.
        getAlltransactionReporeSecond(u_id,log_code,cuurentdate,cuurentdate);

        return view;
    }

    /**
     * First-page loader for the search button. It posts the dates, the reference field as MobileNo
     * and the transaction number, then replaces the list with main_array. On success it also
     * empties both date fields, so the next search sends empty dates unless new ones are picked.
     */
    private void getAlltransactionRepore(String user_id, String login_code, String frmdat, String t_date,String cunumer,String txn_number) {
        // The progress dialog is dismissed in the success, non-success and error paths below.
        final SimpleArcDialog mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        AndroidNetworking.post(Config.VIEW_ALL_TRANSACTION_REPORT)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .addBodyParameter("fromDate", frmdat)
                .addBodyParameter("toDate",t_date)
                .addBodyParameter("MobileNo",cunumer)
                .addBodyParameter("txnNo",txn_number)
                .addBodyParameter("PegNo", String.valueOf(page))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment has been detached, when
                        // getActivity() returns null, so the callback stops here before touching
                        // any view.
                        if (!isAdded()) return;

                        try {
                            // status, amt and arreyBlank must all be present in every reply,
                            // whatever its status; a missing key throws JSONException into the
                            // catch below.
                            String status=response.getString("status");

                             amt = response.getString("amt");
                             arreyBlank = response.getString("arreyBlank");
                            if(status.equals("success")){
                                mDialog.dismiss();
                                // A new search replaces the rows shown instead of extending them.
                                allTransactionModels.clear();


                                to_date.getText().clear();
                                from_date.getText().clear();
                                total_lay.setVisibility(View.VISIBLE);
                                // Each element must carry all eleven keys read below. If a key is
                                // missing, getString throws and the loop ends: the rows read so
                                // far stay in the list, but the total, adapter and button updates
                                // after the loop are skipped.
                                JSONArray jsonArray=response.getJSONArray("main_array");
                                for(int i=0;i<jsonArray.length();i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    AllTransactionModel allTransactionModel = new AllTransactionModel();
                                    allTransactionModel.setTxnNo(jsonObject1.getString("txnNo"));
                                    allTransactionModel.setUserName(jsonObject1.getString("userName"));
                                    allTransactionModel.setUserType(jsonObject1.getString("userType"));
                                    allTransactionModel.setTransferDetails(jsonObject1.getString("relTxnDtl"));
                                    allTransactionModel.setTxnType(jsonObject1.getString("txnType"));
                                    allTransactionModel.setWalletP(jsonObject1.getString("walletP"));
                                    allTransactionModel.setTxnAmount(jsonObject1.getString("txnAmount"));
                                    allTransactionModel.setWallet(jsonObject1.getString("wallet"));
                                    allTransactionModel.setAdminStatus(jsonObject1.getString("adminStatus"));
                                    allTransactionModel.setSource(jsonObject1.getString("source"));

                                    allTransactionModel.setTxnDateTime(jsonObject1.getString("txnDateTime"));
                                    allTransactionModels.add(allTransactionModel);
                                }
                                // amt is the server's figure for the whole query, shown as
                                // received after the currency string resource.
                                total_amount.setText("Total Amount :"+getActivity().getResources().getString(R.string.currency)+amt);

                                // A new adapter is built over the same list on every load instead
                                // of notifying the old one.
                                alltransactionReportAdapter=new AlltransactionReportAdapter(allTransactionModels,getActivity());
                                rv_alltransaction.setAdapter(alltransactionReportAdapter);
                                alltransactionReportAdapter.notifyDataSetChanged();

                                // Layout manager, animator and nested scrolling are set again on
                                // each load with the same settings each time.
                                LinearLayoutManager manager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                                rv_alltransaction.setLayoutManager(manager);
                                rv_alltransaction.setItemAnimator(new DefaultItemAnimator());
                                rv_alltransaction.setNestedScrollingEnabled(true);
                            }else{
                                mDialog.dismiss();

                            }

                            // Applied whatever the status, so a non-success reply can still show
                            // or hide the "more" button.
                            if(arreyBlank.equals("0")){
                                more_fragment.setVisibility(View.VISIBLE);

                            }
                            if(arreyBlank.equals("1")){
                                more_fragment.setVisibility(View.GONE);

                            }

                        }catch (JSONException e){
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        // Leaves the list, page and saved criteria as they were; only the toast
                        // reports the failure.
                        if (!isAdded()) return;
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });




    }

    /**
     * Initial loader, called once from onCreateView. It parses replies the same way as the search
     * loader but sends only the two dates and page, and it leaves the date fields alone.
     */
    private void getAlltransactionReporeSecond(String user_id, String login_code, String frmdat, String t_date) {
        final SimpleArcDialog mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        AndroidNetworking.post(Config.VIEW_ALL_TRANSACTION_REPORT)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .addBodyParameter("fromDate", frmdat)
                .addBodyParameter("toDate",t_date)
                .addBodyParameter("PegNo", String.valueOf(page))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;

                        try {
                            String status=response.getString("status");



                             // Both keys are read before status is checked, so each must be
                             // present even in a non-success reply.
                             arreyBlank = response.getString("arreyBlank");
                            amt = response.getString("amt");
                            if(status.equals("success")){
                                mDialog.dismiss();
                                // Replaces whatever was listed with page 0 of today's range.
                                allTransactionModels.clear();
                                total_lay.setVisibility(View.VISIBLE);
                                JSONArray jsonArray=response.getJSONArray("main_array");
                                for(int i=0;i<jsonArray.length();i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    AllTransactionModel allTransactionModel = new AllTransactionModel();
                                    allTransactionModel.setTxnNo(jsonObject1.getString("txnNo"));
                                    allTransactionModel.setUserName(jsonObject1.getString("userName"));
                                    allTransactionModel.setUserType(jsonObject1.getString("userType"));
                                    allTransactionModel.setTransferDetails(jsonObject1.getString("relTxnDtl"));
                                    allTransactionModel.setTxnType(jsonObject1.getString("txnType"));
                                    allTransactionModel.setWalletP(jsonObject1.getString("walletP"));
                                    allTransactionModel.setTxnAmount(jsonObject1.getString("txnAmount"));
                                    allTransactionModel.setWallet(jsonObject1.getString("wallet"));
                                    allTransactionModel.setAdminStatus(jsonObject1.getString("adminStatus"));
                                    allTransactionModel.setSource(jsonObject1.getString("source"));

                                    allTransactionModel.setTxnDateTime(jsonObject1.getString("txnDateTime"));
                                    allTransactionModels.add(allTransactionModel);
                                }
                                // Shows the server's total for today's range.
                                total_amount.setText("Total Amount :"+getActivity().getResources().getString(R.string.currency)+amt);

                                alltransactionReportAdapter=new AlltransactionReportAdapter(allTransactionModels,getActivity());
                                rv_alltransaction.setAdapter(alltransactionReportAdapter);
                                alltransactionReportAdapter.notifyDataSetChanged();

                                LinearLayoutManager manager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                                rv_alltransaction.setLayoutManager(manager);
                                rv_alltransaction.setItemAnimator(new DefaultItemAnimator());
                                rv_alltransaction.setNestedScrollingEnabled(true);
                            }else{
                                mDialog.dismiss();


                            }
                            // Values other than "0" and "1" leave the "more" button as it was.
                            if(arreyBlank.equals("0")){
                                more_fragment.setVisibility(View.VISIBLE);

                            }
                            if(arreyBlank.equals("1")){
                                more_fragment.setVisibility(View.GONE);

                            }
                        }catch (JSONException e){
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });


    }
    /**
     * First-page loader for a transaction type. It sends txnType with no dates, so the range is
     * left to the server, and on success it clears the total before refilling it.
     */
    private void gettransactionFilter(String user_id, String login_code, String txnType) {
        final SimpleArcDialog mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        AndroidNetworking.post(Config.VIEW_ALL_TRANSACTION_REPORT)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .addBodyParameter("txnType", txnType)
                .addBodyParameter("PegNo", String.valueOf(page))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Stops on a reply that arrives after the fragment is detached.
                        if (!isAdded()) return;

                        try {
                            String status=response.getString("status");
                             amt = response.getString("amt");
                             arreyBlank = response.getString("arreyBlank");
                            if(status.equals("success")){
                                mDialog.dismiss();
                                allTransactionModels.clear();
                                // The total is emptied first and set again after the loop, so it
                                // stays empty if parsing a row throws.
                                total_amount.getText().clear();
                                total_lay.setVisibility(View.VISIBLE);
                                JSONArray jsonArray=response.getJSONArray("main_array");
                                for(int i=0;i<jsonArray.length();i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    AllTransactionModel allTransactionModel = new AllTransactionModel();
                                    allTransactionModel.setTxnNo(jsonObject1.getString("txnNo"));
                                    allTransactionModel.setUserName(jsonObject1.getString("userName"));
                                    allTransactionModel.setUserType(jsonObject1.getString("userType"));
                                    allTransactionModel.setTransferDetails(jsonObject1.getString("relTxnDtl"));
                                    allTransactionModel.setTxnType(jsonObject1.getString("txnType"));
                                    allTransactionModel.setWalletP(jsonObject1.getString("walletP"));
                                    allTransactionModel.setTxnAmount(jsonObject1.getString("txnAmount"));
                                    allTransactionModel.setWallet(jsonObject1.getString("wallet"));
                                    allTransactionModel.setAdminStatus(jsonObject1.getString("adminStatus"));
                                    allTransactionModel.setSource(jsonObject1.getString("source"));

                                    allTransactionModel.setTxnDateTime(jsonObject1.getString("txnDateTime"));
                                    allTransactionModels.add(allTransactionModel);
                                }
                                // Shows the server's total for the chosen type.
                                total_amount.setText("Total Amount :"+getActivity().getResources().getString(R.string.currency)+amt);

                                alltransactionReportAdapter=new AlltransactionReportAdapter(allTransactionModels,getActivity());
                                rv_alltransaction.setAdapter(alltransactionReportAdapter);
                                alltransactionReportAdapter.notifyDataSetChanged();

                                LinearLayoutManager manager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                                rv_alltransaction.setLayoutManager(manager);
                                rv_alltransaction.setItemAnimator(new DefaultItemAnimator());
                                rv_alltransaction.setNestedScrollingEnabled(true);
                            }else{
                                mDialog.dismiss();


                            }

                            // Applied whatever the status, as in the other first-page loaders.
                            if(arreyBlank.equals("0")){
                                more_fragment.setVisibility(View.VISIBLE);

                            }
                            if(arreyBlank.equals("1")){
                                more_fragment.setVisibility(View.GONE);

                            }
                        }catch (JSONException e){
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });



    }
    /**
     * First-page loader for an admin status, sent as AdminStatus with no dates, type or numbers.
     * On success it also disables the search button.
     */
    private void gettransactionStatus(String user_id, String login_code, String statType) {
        final SimpleArcDialog mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        AndroidNetworking.post(Config.VIEW_ALL_TRANSACTION_REPORT)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .addBodyParameter("AdminStatus", statType)
                .addBodyParameter("PegNo", String.valueOf(page))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;

                        try {
                            String status=response.getString("status");
                             amt = response.getString("amt");
                             arreyBlank = response.getString("arreyBlank");
                            if(status.equals("success")){
                                mDialog.dismiss();
                                allTransactionModels.clear();
                                // Only a date pick re-enables search, so after a status query the
                                // user must pick a date before searching again.
                                search_btn.setEnabled(false);
                                total_amount.getText().clear();
                                total_lay.setVisibility(View.VISIBLE);
                                JSONArray jsonArray=response.getJSONArray("main_array");
                                for(int i=0;i<jsonArray.length();i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    AllTransactionModel allTransactionModel = new AllTransactionModel();
                                    allTransactionModel.setTxnNo(jsonObject1.getString("txnNo"));
                                    allTransactionModel.setUserName(jsonObject1.getString("userName"));
                                    allTransactionModel.setUserType(jsonObject1.getString("userType"));
                                    allTransactionModel.setTransferDetails(jsonObject1.getString("relTxnDtl"));
                                    allTransactionModel.setTxnType(jsonObject1.getString("txnType"));
                                    allTransactionModel.setWalletP(jsonObject1.getString("walletP"));
                                    allTransactionModel.setTxnAmount(jsonObject1.getString("txnAmount"));
                                    allTransactionModel.setWallet(jsonObject1.getString("wallet"));
                                    allTransactionModel.setAdminStatus(jsonObject1.getString("adminStatus"));
                                    allTransactionModel.setSource(jsonObject1.getString("source"));

                                    allTransactionModel.setTxnDateTime(jsonObject1.getString("txnDateTime"));
                                    allTransactionModels.add(allTransactionModel);
                                }
                                // Shows the server's total for the chosen status.
                                total_amount.setText("Total Amount :"+getActivity().getResources().getString(R.string.currency)+amt);

                                alltransactionReportAdapter=new AlltransactionReportAdapter(allTransactionModels,getActivity());
                                rv_alltransaction.setAdapter(alltransactionReportAdapter);
                                alltransactionReportAdapter.notifyDataSetChanged();

                                LinearLayoutManager manager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                                rv_alltransaction.setLayoutManager(manager);
                                rv_alltransaction.setItemAnimator(new DefaultItemAnimator());
                                rv_alltransaction.setNestedScrollingEnabled(true);
                            }else{
                                mDialog.dismiss();


                            }
                            // Applied whatever the status; values other than "0" and "1" change
                            // nothing.
                            if(arreyBlank.equals("0")){
                                more_fragment.setVisibility(View.VISIBLE);

                            }
                            if(arreyBlank.equals("1")){
                                more_fragment.setVisibility(View.GONE);

                            }
                        }catch (JSONException e){
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });

    }


    // Loads the next page and appends it to the current list
    private void goNewxt(String user_id, String login_code, String frmdat, String t_date,String txnType,String sttaustype,String refNo,String txnNo) {
        // All eight criteria are sent at once, with empty strings for those not in use. refNo goes
        // out as MobileNo, like the reference field in the search loader, and page has already
        // been raised by the caller.
        final SimpleArcDialog mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        AndroidNetworking.post(Config.VIEW_ALL_TRANSACTION_REPORT)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .addBodyParameter("fromDate", frmdat)
                .addBodyParameter("toDate",t_date)
                .addBodyParameter("txnType",txnType)
                .addBodyParameter("MobileNo",refNo)
                .addBodyParameter("txnNo",txnNo)
                .addBodyParameter("AdminStatus",sttaustype)
                .addBodyParameter("PegNo", String.valueOf(page))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;

                        try {
                            String status=response.getString("status");

                             amt = response.getString("amt");
                             arreyBlank = response.getString("arreyBlank");
                            // Unlike the first-page loaders, the list is not cleared here, so the
                            // new rows follow those already shown.
                            if(status.equals("success")){
                                mDialog.dismiss();

                                total_lay.setVisibility(View.VISIBLE);
                                JSONArray jsonArray=response.getJSONArray("main_array");
                                for(int i=0;i<jsonArray.length();i++) {
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    AllTransactionModel allTransactionModel = new AllTransactionModel();
                                    allTransactionModel.setTxnNo(jsonObject1.getString("txnNo"));
                                    allTransactionModel.setUserName(jsonObject1.getString("userName"));
                                    allTransactionModel.setUserType(jsonObject1.getString("userType"));
                                    allTransactionModel.setTransferDetails(jsonObject1.getString("relTxnDtl"));
                                    allTransactionModel.setTxnType(jsonObject1.getString("txnType"));
                                    allTransactionModel.setWalletP(jsonObject1.getString("walletP"));
                                    allTransactionModel.setTxnAmount(jsonObject1.getString("txnAmount"));
                                    allTransactionModel.setWallet(jsonObject1.getString("wallet"));
                                    allTransactionModel.setAdminStatus(jsonObject1.getString("adminStatus"));
                                    allTransactionModel.setSource(jsonObject1.getString("source"));

                                    allTransactionModel.setTxnDateTime(jsonObject1.getString("txnDateTime"));
                                    allTransactionModels.add(allTransactionModel);
                                }
                                // The total is replaced by the amt of this reply rather than added
                                // to the previous one.
                                total_amount.setText("Total Amount :"+getActivity().getResources().getString(R.string.currency)+amt);

                                // The adapter is rebuilt over the whole grown list, so it shows
                                // every page loaded so far.
                                alltransactionReportAdapter=new AlltransactionReportAdapter(allTransactionModels,getActivity());
                                rv_alltransaction.setAdapter(alltransactionReportAdapter);

                                LinearLayoutManager manager=new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
                                rv_alltransaction.setLayoutManager(manager);
                                rv_alltransaction.setItemAnimator(new DefaultItemAnimator());
                                rv_alltransaction.setNestedScrollingEnabled(true);
                                // Applied only on success here; after a non-success reply the
                                // "more" button keeps its state so the user can press it again.
                                if(arreyBlank.equals("0")){
                                    more_fragment.setVisibility(View.VISIBLE);

                                }
                                if(arreyBlank.equals("1")){
                                    more_fragment.setVisibility(View.GONE);

                                }
                            }else{
                                // A non-success reply undoes the increment made by the "more"
                                // button, as onError does. Example: page 2 fails, page drops back
                                // to 1, and the next press asks for 2 again.
                                page = page - 1;
                                mDialog.dismiss();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();

                        }

                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        // The page asked for was not shown, so "more" asks for it again.
                        page = page - 1;
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });

    }

}
