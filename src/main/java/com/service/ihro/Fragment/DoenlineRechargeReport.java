/*
 * Shows the recharge history of the logged-in user's downline, fetched page by page from one
 * server endpoint, with a total amount and a button that loads the next page. onCreateView reads
 * the user id and login code from the register store, loads today's records and wires up the date
 * search, the name search and the "more" button. All four request methods post to
 * Config.GET_DOWNLINE_RECHARGE_URL with PegNo taken from the shared page field. The three search
 * methods clear and refill one shared list, while goNewxt appends to it. The filters of the last
 * search are kept in the "Pagination Details" store, and "more" reads them back so later pages
 * repeat the same query, while the server's arreyBlank flag decides whether "more" stays visible.
 */
package com.service.ihro.Fragment;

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
import android.widget.TextView;
import android.widget.Toast;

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
import com.service.ihro.Adpter.RechargeHistoryListAdapter;
import com.service.ihro.Config;
import com.service.ihro.Model.RechargeHistoryModel;
import com.service.ihro.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view references, the page counter and the single list behind the recycler view; every
 * network callback writes its results into these fields when it returns.
 */
public class DoenlineRechargeReport extends Fragment {
    private EditText from_date, to_date;
    private Button search_btn, search_byuser_btn, more_fragment;
    private TextView total_amount;
    private RecyclerView rv_dowmlinerch_history;
    private EditText full_name, disttributer_full_name, retailer_full_name;
    private Spinner spnsearchUser;
    private LinearLayout prefer_section;
    /**
     * Last arreyBlank value from any response: "0" shows the more button, "1" hides it, and any
     * other value leaves the button as it was.
     */
    private String arreyBlank;
    private int firstVisibleItem, totalItemCount, visibleItemCount;
    String cuurentdate;
    int year;
    int month;
    int dayOfMonth;
    Calendar calendar;
    DatePickerDialog datePickerDialog;
    String frmDate, toDate;
    /**
     * u_id and log_code come from the register store and are sent with every request; MOBPref2
     * holds the name filter read back from the pagination store when "more" is pressed.
     */
    String log_ID, log_code, u_id, amt, user_type, MOBPref, OPERRATOR, MOBPref2;
    String pref;
    /**
     * One list instance for the life of the fragment: search responses clear and refill it,
     * goNewxt appends to it, and each response hands it to a new adapter.
     */
    ArrayList<RechargeHistoryModel> rechargeHistoryModels;
    /**
     * prefs_register supplies the login values; prefs_paginationdata_Downline holds the filters of
     * the last search so that "more" can repeat them.
     */
    SharedPreferences prefs_register, prefs_paginationdata_Downline;
    RechargeHistoryListAdapter rechargeHistoryListAdapter;
    LinearLayoutManager manager;
    String SOURCE;
    String userType, selectedUserType;
    /**
     * Filters read back from the pagination store just before a "more" request; a key that was
     * never stored reads as an empty string.
     */
    String USERTYPE = "", USERDISRTRIBUTOR = "", USERRETAILER = "", FROMDT, TODT;

    public DoenlineRechargeReport() {
        // Required empty public constructor
    }

    /**
     * Text of the last name search. The date search and the first load also send this field as
     * UserAlter, so a name typed earlier still goes with a later date search.
     */
    String filterData = "";
    /**
     * Zero-based page index, sent to the server as PegNo. Searches reset it, "more" raises it and a
     * failed "more" lowers it again.
     */
    private int page = 0;
    private int limit = 15;
    private int previousTotal = 0;
    private int visibleThreshold = 10;
    private boolean load = true;

    /**
     * Text of the distributor and retailer fields, taken when the date search runs and sent as
     * UserAlterSuperDistributor and UserAlterRetailer.
     */
    private String distributerUerName = "", retailerUsrName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    String[] uType = {
            "All",
            "Distributor",
            "Retailer"
    };
    /**
     * Choices shown in the user-type spinner; its listener maps "All" to type "0" and "Retailer"
     * to type "3".
     */
    String[] uType2 = {
            "All",
            "Retailer"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.float_downline_report, container, false);
        // Both stores are private to the app; the register store is only read here, never written.
        prefs_register = getActivity().getSharedPreferences("Register Details", Context.MODE_PRIVATE);
        prefs_paginationdata_Downline = getActivity().getSharedPreferences("Pagination Details", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs_paginationdata_Downline.edit();
        // The pagination store is emptied each time the view is built, so a "more" pressed before
        // any search falls back to today's date rather than to filters left over from an earlier
        // screen.
        editor.clear();
        editor.commit();
        // Missing keys give empty strings, and those empty strings are then sent as UserId and
        // LoginCode.
        u_id = prefs_register.getString("USER_ID", "");
        log_code = prefs_register.getString("LOGIN_CODE", "");
        user_type = prefs_register.getString("USER_TYPE", "");
        rechargeHistoryModels = new ArrayList<>();
        from_date = view.findViewById(R.id.from_date);
        to_date = view.findViewById(R.id.to_date);
        search_btn = view.findViewById(R.id.search_btn);
        search_byuser_btn = view.findViewById(R.id.search_byuser_btn);
        total_amount = view.findViewById(R.id.total_amount);
        more_fragment = view.findViewById(R.id.more_fragment);
        rv_dowmlinerch_history = view.findViewById(R.id.rv_dowmlinerch_history);
        spnsearchUser = view.findViewById(R.id.spnsearchUser);
        full_name = view.findViewById(R.id.full_name);
        disttributer_full_name = view.findViewById(R.id.disttributer_full_name);
        retailer_full_name = view.findViewById(R.id.retailer_full_name);
        prefer_section = view.findViewById(R.id.prefer_section);
        // Today's year, month and day, taken once when the view is built, are the starting date of
        // both pickers, even if they are opened later.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // Only the shorter choice list goes into the spinner, so "Distributor" cannot be picked
        // here.
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, uType2);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnsearchUser.setAdapter(adapter2);
        // Turns the spinner choice into the type code sent as downlineUserType and shows or hides
        // the name fields to match.
        spnsearchUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                userType = spnsearchUser.getSelectedItem().toString();
                // "All" hides the whole name section and empties both name fields, so no earlier
                // name is sent with a type-"0" search.
                if (userType.equals("All")) {
                    selectedUserType = "0";
                    prefer_section.setVisibility(View.GONE);
                    disttributer_full_name.getText().clear();
                    retailer_full_name.getText().clear();
                }
                // "Retailer" shows the section with only the retailer field, and empties the
                // hidden distributor field so its old text is not sent.
                if (userType.equals("Retailer")) {
                    selectedUserType = "3";
                    prefer_section.setVisibility(View.VISIBLE);
                    disttributer_full_name.setVisibility(View.GONE);
                    retailer_full_name.setVisibility(View.VISIBLE);
                    disttributer_full_name.getText().clear();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // These dates are zero-padded, while the pickers below write month and day with no
        // padding.
        SimpleDateFormat currentDates = new SimpleDateFormat("yyyy-MM-dd");
        Date c = new Date();
        // Today's date, used for the first load and for "more" when no search was stored.
        cuurentdate = currentDates.format(c);
        from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click; it always opens at the date captured when
                // the view was built, not at the text already in the field.
                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int mYear, int mmonth, int mday) {
                        // DatePicker months start at zero, so a March pick arrives as 2 and is
                        // written as 3; single-digit months and days are written without a leading
                        // zero.
                        from_date.setText(mYear + "-" + (mmonth + 1) + "-" + mday);
                        // Picking either date enables the search button.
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
                    public void onDateSet(DatePicker view, int mYear, int mmonth, int mday) {
                        to_date.setText(mYear + "-" + (mmonth + 1) + "-" + mday);
                        search_btn.setEnabled(true);
                    }
                }, year, month, dayOfMonth);

                datePickerDialog.show();
            }
        });
        // Loads the next page of whatever query is currently shown, by replaying the filters that
        // the last search stored.
        more_fragment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FROMDT = prefs_paginationdata_Downline.getString("FROMDT", "");
                TODT = prefs_paginationdata_Downline.getString("TODT", "");
                MOBPref2 = prefs_paginationdata_Downline.getString("MOBPref2", "");
                USERTYPE = prefs_paginationdata_Downline.getString("SELECTED TYPE", "");
                USERDISRTRIBUTOR = prefs_paginationdata_Downline.getString("DISTRIBUTOR USERNAME", "");
                USERRETAILER = prefs_paginationdata_Downline.getString("RETAILER USERNAME", "");

                // The filters come back from the pagination store, so the next page uses the same
                // dates, type and names as the last search. Empty values mean no search has been
                // stored yet, and the next page continues the first load with today's date.
                if (FROMDT.equals("") && TODT.equals("") && MOBPref2.equals("")) {
                    // page is raised before the call because goNewxt sends the current value.
                    // Example: after the first load page is 0, so the first "more" sends PegNo 1;
                    // if that fails, page drops back to 0 and the next "more" asks for 1 again.
                    page++;
                    goNewxt(u_id, log_code, cuurentdate, cuurentdate, MOBPref2, USERTYPE, USERDISRTRIBUTOR, USERRETAILER);
                } else {
                    // After a name search the stored dates are empty and only MOBPref2 is set, so
                    // this branch sends empty dates with the typed name as UserAlter.
                    page++;
                    goNewxt(u_id, log_code, FROMDT, TODT, MOBPref2, USERTYPE, USERDISRTRIBUTOR, USERRETAILER);
                }
            }
        });

        // Date search: stores its filters, resets paging and replaces the list with the first page
        // of results.
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These locals hide the fields of the same names, so frmDate and toDate on the
                // fragment are not set here.
                String frmDate = from_date.getText().toString();
                String toDate = to_date.getText().toString();
                distributerUerName = disttributer_full_name.getText().toString();
                retailerUsrName = retailer_full_name.getText().toString();
                // A new search starts at page 0, so "more" afterwards asks for page 1 of this
                // query rather than continuing an older one.
                page = 0;
                // The store is not cleared here, so a name saved by an earlier name search under
                // MOBPref2 stays and "more" sends it as UserAlter.
                SharedPreferences.Editor editor = prefs_paginationdata_Downline.edit();
                editor.putString("FROMDT", frmDate);
                editor.putString("TODT", toDate);
                editor.putString("SELECTED TYPE", selectedUserType);
                editor.putString("DISTRIBUTOR USERNAME", distributerUerName);
                editor.putString("RETAILER USERNAME", retailerUsrName);
                // The filters are saved before the request is sent, so they are in place for
                // "more" even if this request fails.
                editor.apply();
                // filterData is the text of the last name search, or empty if none has run since
                // the fragment was made.
                getFundDrechargre(u_id, log_code, frmDate, toDate, filterData, selectedUserType, distributerUerName, retailerUsrName);
                // Hides the soft keyboard that may still be open from the name fields.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        search_byuser_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 0;
                // The name search also starts again at page 0. Only the typed text is stored; the
                // date and type filters stored before are dropped, as this search sends none.
                filterData = full_name.getText().toString();
                SharedPreferences.Editor editor = prefs_paginationdata_Downline.edit();
                editor.clear();
                editor.putString("MOBPref2", filterData);
                editor.apply();
                // This request carries no dates, type or distributor and retailer names, only the
                // typed text and the page.
                getFundDrechargreName(u_id, log_code, filterData);
            }
        });

        // First load: today's recharges, at page 0.
        getFundDrechargreSecond(u_id, log_code, cuurentdate, cuurentdate, filterData);

        return view;
    }


    // get Fund Recharge History
    private void getFundDrechargre(String user_id, String login_code, String frmdat, String t_date, String us_alter, String usertype, String userDistri, String userRetailer) {
        // Posts the date search with the type and name filters and, on success, replaces the list,
        // the total and the more-button state. The progress dialog is shown before the call, and
        // the success, error and non-success paths all close it.
        final SimpleArcDialog mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        // PegNo is read from page when the request is built, so a change to page after this call
        // does not affect it.
        AndroidNetworking.post(Config.GET_DOWNLINE_RECHARGE_URL)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .addBodyParameter("fromDate", frmdat)
                .addBodyParameter("toDate", t_date)
                .addBodyParameter("UserAlter", us_alter)
                .addBodyParameter("PegNo", String.valueOf(page))
                .addBodyParameter("downlineUserType", usertype)
                .addBodyParameter("UserAlterSuperDistributor", userDistri)
                .addBodyParameter("UserAlterRetailer", userRetailer)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the fragment has left its activity, when
                        // getActivity would return null; the callback then stops and changes
                        // nothing.
                        if (!isAdded()) return;
                        try {
                            // All three keys are read before the status check, so a reply missing
                            // any of them throws JSONException and the rest of the handler is
                            // skipped.
                            String status = response.getString("status");
                            String amt = response.getString("amt");
                            arreyBlank = response.getString("arreyBlank");
                            if (status.equals("success")) {
                                mDialog.dismiss();
                                // Clearing first makes a new search replace the shown rows instead
                                // of adding to them.
                                rechargeHistoryModels.clear();
                                // The date fields are emptied only on success; the dates
                                // themselves stay in the pagination store for "more".
                                from_date.getText().clear();
                                to_date.getText().clear();
                                JSONArray jsonArray = response.getJSONArray("main_array");
                                // Each element of main_array must carry every key read below; a
                                // missing key throws and stops the loop, leaving the list holding
                                // only the rows read so far.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    RechargeHistoryModel r_history_model = new RechargeHistoryModel();
                                    r_history_model.setOperatorName(jsonObject.getString("operatorName"));
                                    r_history_model.setApiOprID(jsonObject.getString("apiOprID"));
                                    r_history_model.setUserName(jsonObject.getString("userName"));
                                    r_history_model.setUserType(jsonObject.getString("userType"));
                                    r_history_model.setTxnNo(jsonObject.getString("txnNo"));
                                    r_history_model.setMobileNo(jsonObject.getString("MobileNo"));
                                    r_history_model.setTxnAmount(jsonObject.getString("amount"));
                                    r_history_model.setComm(jsonObject.getString("comm"));
                                    r_history_model.setAdminStatus(jsonObject.getString("adminStatus"));
                                    r_history_model.setTxnDateTime(jsonObject.getString("txnDateTime"));
                                    rechargeHistoryModels.add(r_history_model);
                                }

                                // amt is shown exactly as the server sends it, after the currency
                                // string from resources.
                                total_amount.setText("Total Amount :" + getActivity().getResources().getString(R.string.currency) + amt);
                                // A new adapter and a new layout manager are set on every
                                // successful response, each over the same shared list.
                                rechargeHistoryListAdapter = new RechargeHistoryListAdapter(rechargeHistoryModels, getActivity());
                                rv_dowmlinerch_history.setAdapter(rechargeHistoryListAdapter);
                                rechargeHistoryListAdapter.notifyDataSetChanged();

                                manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                                rv_dowmlinerch_history.setLayoutManager(manager);
                                rv_dowmlinerch_history.setItemAnimator(new DefaultItemAnimator());

                                rv_dowmlinerch_history.setNestedScrollingEnabled(true);

                                // arreyBlank "0" keeps "more" available and "1" hides it; with any
                                // other value the button keeps its earlier visibility.
                                if (arreyBlank.equals("0")) {
                                    more_fragment.setVisibility(View.VISIBLE);
                                }
                                if (arreyBlank.equals("1")) {
                                    more_fragment.setVisibility(View.GONE);
                                }
                            } else {
                                // On a non-success status only the dialog is closed; the list, the
                                // total and the date fields keep what they showed before.
                                mDialog.dismiss();
                            }
                        } catch (JSONException ex) {
                            // Parse errors are only printed; no message is shown.
                            ex.printStackTrace();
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
     * Like the date search, but with no progress dialog and no user type or name parameters.
     * Network errors leave the screen unchanged, with a message.
     */
    private void getFundDrechargreSecond(String user_id, String login_code, String frmdat, String t_date, String us_alter) {
        // Sends no downlineUserType or name fields; called once from onCreateView with today's
        // date as both ends of the range.
        AndroidNetworking.post(Config.GET_DOWNLINE_RECHARGE_URL)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .addBodyParameter("fromDate", frmdat)
                .addBodyParameter("toDate", t_date)
                .addBodyParameter("UserAlter", us_alter)
                .addBodyParameter("PegNo", String.valueOf(page))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Same guard as the other callbacks: nothing is touched once the fragment
                        // is detached.
                        if (!isAdded()) return;
                        try {
                            String status = response.getString("status");
                            String amt = response.getString("amt");
                            arreyBlank = response.getString("arreyBlank");
                            // This method has no else branch: on any other status the list, the
                            // total and the more button stay as they were.
                            if (status.equals("success")) {
                                // Clearing here also drops anything a quick "more" may have
                                // appended before this first reply arrived.
                                rechargeHistoryModels.clear();
                                JSONArray jsonArray = response.getJSONArray("main_array");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    RechargeHistoryModel r_history_model = new RechargeHistoryModel();
                                    r_history_model.setOperatorName(jsonObject.getString("operatorName"));
                                    r_history_model.setApiOprID(jsonObject.getString("apiOprID"));
                                    r_history_model.setUserName(jsonObject.getString("userName"));
                                    r_history_model.setUserType(jsonObject.getString("userType"));
                                    r_history_model.setTxnNo(jsonObject.getString("txnNo"));
                                    r_history_model.setMobileNo(jsonObject.getString("MobileNo"));
                                    r_history_model.setTxnAmount(jsonObject.getString("amount"));
                                    r_history_model.setComm(jsonObject.getString("comm"));
                                    r_history_model.setAdminStatus(jsonObject.getString("adminStatus"));
                                    r_history_model.setTxnDateTime(jsonObject.getString("txnDateTime"));
                                    rechargeHistoryModels.add(r_history_model);
                                }

                                total_amount.setText("Total Amount :" + getActivity().getResources().getString(R.string.currency) + amt);
                                rechargeHistoryListAdapter = new RechargeHistoryListAdapter(rechargeHistoryModels, getActivity());
                                rv_dowmlinerch_history.setAdapter(rechargeHistoryListAdapter);
                                rechargeHistoryListAdapter.notifyDataSetChanged();

                                manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                                rv_dowmlinerch_history.setLayoutManager(manager);
                                rv_dowmlinerch_history.setItemAnimator(new DefaultItemAnimator());

                                rv_dowmlinerch_history.setNestedScrollingEnabled(true);

                                // The same flag rule as the date search decides whether "more"
                                // appears after the first load.
                                if (arreyBlank.equals("0")) {
                                    more_fragment.setVisibility(View.VISIBLE);
                                }
                                if (arreyBlank.equals("1")) {
                                    more_fragment.setVisibility(View.GONE);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        // No dialog is shown by this method, so on error only the message appears.
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });
    }

    // get Recharge History By Name
    private void getFundDrechargreName(String user_id, String login_code, String downline) {
        // Posts a name-only search and, on success, replaces the list with its results; the dialog
        // shows while the request runs.
        final SimpleArcDialog mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        // Without fromDate and toDate, which records the server returns for a name alone is up to
        // the server.
        AndroidNetworking.post(Config.GET_DOWNLINE_RECHARGE_URL)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .addBodyParameter("UserAlter", downline)
                .addBodyParameter("PegNo", String.valueOf(page))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            String status = response.getString("status");
                            String amt = response.getString("amt");
                            arreyBlank = response.getString("arreyBlank");
                            if (status.equals("success")) {
                                mDialog.dismiss();
                                // Clearing makes a name search replace the shown rows, just as the
                                // date search does.
                                rechargeHistoryModels.clear();
                                JSONArray jsonArray = response.getJSONArray("main_array");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    RechargeHistoryModel r_history_model = new RechargeHistoryModel();
                                    r_history_model.setOperatorName(jsonObject.getString("operatorName"));
                                    r_history_model.setApiOprID(jsonObject.getString("apiOprID"));
                                    r_history_model.setUserName(jsonObject.getString("userName"));
                                    r_history_model.setUserType(jsonObject.getString("userType"));
                                    r_history_model.setTxnNo(jsonObject.getString("txnNo"));
                                    r_history_model.setMobileNo(jsonObject.getString("MobileNo"));
                                    r_history_model.setTxnAmount(jsonObject.getString("amount"));
                                    r_history_model.setComm(jsonObject.getString("comm"));
                                    r_history_model.setAdminStatus(jsonObject.getString("adminStatus"));
                                    r_history_model.setTxnDateTime(jsonObject.getString("txnDateTime"));
                                    rechargeHistoryModels.add(r_history_model);
                                }

                                total_amount.setText("Total Amount :" + getActivity().getResources().getString(R.string.currency) + amt);
                                rechargeHistoryListAdapter = new RechargeHistoryListAdapter(rechargeHistoryModels, getActivity());
                                rv_dowmlinerch_history.setAdapter(rechargeHistoryListAdapter);
                                rechargeHistoryListAdapter.notifyDataSetChanged();

                                manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                                rv_dowmlinerch_history.setLayoutManager(manager);
                                rv_dowmlinerch_history.setItemAnimator(new DefaultItemAnimator());

                                rv_dowmlinerch_history.setNestedScrollingEnabled(true);

                                // The flag set here decides whether "more" can continue this name
                                // search, which it does from the MOBPref2 value stored by the
                                // click handler.
                                if (arreyBlank.equals("0")) {
                                    more_fragment.setVisibility(View.VISIBLE);
                                }
                                if (arreyBlank.equals("1")) {
                                    more_fragment.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-success reply closes the dialog and leaves the earlier
                                // rows on screen.
                                mDialog.dismiss();
                            }
                        } catch (JSONException e) {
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
    private void goNewxt(String user_id, String login_code, String frmdat, String t_date, String us_alter, String usertype, String userDistri, String userRetailer) {
        // Sends the same parameters as the date search, filled by the "more" handler with the
        // stored filters and the raised page.
        final SimpleArcDialog mDialog = new SimpleArcDialog(getActivity());
        mDialog.setConfiguration(new ArcConfiguration(getActivity()));
        mDialog.show();
        AndroidNetworking.post(Config.GET_DOWNLINE_RECHARGE_URL)
                .addBodyParameter("UserId", user_id)
                .addBodyParameter("LoginCode", login_code)
                .addBodyParameter("fromDate", frmdat)
                .addBodyParameter("toDate", t_date)
                .addBodyParameter("UserAlter", us_alter)
                .addBodyParameter("PegNo", String.valueOf(page))
                .addBodyParameter("downlineUserType", usertype)
                .addBodyParameter("UserAlterSuperDistributor", userDistri)
                .addBodyParameter("UserAlterRetailer", userRetailer)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) return;
                        try {
                            String status = response.getString("status");
                            String amt = response.getString("amt");
                            // arreyBlank is read before the status check, so the more button
                            // follows this page's flag.
                            arreyBlank = response.getString("arreyBlank");
                            if (status.equals("success")) {
                                mDialog.dismiss();
                                // No clear here: the rows of this page go after those already
                                // shown. Example: with 15 rows shown and a page of 12, the list
                                // holds 27.
                                JSONArray jsonArray = response.getJSONArray("main_array");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    RechargeHistoryModel r_history_model = new RechargeHistoryModel();
                                    r_history_model.setOperatorName(jsonObject.getString("operatorName"));
                                    r_history_model.setApiOprID(jsonObject.getString("apiOprID"));
                                    r_history_model.setUserName(jsonObject.getString("userName"));
                                    r_history_model.setUserType(jsonObject.getString("userType"));
                                    r_history_model.setTxnNo(jsonObject.getString("txnNo"));
                                    r_history_model.setMobileNo(jsonObject.getString("MobileNo"));
                                    r_history_model.setTxnAmount(jsonObject.getString("amount"));
                                    r_history_model.setComm(jsonObject.getString("comm"));
                                    r_history_model.setAdminStatus(jsonObject.getString("adminStatus"));
                                    r_history_model.setTxnDateTime(jsonObject.getString("txnDateTime"));
                                    rechargeHistoryModels.add(r_history_model);
                                }
                                // The total is replaced by this response's amt, not added to the
                                // earlier total.
                                total_amount.setText("Total Amount :" + getActivity().getResources().getString(R.string.currency) + amt);
                                // A new adapter is set over the grown list, so the recycler view
                                // shows all of it, old rows first.
                                rechargeHistoryListAdapter = new RechargeHistoryListAdapter(rechargeHistoryModels, getActivity());
                                rv_dowmlinerch_history.setAdapter(rechargeHistoryListAdapter);

                                manager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
                                rv_dowmlinerch_history.setLayoutManager(manager);
                                rv_dowmlinerch_history.setItemAnimator(new DefaultItemAnimator());

                                rv_dowmlinerch_history.setNestedScrollingEnabled(true);

                                if (arreyBlank.equals("0")) {
                                    more_fragment.setVisibility(View.VISIBLE);
                                }
                                if (arreyBlank.equals("1")) {
                                    more_fragment.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-success reply lowers page again, so the next "more" asks
                                // for the same page instead of skipping it.
                                page--;
                                mDialog.dismiss();
                            }
                        } catch (JSONException e) {
                            // A parse error leaves page raised, so the next "more" asks for the
                            // page after it.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (!isAdded()) return;
                        // The page asked for was not shown, so "more" asks for it again.
                        page--;
                        mDialog.dismiss();
                        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_LONG).show();
                    }
                });

    }

}
