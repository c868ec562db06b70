/*
 * Shows the trips between two places for one day and lets the user step the day forward or back.
 * onCreate wires the views and reads the "to", "from" and "tripDate" extras. setDate then renders
 * the date, stores it as journeyDate and fetches trips; both arrow buttons shift the shared
 * Calendar by one day and go through setDate again. The Volley response listener parses the trips,
 * sorts them by departure time and binds them to the list. Picking a trip opens
 * SeatLayoutActivity, and a cancelled result from it closes this screen as well.
 */
package com.velvilix.roadwaystravel.customer.activities;

import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.DTOs.TripsDto;
import com.velvilix.roadwaystravel.customer.adapter.TripsAdapter;
import com.velvilix.roadwaystravel.customer.listeners.TripSelectedListener;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.DateUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripsActivity extends AppCompatActivity implements View.OnClickListener, TripSelectedListener {

    /**
     * Request code for the SeatLayoutActivity launch; onActivityResult compares against it so that
     * results from other launches are ignored.
     */
    private int requestCodeActivity = 1;
    private ProgressDialog progressDialog;
    private RecyclerView rVTrips;
    private TextView tVJourneyDate, tVError;
    private ImageView imageViewBackButton;
    /**
     * journeyDate is the date currently shown, in yyyy-MM-dd form and sent to the API. checkDate
     * keeps the intent's date and never changes after getIntentData.
     */
    private String to, from, journeyDate, checkDate;
    private LinearLayout linearLayoutNoTripFound;
    private RequestQueue requestQueue;


    /**
     * Shared by getIntentData and onClick; each use resets it with setTime before shifting, so no
     * earlier offset leaks into the next step.
     */
    private Calendar cal = Calendar.getInstance();
    private TripsActivity activity = this;
    /**
     * Parses departure times in the "hh:mm a" pattern. Locale.ENGLISH keeps the AM/PM marker
     * matching on devices set to other languages.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips);
        // init must run first: setDate, reached from getIntentData, writes to tVJourneyDate and
        // imageViewBackButton, and getTrips uses progressDialog and requestQueue.
        init();
        getIntentData();
        // Runs after getIntentData because the title is built from the from and to fields it
        // fills.
        initToolbar();
    }


    public void init() {
        tVError = findViewById(R.id.tVError);
        rVTrips = findViewById(R.id.rVTrips);
        tVJourneyDate = findViewById(R.id.textViewTripJourneyDate);
        imageViewBackButton = findViewById(R.id.imageViewBackButton);
        linearLayoutNoTripFound = findViewById(R.id.linearLayoutNoTripFound);
        imageViewBackButton.setOnClickListener(this);
        findViewById(R.id.imageViewNextButton).setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        // The user can dismiss the dialog, but that does not cancel the request already queued.
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Loading...");
        requestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    public void initToolbar() {
        setSupportActionBar(findViewById(R.id.tripsToolbar));
        // A missing extra shows up as the text "null" in the title, because string concatenation
        // turns a null reference into that text.
        getSupportActionBar().setTitle(from + " - " + to);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void getIntentData() {
        to = getIntent().getStringExtra("to");
        from = getIntent().getStringExtra("from");
        // Both start as the intent's date; only journeyDate moves when the arrows are used.
        checkDate = journeyDate = getIntent().getStringExtra("tripDate");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            // A date that fails to parse is only printed, so no date label is set and no trips are
            // fetched.
            cal.setTime(sdf.parse(journeyDate));
            setDate(cal);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes a Calendar already set to the target day, shows it, stores it as journeyDate and
     * reloads trips for it.
     */
    private void setDate(Calendar calendar) {

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12 for the month name and the
        // formatted date.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        String date = day + DateUtils.getDateSuffix(day) + " " + DateUtils.getMonthName(month) + " " + year;
        tVJourneyDate.setText(date);

        // Zero-padded like the intent's "tripDate": 5 March 2024 gives "2024-03-05". The
        // back-button check below is an exact string match against checkDate.
        journeyDate = String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day);

        // No going back before the initially requested date
        if (journeyDate.equals(checkDate)) {
            imageViewBackButton.setVisibility(View.GONE);
        }

        // Every date change fetches again. When offline, only the dialog is shown and the previous
        // list stays on screen.
        if (AppUtils.isConnectionAvailable(activity))
            getTrips();
        else AppUtils.showInternetDialog(activity);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.imageViewBackButton:
                // Parses the current journeyDate and subtracts a day. Calendar carries the change
                // across months and years, so 2024-03-01 becomes 2024-02-29.
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    cal.setTime(sdf2.parse(journeyDate));
                    cal.add(Calendar.DAY_OF_MONTH, -1);
                    setDate(cal);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.imageViewNextButton:
                // Any step forward moves past the initial date, so going back is allowed again.
                imageViewBackButton.setVisibility(View.VISIBLE);
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                try {
                    cal.setTime(sdf1.parse(journeyDate));
                    // Adding a day rolls over the year as well: 2024-12-31 becomes 2025-01-01.
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    setDate(cal);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void getTrips() {
        progressDialog.show();
        JSONObject params = new JSONObject();
        try {
            params.put("from", getIntent().getStringExtra("from"));
            params.put("to", getIntent().getStringExtra("to"));
            // This is the yyyy-MM-dd value last set by setDate, not the on-screen label.
            params.put("date", journeyDate);
            params.put("opId", APIs.operatorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        APIRequest jsonObjectRequest = new APIRequest(Request.Method.POST, APIs.getTrips, params, tripsResponse(), errorListener());
        AppUtils.customizeRequest(jsonObjectRequest);
        requestQueue.add(jsonObjectRequest);
    }

    private Response.Listener<JSONObject> tripsResponse() {
        return response -> {
            System.out.println("response:: " + response);
            try {
                int status = response.getInt("status");
                // Status 1 carries a "trips" array. Any other status shows the server's "message"
                // in place of the list.
                if (status == 1) {
                    JSONArray tripsArray = response.getJSONArray("trips");
                    if (tripsArray.length() > 0) {
                        Gson gson = new Gson();
                        List<TripsDto> trips = new ArrayList<>();

                        for (int i = 0; i < tripsArray.length(); i++) {

                            JSONObject tripObject = tripsArray.getJSONObject(i);
                            // Gson fills each TripsDto from the trip's JSON by matching field
                            // names.
                            TripsDto tripsDto = gson.fromJson(tripObject.toString(), TripsDto.class);
                            trips.add(tripsDto);
                        }
                        for (TripsDto trip : trips) {
                            try {
                                // A time that fails to parse is only logged; the trip keeps no
                                // departure Date and is listed after the others.
                                trip.setDepartureTimeDate(sdf.parse(trip.getDepartureTime()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // When either time is null, Boolean.compare(false, true) returns -1, which
                        // puts parsed times first; two nulls compare as equal. Otherwise trips are
                        // ordered by time of day, since only the time was parsed.
                        Collections.sort(trips, new Comparator<TripsDto>() {
                            @Override
                            public int compare(TripsDto o1, TripsDto o2) {
                                if (o1.getDepartureTimeDate() == null || o2.getDepartureTimeDate() == null)
                                    return Boolean.compare(o1.getDepartureTimeDate() == null, o2.getDepartureTimeDate() == null);
                                return o1.getDepartureTimeDate().compareTo(o2.getDepartureTimeDate());
                            }
                        });

                        rVTrips.setLayoutManager(new LinearLayoutManager(activity));
                        // Inside the lambda, this refers to the activity, so it acts as the
                        // TripSelectedListener for the adapter.
                        rVTrips.setAdapter(new TripsAdapter(activity, trips, this));
                        rVTrips.setVisibility(View.VISIBLE);
                        linearLayoutNoTripFound.setVisibility(View.GONE);
                    } else {
                        // An empty array shows the no-trip layout and leaves tVError's text as it
                        // was.
                        rVTrips.setVisibility(View.GONE);
                        linearLayoutNoTripFound.setVisibility(View.VISIBLE);
                    }

                } else {
                    rVTrips.setVisibility(View.GONE);
                    tVError.setText(response.getString("message"));
                    linearLayoutNoTripFound.setVisibility(View.VISIBLE);
                }
                progressDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                rVTrips.setVisibility(View.GONE);
                tVError.setText("Please select the printing device");
                linearLayoutNoTripFound.setVisibility(View.VISIBLE);
            }
        };

    }

    private Response.ErrorListener errorListener() {
        return error -> {
            error.printStackTrace();
            progressDialog.dismiss();
            // The text shown comes from AppUtils.errorListener, which is given the Volley error.
            tVError.setText(AppUtils.errorListener(error));
            rVTrips.setVisibility(View.GONE);
            linearLayoutNoTripFound.setVisibility(View.VISIBLE);
        };
    }

    @Override
    public void onTripSelected(boolean status, TripsDto bus) {

        Intent intent = new Intent(activity, SeatLayoutActivity.class);
        // The DTO travels inside the Intent as an extra, so TripsDto has to be Serializable or
        // Parcelable.
        intent.putExtra("busDetails", bus);
        intent.putExtra("from", from);
        intent.putExtra("to", to);
        // Sends the on-screen label built in setDate(), not the yyyy-MM-dd journeyDate.
        intent.putExtra("tripDate", tVJourneyDate.getText().toString());

        // ActivityOptions.makeCustomAnimation needs API 16. Older devices start the activity
        // without the custom animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.anim.anim1, R.anim.anim2);
            Bundle bndlanimation = options.toBundle();
            startActivityForResult(intent, requestCodeActivity, bndlanimation);
        } else
            startActivityForResult(intent, requestCodeActivity);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not cancellations leave this screen open.
        if (requestCode == requestCodeActivity) {
            // Android also returns RESULT_CANCELED when SeatLayoutActivity finishes without
            // setting a result. This screen then closes with the same code, passing it on to its
            // caller.
            if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the queue created in init, so requests still waiting are not dispatched after the
        // screen is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed so the slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through the same path, so it gets the same slide
            // animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
