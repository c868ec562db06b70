/*
 * Shows a seats report for the trip saved in preferences, and lets the user switch between two
 * sources of that report with a pair of radio buttons. onCreate binds the views, sets up the
 * toolbar, reads the trip from the "offlineTrip" JSON string, shows the online report first and
 * only then attaches the radio listeners. The online report comes from a cached server response
 * under "offlineReport" and fills a ListView. The offline report comes from a database query and
 * fills a RecyclerView. Both views share one no-report panel, and each show method hides the other
 * view before deciding whether that panel appears.
 */
package com.velvilix.roadwaystravel.operator.activities.offline;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OfflineTransactionDTO;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.ReportDTO;
import com.velvilix.roadwaystravel.operator.adapter.offlineAdapters.OfflineReportAdapter;
import com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters.ReportsAdapter;
import com.velvilix.roadwaystravel.operator.database.OfflineBookingsDAO;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.DownloadTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineReportActivity extends AppCompatActivity
{
    private RadioButton rBOnline, rBOffline;
    private RecyclerView rVOfflineReport;
    private ListView listViewSeatsReport;
    private LinearLayout linearLayoutNoReport;

    /**
     * Context handed to the views, adapters, DAO and dialogs below; it refers to this activity.
     */
    private OfflineReportActivity activity=this;
    private OpTripDto tripsDTO;
    /**
     * Built during field initialisation with this activity and passed only to the online report
     * adapter.
     */
    private DownloadTask downloadTask = new DownloadTask(this);
    private SharedPreferences preferences;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_report);

        // Must run first, because the later steps read gson, preferences and the views that init
        // assigns.
        init();
        populateToolBar();
        setTextsAndGetBusReport();
    }

    public void init()
    {
        rBOnline=findViewById(R.id.rBOnline);
        rBOffline=findViewById(R.id.rBOffline);
        rVOfflineReport=findViewById(R.id.rVOfflineReport);
        listViewSeatsReport=findViewById(R.id.listViewSeatsReport);
        linearLayoutNoReport=findViewById(R.id.linearLayoutNoReport);
        gson = new Gson();
        preferences = AppUtils.getPreferences(activity);
    }

    public void populateToolBar()
    {
        Toolbar toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Seats Report");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setTextsAndGetBusReport()
    {
        // The trip must already be stored as JSON under "offlineTrip". It is read once here and
        // kept in tripsDTO for the offline adapter.
        tripsDTO =gson.fromJson(preferences.getString("offlineTrip",""), OpTripDto.class);
        ((TextView)findViewById(R.id.textViewBusName)).setText(tripsDTO.getOperator());
        ((TextView)findViewById(R.id.textViewRouteName)).setText(tripsDTO.getRoute());

        // The button is checked before any listener exists, so no callback fires and the online
        // report is shown by the direct call below. Attaching the listeners first would show it
        // twice.
        rBOnline.setChecked(true);
        showOnlineReport();
        radioChangeListener();
    }

    private void radioChangeListener()
    {
        rBOnline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Each listener acts only when its own button becomes checked and ignores the
                // unchecked call, so a switch runs only the show method for the newly checked
                // button.
                if (isChecked)
                {
                    showOnlineReport();
                }
            }
        });
        rBOffline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    showOfflineReport();
                }
            }
        });
    }

    private void showOnlineReport()
    {
        // This method fills only the ListView, so the offline list is hidden first to keep just
        // one report on screen.
        rVOfflineReport.setVisibility(View.GONE);

        try
        {
            // Text that is not a JSON object throws JSONException, which is logged below and shows
            // the no-report panel.
            JSONObject response= new JSONObject(preferences.getString("offlineReport",""));

            // A missing "status" key throws JSONException and reaches the catch. Any value other
            // than "success" shows the server's "message" in an alert and leaves the list as it
            // was.
            if(response.getString("status").equals("success"))
            {
                JSONArray reportArray= response.getJSONArray("report");

                if(reportArray.length()>0)
                {
                    List<ReportDTO> reportDTOList = new ArrayList<>();

                    // Each array element is turned back into text and parsed by Gson into a
                    // ReportDTO, so an array of 3 objects gives 3 rows.
                    for (int i=0;i<reportArray.length();i++)
                    {
                        ReportDTO reportDTO= gson.fromJson(reportArray.getJSONObject(i).toString(), ReportDTO.class);
                        reportDTOList.add(reportDTO);
                    }

                    // A new adapter is built on every call, so switching back to online re-reads
                    // the cached response.
                    listViewSeatsReport.setAdapter(new ReportsAdapter(activity,reportDTOList,null,null,downloadTask));
                    listViewSeatsReport.setVisibility(View.VISIBLE);

                    linearLayoutNoReport.setVisibility(View.GONE);
                }
                else
                {
                    listViewSeatsReport.setVisibility(View.GONE);
                    linearLayoutNoReport.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                AppUtils.showAlertBox(activity,"Error!",response.getString("message"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            linearLayoutNoReport.setVisibility(View.VISIBLE);
        }
    }

    private void showOfflineReport()
    {
        listViewSeatsReport.setVisibility(View.GONE);
        // The database is queried again each time the offline button is chosen, so the list
        // reflects the bookings stored at that moment.
        List<OfflineTransactionDTO.PassengerDetailBean> searchedList= new OfflineBookingsDAO(activity).getSearchedData();

        if (searchedList.size()>0)
        {
            // The layout manager is set on each call, together with a fresh adapter that gets the
            // saved trip and the query result.
            rVOfflineReport.setLayoutManager(new LinearLayoutManager(activity));
            rVOfflineReport.setAdapter(new OfflineReportAdapter(activity,tripsDTO,searchedList));

            rVOfflineReport.setVisibility(View.VISIBLE);
            linearLayoutNoReport.setVisibility(View.GONE);
        }
        else
        {
            rVOfflineReport.setVisibility(View.GONE);
            linearLayoutNoReport.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes through onBackPressed so that it plays the same slide animation as the
                // back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applied after super.onBackPressed so that the slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
        finish();
    }
}
