/*
 * Registers an operator's phone number with the server, after the needed runtime permissions are
 * held. The Register button calls checkPermission, which may go through the system dialog and
 * onRequestPermissionsResult, and then continueClickAction checks the connection and the number
 * before callRegisterApi posts a JSON body on the Volley queue. On success the returned token code
 * is saved to preferences and TokenValidationActivity is started with request code 1. A RESULT_OK
 * returned under that code closes this screen. progressDialog is replaced on each request and
 * dismissed by whichever listener answers.
 */
package com.velvilix.roadwaystravel.operator.activities.startup;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener
{
    private RegistrationActivity activity=this;
    private EditText phoneNumberEditText;
    /**
     * Set by callRegisterApi and dismissed in both response listeners, so it must be assigned
     * before the request is queued.
     */
    private ProgressDialog progressDialog;
    /**
     * Created in initViews and stopped in onDestroy; every register request goes through it.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        initViews();
    }

    private void initViews()
    {
        TextView haveTokenTextView=  findViewById(R.id.tvHaveToken);
        Button registerButton= findViewById(R.id.buttonRegister);
        phoneNumberEditText= findViewById(R.id.phonenumber_edit_text);

        haveTokenTextView.setOnClickListener(this);

        registerButton.setOnClickListener(this);

        requestQueue= Volley.newRequestQueue(activity);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.buttonRegister:
                checkPermission();
                break;

            case R.id.tvHaveToken:
                // Lets a user who already has a code go straight to validation, and closes this
                // screen at once.
                startActivityForResult(new Intent(activity,TokenValidationActivity.class),1);
                finish();
                break;
        }
    }

    private void checkPermission()
    {
        // Before Android 6, permissions are granted at install, so the flow goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // If either permission is missing, both are requested together under request code 1,
            // which onRequestPermissionsResult matches. From Android 13 the storage permission is
            // never granted, so there only the phone permission is needed.
            if (checkSelfPermission(READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
            {
                // Both names are always requested, so grantResults has two entries whenever the
                // system returns results for this request.
                requestPermissions(new String[]{READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE}, 1);
            }
            else
            {
                continueClickAction();
            }
        }
        else
        {
            continueClickAction();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1)
        {
            // Both permissions must be granted (the storage one only before Android 13). A refusal
            // shows a dialog that cannot be cancelled; its OK asks again through checkPermission
            // unless the refusal is final, as a new request would then be refused at once.
            if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && (grantResults[1] == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU))
            {
                continueClickAction();
            }
            else
            {
                AlertDialog.Builder alertDialog = AppUtils.getAlertBox(activity, "Info!", "Please allow required permissions to use App");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("OK", (dialog, which) ->
                {
                    dialog.dismiss();
                    if (shouldShowRequestPermissionRationale(READ_PHONE_STATE) || shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE))
                    {
                        checkPermission();
                    }
                });
                alertDialog.show();
            }
        }
    }

    public void continueClickAction()
    {
        // The keyboard is hidden before any outcome, so the field error, the dialog or the
        // progress dialog is not covered.
        AppUtils.hideKeyboard(activity,getCurrentFocus());

        if (AppUtils.isConnectionAvailable(activity))
        {
            String phoneNumberValue= phoneNumberEditText.getText().toString();

            // Checks run in order: an empty number, then the AppUtils format check. A failure puts
            // an error on the field and sends nothing.
            if (phoneNumberValue.isEmpty())
            {
                phoneNumberEditText.setError("Please provide phone number ");
            }
            else if (!AppUtils.isMobileNumberValid(phoneNumberValue))
            {
                phoneNumberEditText.setError("Phone number is invalid");
            }
            else
            {
                callRegisterApi();
            }
        }
        else
        {
            AppUtils.showInternetDialog(activity);
        }
    }

    private void callRegisterApi()
    {
        // A new dialog on each call; the field is what the response and error listeners dismiss.
        progressDialog= AppUtils.createProgressDialog(activity);
        progressDialog.show();

        JSONObject data= new JSONObject();

        try
        {
            // The body carries the number as typed, the FCM token saved under "fcmToken" (an empty
            // string if none is saved), the operator id as a string and a fixed application id
            // "5".
            data.put("mobileNumber",phoneNumberEditText.getText().toString());
            data.put("tokenId",AppUtils.getPreferences(activity).getString("fcmToken",""));
            data.put("operatorId",String.valueOf(APIs.operatorId));
            data.put("applicationId","5");

        }
        catch (JSONException e)
        {
            // A failed put is only logged, and the request below is still sent with the keys added
            // so far.
            e.printStackTrace();
        }

        APIRequest request= new APIRequest(Request.Method.POST, APIs.register,data,registrationResponse(),activityErrorListener());
        AppUtils.customizeRequest(request);
        requestQueue.add(request);
    }

    private Response.Listener<JSONObject> registrationResponse()
    {
        return response ->
        {
            progressDialog.dismiss();

            try
            {
                if (response.getString("status").equals("success"))
                {
                    // Saved under "token_code" so that TokenValidationActivity can send it back as
                    // "tokenCode".
                    AppUtils.getPreferences(activity).edit().putString("token_code", response.getString("token_code")).apply();
                    // Request code 1 matches the check in onActivityResult, which closes this
                    // screen once validation reports success.
                    startActivityForResult(new Intent(activity, TokenValidationActivity.class), 1);
                }
                else
                {
                    // A non-success status keeps the user here with the server's message, so the
                    // number can be corrected and sent again.
                    AppUtils.showAlertBox(activity,"Error!",response.getString("message"));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                progressDialog.dismiss();
                AppUtils.JSONExceptionDialog(activity);
            }
        };
    }

    private Response.ErrorListener activityErrorListener()
    {
        return  error ->
        {
            error.printStackTrace();
            progressDialog.dismiss();
            // The alert text is built from the Volley error by AppUtils.errorListener.
            AppUtils.showAlertBox(activity,"Error!",AppUtils.errorListener(error));
        };
    }

    @Override
    protected void onDestroy() {
        // The queue is stopped when the screen is destroyed, so it does not keep dispatching after
        // the activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful validation closes registration. Backing out of the validation screen
        // returns here with the number still filled in.
        if ((requestCode==1) && (resultCode == Activity.RESULT_OK))
        {
            finish();
        }
    }
}
