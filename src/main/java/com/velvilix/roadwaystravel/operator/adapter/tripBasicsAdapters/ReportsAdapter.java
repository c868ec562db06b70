/*
 * Shows one ticket report row per ReportDTO for a trip and lets an operator act on each ticket
 * from a settings dialog: edit passenger details, change the price, change seats, download a PDF,
 * print over Bluetooth or send an SMS. getView binds the row and, when a trip is set, wires the
 * seat icon to showChalaniSettingDialog. Each network action goes through the shared Volley queue
 * and the single progress dialog; its response listener updates the same ReportDTO in place and
 * calls notifyDataSetChanged to redraw it. The details flow runs paxDetailResponse, then
 * addDetailsDialog, which must call confirmDialogInit before the render and button helpers,
 * because they read the view fields it assigns.
 */
package com.velvilix.roadwaystravel.operator.adapter.tripBasicsAdapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.operator.DTOs.OpTripDto;
import com.velvilix.roadwaystravel.operator.DTOs.ReportDTO;
import com.velvilix.roadwaystravel.operator.activities.tripBasics.UpdateSeatsActivity;
import com.velvilix.roadwaystravel.operator.enums.RoleEnum;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;
import com.velvilix.roadwaystravel.utilities.BluetoothPrinterDialog;
import com.velvilix.roadwaystravel.utilities.DateUtils;
import com.velvilix.roadwaystravel.utilities.DownloadTask;
import com.google.android.material.textfield.TextInputLayout;
import com.hornet.dateconverter.DateConverter;
import com.hornet.dateconverter.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsAdapter extends BaseAdapter
{
    /**
     * Trimmed text from the details form, written by getDialogEditText and read by the validation
     * calls and updateDetails.
     */
    private String ticketNum="",remark="",passengerName="",passengerNum="",pickUp="",agentName="";
    private Calendar calendar;
    private Context context;
    /**
     * totalEditAmount carries the total computed by the price TextWatcher to
     * updateTicketPriceResponse. detailsValid collects the results of the four validation calls
     * made from a single Continue click.
     */
    private double totalEditAmount=0; private boolean detailsValid;
    private LayoutInflater inflater;
    /**
     * Dialogs are kept as fields so callbacks run later, including network responses, can dismiss
     * them. progressDialog is one instance shared by every request this adapter sends.
     */
    private AlertDialog detailsDialog,sendSMSDialog,progressDialog,editPriceDialog,chalaniSettingDialog;
    private SharedPreferences preferences; private RequestQueue requestQueue;
    private OpTripDto tripDto;
    /**
     * These views belong to the details dialog built most recently. confirmDialogInit reassigns
     * them every time it runs.
     */
    private TextInputLayout iLName,iLPhone,iLAgent,iLPickUp,iLTicket,iLRemarks;
    private LinearLayout lLExtraInfo;
    private List<ReportDTO> reportDTOList; private final DownloadTask downloadTask;
    private EditText eTPickUp,eTRemarks,eTAgentName,eTicketNumber,eTPassengerNum,eTPassengerName;


    public ReportsAdapter(Context context, List<ReportDTO> reportDTOList, OpTripDto tripDto, Calendar calendar, DownloadTask downloadTask)
    {
        this.context=context;
        this.tripDto=tripDto;
        this.calendar=calendar;
        this.reportDTOList=reportDTOList;
        this.downloadTask= downloadTask;
        inflater=LayoutInflater.from(context);
        preferences = AppUtils.getPreferences(context);
        // The adapter owns its own request queue, and every request from any row goes through it.
        requestQueue= Volley.newRequestQueue(context);
        progressDialog=AppUtils.progressDialog(context,"Please wait..");
    }

    @Override
    public int getCount()
    {
        return reportDTOList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused without inflating again. Every text field is set again below,
        // so it never shows the previous ticket's values.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.row_report_layout, null);
        }
        final ReportDTO report = reportDTOList.get(position);

        ((TextView)convertView.findViewById(R.id.remarks)).setText(report.getRemark());
        ((TextView)convertView.findViewById(R.id.tVPrice)).setText(report.getTotalAmt());
        ((TextView)convertView.findViewById(R.id.booked_by)).setText(report.getBookedBy());
        ((TextView)convertView.findViewById(R.id.passenger)).setText(report.getPassenger());
        ((TextView)convertView.findViewById(R.id.seat_number)).setText(report.getSeat());
        ((TextView)convertView.findViewById(R.id.tVIssueDate)).setText(formatIssueDate(report.getIssuedDate()));
        ((TextView)convertView.findViewById(R.id.ticket_number)).setText(report.getTicketId());
        ((TextView)convertView.findViewById(R.id.boarding_point)).setText(report.getPickupPoint());

        ImageView ivSeat=convertView.findViewById(R.id.iVSeat);
        if(tripDto!=null)
        {
            // The settings icon is active only when the user has the EDIT_CHALANI role and the
            // screen's date is not in the past. Otherwise the plain seat icon is shown and clicks
            // do nothing.
            boolean editChalani=AppUtils.checkRoleExists(context,RoleEnum.EDIT_CHALANI.getRoleVal()) && !AppUtils.isPreviousDate(calendar);
            ivSeat.setImageResource(editChalani ? R.drawable.setting : R.drawable.report_seat);
            ivSeat.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(editChalani)
                    {
                        // A ticket whose isEsewaFlg is true does not open the settings dialog.
                        if(!report.isEsewaFlg())
                        {
                            showChalaniSettingDialog(report);
                        }
                    }
                }
            });
        }
        else
        {
            ivSeat.setImageResource(R.drawable.report_seat);
        }
        return convertView;
    }

    private void showChalaniSettingDialog(final ReportDTO report)
    {
        View customDialogView = inflater.inflate(R.layout.layout_chalani_setting, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LinearLayout lLEditSeatDetails=customDialogView.findViewById(R.id.lLEditSeatDetails);
        LinearLayout lLEditDetails =customDialogView.findViewById(R.id.lLEditDetails);
        LinearLayout lLEditPrice =customDialogView.findViewById(R.id.lLEditPrice);

        // Checks the role again but not the date. The seat-details and edit-details entries both
        // follow this result, while the price, PDF, print and SMS entries stay as the layout
        // defines them.
        boolean editChalani = AppUtils.checkRoleExists(context, RoleEnum.EDIT_CHALANI.getRoleVal());
        lLEditSeatDetails.setVisibility(editChalani ? View.VISIBLE : View.GONE);
        lLEditDetails.setVisibility(!editChalani ? View.GONE : View.VISIBLE);

        View.OnClickListener clickOnDialogButton = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // One listener serves all six entries and tells them apart by view id.
                switch (view.getId())
                {
                    case R.id.lLEditDetails:
                        progressDialog.show();
                        // The ticket id is appended to the passenger-detail URL. paxDetailResponse
                        // decides which form to show from the reply.
                        String url=APIs.passengerDetail+report.getTicketId();
                        APIRequest request = new APIRequest(Request.Method.GET, url, paxDetailResponse(report), errorListener());
                        AppUtils.customizeRequest(request);
                        requestQueue.add(request);
                        break;

                    case R.id.lLEditPrice:
                        View editPriceView = inflater.inflate(R.layout.layout_edit_price,null);
                        AlertDialog.Builder builder= new AlertDialog.Builder(context);
                        TextView tVSeat=editPriceView.findViewById(R.id.tVSeats);
                        TextView tVOriginalPrice=editPriceView.findViewById(R.id.tVOriginalPrice);
                        final TextView tVTotalPrice=editPriceView.findViewById(R.id.tVTotalPrice);
                        Button btnCancel=editPriceView.findViewById(R.id.btnCancel);
                        Button btnSave=editPriceView.findViewById(R.id.btnSave);
                        final EditText eTEditedPrice=editPriceView.findViewById(R.id.eTEditedPrice);
                        final EditText eTRemarks=editPriceView.findViewById(R.id.eTRemarks);
                        tVSeat.setText(report.getSeat());
                        tVOriginalPrice.setText("Rs.  "+report.getTotalAmt());

                        // The watcher recomputes the total on every keystroke, so totalEditAmount
                        // always matches the text most recently typed.
                        eTEditedPrice.addTextChangedListener(new TextWatcher()
                        {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after)
                            {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count)
                            {
                                // An empty entry, or a lone decimal point, counts as 0. For example,
                                // seats "A1,A2,A3" at 500 give a total of 1500.0.
                                String price = eTEditedPrice.getText().toString();
                                double editedPrice = price != null && price.replace(".", "").length() > 0 ? Double.parseDouble(price) : 0;

                                // The seat count is the number of comma-separated entries, so a
                                // single seat "A1" counts as 1.
                                int seatNumber = report.getSeat().split(",").length;
                                totalEditAmount = seatNumber * editedPrice;
                                tVTotalPrice.setText("Rs.  "+totalEditAmount);
                            }

                            @Override
                            public void afterTextChanged(Editable s)
                            {

                            }
                        });

                        btnCancel.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                editPriceDialog.dismiss();
                            }
                        });
                        btnSave.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                String price=eTEditedPrice.getText().toString();
                                // Rejects both an empty field and a lone ".".
                                if(!price.replace(".", "").isEmpty())
                                {
                                    String remarks=eTRemarks.getText().toString();
                                    double editedPrice = Double.parseDouble(price);
                                    // Only the settings dialog closes here. The edit-price dialog
                                    // stays open until updateTicketPriceResponse reports success,
                                    // so a failed update can be retried from it.
                                    chalaniSettingDialog.dismiss();
                                    updateTicketPrice(report,remarks,editedPrice);
                                }
                                else
                                {
                                    AppUtils.showErrorTitleBox(context,"price required!!!");
                                }
                            }
                        });
                        builder.setView(editPriceView);
                        editPriceDialog=builder.create();
                        editPriceDialog.setCancelable(false);
                        editPriceDialog.show();
                        break;

                    case R.id.lLEditSeatDetails:
                        chalaniSettingDialog.dismiss();
                        Intent intent = new Intent(context, UpdateSeatsActivity.class);
                        intent.putExtra("tripDetail", tripDto);
                        intent.putExtra("reportDTO", report);
                        ((Activity)context).startActivityForResult(intent, 101);
                        break;

                    case R.id.lLDownloadPDF:
                        String pdfUrl =APIs.pdfDownload+report.getTicketId();
                        System.out.println("url::: "+pdfUrl);
                        // The download itself is left to the DownloadTask passed in by the
                        // constructor. The settings dialog closes once the download has been
                        // started.
                        downloadTask.initDownload(pdfUrl);
                        chalaniSettingDialog.dismiss();
                        break;

                    case R.id.lLPrintTicket:
                        printDialog(report);
                        chalaniSettingDialog.dismiss();
                        break;

                    case R.id.lLSendSMS:
                        // The SMS confirmation opens on top of the settings dialog.
                        // sendSMSResponse closes both of them once the server answers with status
                        // 1.
                        sendSmsDialog(report);
                        break;
                }
            }
        };
        lLEditDetails.setOnClickListener(clickOnDialogButton);
        lLEditSeatDetails.setOnClickListener(clickOnDialogButton);
        lLEditPrice.setOnClickListener(clickOnDialogButton);
        customDialogView.findViewById(R.id.lLDownloadPDF).setOnClickListener(clickOnDialogButton);
        customDialogView.findViewById(R.id.lLPrintTicket).setOnClickListener(clickOnDialogButton);
        customDialogView.findViewById(R.id.lLSendSMS).setOnClickListener(clickOnDialogButton);
        dialogBuilder.setView(customDialogView);
        chalaniSettingDialog = dialogBuilder.create();
        chalaniSettingDialog.show();
    }

    private void updateTicketPrice(final ReportDTO reportDTO,String remarks,double editedPrice)
    {
        progressDialog.show();
        JSONObject jsonObject=new JSONObject();
        try
        {
            // The server receives the per-seat price the user typed, not the multiplied total.
            jsonObject.put("ticketPrice",editedPrice);
            jsonObject.put("remarks",remarks);
            jsonObject.put("ticketSrlNo",reportDTO.getTicketId());
            APIRequest request = new APIRequest(Request.Method.POST, APIs.updateTicketPrice, jsonObject, updateTicketPriceResponse(reportDTO), errorListener());
            request.setRetryPolicy(AppUtils.retryPolicy());
            requestQueue.add(request);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            AppUtils.JSONExceptionDialog(context);
        }
    }

    private Response.Listener<JSONObject> updateTicketPriceResponse(final ReportDTO reportDTO)
    {
        return response->
        {
            progressDialog.dismiss();
            System.out.println("response:: "+response);
            try
            {
                String status = response.getString("status");
                // This endpoint reports its outcome as the string "success". The SMS endpoint
                // instead uses an integer status of 1.
                if (status.equals("success"))
                {
                    editPriceDialog.dismiss();
                    AppUtils.showSuccessBox(context,"successfully updated");
                    // The row shows the locally computed total rather than a value returned by the
                    // server. For example, two seats at 650 are shown as "1300.0".
                    reportDTO.setTotalAmt(String.valueOf(totalEditAmount));
                    notifyDataSetChanged();
                }
                else
                {
                    String message=response.getString("message");
                    AppUtils.showErrorTitleBox(context,message);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        };
    }

    public void printDialog(final ReportDTO reportDTO)
    {
        // Printing only starts after the user confirms. Cancel just closes the prompt.
        AlertDialog.Builder alertDialog = AppUtils.getAlertBox(context,"Success!","Would you like to print a ticket?");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                setupPrintData(reportDTO);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void setupPrintData(ReportDTO reportDTO)
    {
        List<String> ticketLines = new ArrayList<>();
        // Builds the ticket body line by line. The rows of "=" mark the sections, and the lines
        // print in this order.
        ticketLines.add(tripDto.getRoute());
        ticketLines.add("Ticket No. : "+reportDTO.getTicketId());
        ticketLines.add("Issued On: "+formatIssueDate(reportDTO.getIssuedDate()));
        ticketLines.add("================================");
        ticketLines.add("Journey Date: " +tripDto.getDate());
        // The arrival time is derived from the departure time, so a departure string that cannot
        // be parsed gives an empty arrival value.
        ticketLines.add("Arrival Time: " +getArrivalTime(tripDto.getDepartureTime()));
        ticketLines.add("Departure Time: " +tripDto.getDepartureTime());
        ticketLines.add("PickUp Point: "+reportDTO.getPickupPoint());
        ticketLines.add("================================");
        ticketLines.add("Bus Type: " + tripDto.getBusType());
        ticketLines.add("Bus Num: " + tripDto.getBusNo());
        ticketLines.add("================================");
        ticketLines.add("Seat No.(s): "+reportDTO.getSeat());
        ticketLines.add("Rate: " + tripDto.getTicketPrice());

        // When the trip's multi-detail flag is "true", in any letter case, the total price line is
        // left off the printout.
        if(!tripDto.getMultiDetail().equalsIgnoreCase("true"))
        {
            ticketLines.add("Total Price: "+reportDTO.getTotalAmt());
        }

        List<String> passengerInfo = getInfoList(reportDTO);
        // The ticket lines and the optional passenger lines are passed separately to the Bluetooth
        // printer dialog.
        BluetoothPrinterDialog printerDialog = new BluetoothPrinterDialog(context,ticketLines,passengerInfo);
        printerDialog.setCancelable(false);
    }

    // Arrival time printed on the ticket is 30 minutes before departure
    private String getArrivalTime(String departureTime)
    {
        // Parsed and formatted in English, the language of the server's AM/PM marker.
        SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
        // Stays empty if parsing fails, so the ticket line then reads "Arrival Time: ".
        String arrivalTime="";
        try
        {
            Date d = formatter.parse(departureTime);
            // 30 * 60000 is 1,800,000 ms. A departure of "7:15 PM" gives "6:45 PM", and "12:10 AM"
            // wraps around to "11:40 PM", because only the time of day is parsed.
            arrivalTime =formatter.format(new Date(d.getTime() - 30 * 60000));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            System.out.println("Parse exception");
        }
        return arrivalTime;
    }

    private List<String> getInfoList(ReportDTO reportDTO)
    {
        List<String> passengerInfo=new ArrayList<>();

        // Each of these three values must be non-null, since each is compared with "" below. An
        // empty value leaves its line out, so the list can have anywhere from 0 to 3 entries.
        String passenger=reportDTO.getPassenger();
        String bookedBy =reportDTO.getBookedBy();
        String remark=reportDTO.getRemark();

        if(!passenger.equals(""))
        {
            passengerInfo.add("Passenger: "+passenger);
        }
        if(!bookedBy.equals(""))
        {
            passengerInfo.add("Booked By: "+ bookedBy);
        }
        if(!remark.equals(""))
        {
            passengerInfo.add("Remark: "+remark);
        }
        return passengerInfo;
    }

    private void sendSmsDialog(final ReportDTO report)
    {
        // Asks for confirmation first. sendMTicket then fetches the message text and the phone
        // number from the server.
        String msg="Would you like to send sms to the ticket: "+report.getTicketId();
        View customDialogView = AppUtils.getConfirmDialogView(context,"Send mTicket SMS",msg,true);
        Button btnOK= customDialogView.findViewById(R.id.btnOK);
        btnOK.setText("Send SMS");

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(customDialogView);
        sendSMSDialog = dialogBuilder.create();

        View.OnClickListener clickOnDialogButton = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switch (view.getId())
                {
                    case R.id.btnOK:
                        sendMTicket(report);
                        break;

                    case R.id.btnCancel:
                        sendSMSDialog.dismiss();
                        break;
                }
            }
        };

        btnOK.setOnClickListener(clickOnDialogButton);
        customDialogView.findViewById(R.id.btnCancel).setOnClickListener(clickOnDialogButton);
        sendSMSDialog.show();
    }

    private void sendMTicket(ReportDTO report)
    {
        progressDialog.show();
        String url= APIs.sendSMS+report.getTicketId();
        // The ticket id is appended to the SMS URL. The reply supplies the message body and the
        // contact number.
        APIRequest request = new APIRequest(Request.Method.GET, url, sendSMSResponse(), errorListener());
        request.setRetryPolicy(AppUtils.retryPolicy());
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> sendSMSResponse()
    {
        return new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                progressDialog.dismiss();
                System.out.println("response:: "+response);
                try
                {
                    // Any status other than 1 shows the server's message and keeps both dialogs
                    // open.
                    int status = response.getInt("status");
                    if(status==1)
                    {
                        sendSMSDialog.dismiss();
                        chalaniSettingDialog.dismiss();
                        String sms = response.getString("msgBody");
                        String number = response.getString("contactNo");

                        // Opens the device's SMS app with the number and text filled in. The user
                        // still sends the message from that app.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms",number,null));
                        intent.putExtra("sms_body",sms);
                        context.startActivity(intent);
                    }
                    else
                    {
                        String message=response.getString("message");
                        AppUtils.showErrorTitleBox(context,message);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.Listener<JSONObject> paxDetailResponse(final ReportDTO report)
    {
        return new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                progressDialog.dismiss();
                System.out.println("response:: "+response);
                try
                {
                    String status = response.getString("status");
                    if (status.equals("success"))
                    {
                        chalaniSettingDialog.dismiss();
                        // detailStatus 1 means no details were stored, so the user can choose to
                        // open an empty form. 2 means details exist and are prefilled into the
                        // form. Any other value only logs.
                        int inputType = response.getInt("detailStatus");
                        System.out.println("status:: "+inputType);
                        if (inputType == 1)
                        {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle("No Details To Edit!");
                            alertDialog.setMessage("No details were input while booking.\n\nWould you like to add details to this trip?");
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    addDetailsDialog(null,report);
                                }
                            });

                            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();

                        }
                        else if (inputType == 2)
                        {
                            addDetailsDialog(response,report);
                        }
                        else
                        {
                            System.out.println("inputType 2");
                        }
                    }
                    else
                    {
                        String message=response.getString("message");
                        AppUtils.showErrorTitleBox(context,message);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

    private void addDetailsDialog(JSONObject jsonObject,final ReportDTO report)
    {
        // The form is only offered when the opPassengerInfo preference is true. Otherwise the user
        // is told to choose detail fields in Trip Settings first.
        if (preferences.getBoolean("opPassengerInfo", false))
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            // confirmDialogInit must run first, because the next two calls use the EditText and
            // TextInputLayout fields it assigns.
            View dialogView = confirmDialogInit();

            checkAndRenderActionType(dialogView,jsonObject);
            dialogButtonsAction(dialogView,report);

            dialogBuilder.setView(dialogView);
            detailsDialog = dialogBuilder.create();
            detailsDialog.show();
        }
        else
        {
            AppUtils.showAlertBox(context,"Detail Setting","You have not selected any detail option from Trip Settings.\n\n" +
                    "Please select your desired detail input field from Trip Settings and try again.");
        }
    }

    private View confirmDialogInit()
    {
        View customDialogView = inflater.inflate(R.layout.layout_op_confirm_dialog, null);
        iLName=customDialogView.findViewById(R.id.iLName); iLPhone=customDialogView.findViewById(R.id.iLPhone);
        iLAgent=customDialogView.findViewById(R.id.iLAgent); iLPickUp=customDialogView.findViewById(R.id.iLPickUp);
        iLTicket=customDialogView.findViewById(R.id.iLTicket); iLRemarks=customDialogView.findViewById(R.id.iLRemarks);
        lLExtraInfo=customDialogView.findViewById(R.id.lLExtraInfo);

        eTPickUp=customDialogView.findViewById(R.id.eTPickUpPoint); eTRemarks=customDialogView.findViewById(R.id.eTRemarks);
        eTAgentName=customDialogView.findViewById(R.id.eTAgentName);eTicketNumber=customDialogView.findViewById(R.id.eTicketNumber);
        eTPassengerNum=customDialogView.findViewById(R.id.eTPassPhoneNum); eTPassengerName=customDialogView.findViewById(R.id.eTPassengerName);

        // The agent name starts from the saved preference. checkAndRenderEditText replaces it when
        // stored ticket details include an agent.
        eTAgentName.setText(preferences.getString("agentName",""));

        return customDialogView;
    }

    private void checkAndRenderActionType(View dialogView,JSONObject jsonObject)
    {
        // Reuses the booking confirm layout, hiding its pickup and drop spinners, price section
        // and mid-point checkbox so only the detail inputs show.
        dialogView.findViewById(R.id.lLPassengerDetail).setVisibility(View.VISIBLE);
        dialogView.findViewById(R.id.tVDialogMsg).setVisibility(View.INVISIBLE);

        dialogView.findViewById(R.id.rLSpinnerPickup).setVisibility(View.GONE);
        dialogView.findViewById(R.id.lLPriceDetails).setVisibility(View.GONE);
        dialogView.findViewById(R.id.rLSpinnerDrop).setVisibility(View.GONE);
        dialogView.findViewById(R.id.cBMidPoint).setVisibility(View.GONE);

        checkAndRenderEditText("checkAgentName",iLAgent,"agent",jsonObject,eTAgentName);
        checkAndRenderEditText("pickUpPoint",iLPickUp,"pickupPoint",jsonObject,eTPickUp);
        checkAndRenderEditText("ticketNumber",iLTicket,"ticketNo",jsonObject,eTicketNumber);

        // Stored details are prefilled, so a field left alone keeps its value.
        if(jsonObject!=null)
        {
            eTPassengerName.setText(jsonObject.optString("passengerName"));
            eTPassengerNum.setText(jsonObject.optString("phoneNo"));
            eTRemarks.setText(jsonObject.optString("remark"));
        }
    }

    private void checkAndRenderEditText(String key,TextInputLayout inputLayout,String ticketKey, JSONObject jsonObject,EditText editText)
    {
        // Only the presence of the preference key matters, not its stored value. Showing any one
        // of the three optional fields also reveals the extra-info section.
        if (preferences.contains(key)) {
            inputLayout.setVisibility(View.VISIBLE);
            lLExtraInfo.setVisibility(View.VISIBLE);
            if(jsonObject!=null)
            {
                try
                {
                    // If the reply lacks ticketKey, the exception is caught and the field keeps
                    // its current text, such as the preference-based agent name.
                    editText.setText(jsonObject.getString(ticketKey));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            inputLayout.setVisibility(View.GONE);
        }
    }

    private void dialogButtonsAction(View dialogView,final ReportDTO report)
    {
        dialogView.findViewById(R.id.buttonContinue).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // detailsValid starts true and any failed check clears it. All four checks always
                // run, so every invalid visible field gets its own error message.
                detailsValid=true;
                getDialogEditText();

                passengerDetailValidation(iLName,passengerName,null);
                // A non-null third argument adds the mobile-number check. Name, pickup and agent
                // only have to be non-empty.
                passengerDetailValidation(iLPhone,passengerNum,"");
                passengerDetailValidation(iLPickUp,pickUp,null);
                passengerDetailValidation(iLAgent,agentName,null);

                System.out.println("cheker:: "+detailsValid);
                if(detailsValid)
                {
                    updateDetails(report);
                }
            }
        });

        dialogView.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                detailsDialog.dismiss();
            }
        });
    }

    private void getDialogEditText()
    {
        // Reads every field even when its layout is hidden. updateDetails sends all six values
        // either way.
        agentName=eTAgentName.getText().toString().trim();
        pickUp=eTPickUp.getText().toString().trim();
        remark=eTRemarks.getText().toString().trim();
        ticketNum=eTicketNumber.getText().toString().trim();
        passengerNum=eTPassengerNum.getText().toString().trim();
        passengerName=eTPassengerName.getText().toString().trim();
    }

    private void passengerDetailValidation(TextInputLayout textInputLayout,String passengerDetail,String numValidation)
    {
        // Hidden fields are never validated, so an empty hidden pickup still passes.
        if (textInputLayout.getVisibility() == View.VISIBLE)
        {
            if (passengerDetail.isEmpty())
            {
                textInputLayout.setError("required!");
                detailsValid = false;
            }
            else
            {
                if(numValidation!=null)
                {
                    if(!AppUtils.isMobileNumberValid(passengerDetail))
                    {
                        textInputLayout.setError("Not a valid mobile number!");
                        detailsValid = false;
                    }
                }
            }
        }
    }

    private void updateDetails(final ReportDTO report)
    {
        progressDialog.show();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("remark", remark);
            // Marks the ticket as having details, which is the value paxDetailResponse treats as
            // prefillable on the next edit.
            jsonObject.put("detailStatus", 2);
            jsonObject.put("agent", agentName);
            jsonObject.put("ticketNo", ticketNum);
            jsonObject.put("pickupPoint", pickUp);
            jsonObject.put("phoneNo", passengerNum);
            jsonObject.put("passengerName", passengerName);
            jsonObject.put("ticketSrlNo", report.getTicketId());
        }
        catch (JSONException e)
        {
            // If building the body throws, the request is still sent with whatever keys were
            // already added.
            e.printStackTrace();
        }

        // The same JSON object goes both into the body and into the listener, so the row is
        // updated from exactly the values sent.
        APIRequest request = new APIRequest(Request.Method.POST, APIs.updatePassengerDetail, jsonObject, updateDetailResponse(report,jsonObject), errorListener());
        AppUtils.customizeRequest(request);
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> updateDetailResponse(final ReportDTO report, final JSONObject details)
    {
        return new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                progressDialog.dismiss();
                System.out.println("response:: " + response);
                try
                {
                    String status = response.getString("status");
                    if (status.equals("success"))
                    {
                        AlertDialog.Builder alertDialog = AppUtils.getAlertBox(context,"Success!","Ticket details successfully Updated");
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try
                                {
                                    String passengerName=details.getString("passengerName");
                                    String passengerNum=details.getString("phoneNo");
                                    // The row shows the passenger as the name and number joined by
                                    // " - ". Pickup point and ticket number are sent but are not
                                    // copied into the row.
                                    String passengerInfo=passengerName+" - "+passengerNum;
                                    report.setPassenger(passengerInfo);
                                    report.setRemark(details.getString("remark"));
                                    report.setBookedBy(details.getString("agent"));
                                    notifyDataSetChanged();
                                    dialog.dismiss();
                                    // Closes the details form as well as this alert.
                                    detailsDialog.dismiss();
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        });

                        alertDialog.show();
                    } else {
                        String message = response.getString("message");
                        AppUtils.showAlertBox(context,"Error!", message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Shared by every request. It closes the progress dialog so a failed call never leaves it
     * spinning, then shows the Volley error.
     */
    private Response.ErrorListener errorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                volleyError.printStackTrace();
                progressDialog.dismiss();
                AppUtils.showErrorDialog(context,volleyError);
            }
        };
    }

    private String formatIssueDate(String date)
    {
        // Parses the issue timestamp and converts it with DateConverter.getNepaliDate. It returns
        // year, month label and day joined by "-", or "" if parsing fails.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:SS");
        String datetime="";
        try
        {
            // This local Calendar shadows the field, so the trip's calendar is left untouched.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sdf.parse(date));
            Model model = new DateConverter().getNepaliDate(calendar);
            // getMonth() is offset by one before the lookup, so the month index passed to
            // DateUtils starts at 1.
            String month = DateUtils.getNepaliMonth(model.getMonth()+1);
            datetime=model.getYear()+"-"+month+"-"+model.getDay();

        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return datetime;
    }
}
