/*
 * Verifies the code an operator received after registration by sending it to the server with the
 * stored token code, and marks the app as logged in on success. The code either arrives in the
 * "otp" intent extra, which fills the pin view and starts validation at once, or is typed and
 * submitted with the button. Both paths go through askPermission, which calls
 * callTokenValidationAPI directly or after READ_PHONE_STATE is granted in
 * onRequestPermissionsResult. The token field carries the code between these steps. On success,
 * loggedIn is set to true, SplashActivity is opened and RESULT_OK is returned to the caller before
 * this screen finishes; a failure shows a dialog and keeps the screen open.
 */
package com.velvilix.roadwaystravel.operator.activities.startup;

import static android.Manifest.permission.READ_PHONE_STATE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.chaos.view.PinView;
import com.velvilix.roadwaystravel.R;
import com.velvilix.roadwaystravel.customer.activities.SplashActivity;
import com.velvilix.roadwaystravel.utilities.APIRequest;
import com.velvilix.roadwaystravel.utilities.APIs;
import com.velvilix.roadwaystravel.utilities.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenValidationActivity extends AppCompatActivity implements View.OnClickListener
{
    private EditText tokenEditText;
    private ProgressDialog progressDialog;
    private RequestQueue queue;
    private TokenValidationActivity activity = this;
    /**
     * Holds the code to send; it is filled from the intent extra or the pin view and read by
     * callTokenValidationAPI.
     */
    private String token = "";
    private PinView pVCode;
    /**
     * The preferences that supply "token_code" for the request body.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_validation);
        initViews();
    }

    private void initViews()
    {
        pVCode= findViewById(R.id.pVCode);
        preferences= AppUtils.getPreferences(activity);
        tokenEditText= findViewById(R.id.token_edit_text);
        queue= Volley.newRequestQueue(activity);

        findViewById(R.id.submit_button).setOnClickListener(activity);
        // With a code in the extra, validation starts without a tap. This runs before the text
        // listener below is added, so filling the pin view here does not trigger that listener.
        if (getIntent().getStringExtra("otp")!=null)
        {
            pVCode.setText(getIntent().getStringExtra("otp"));
            token= getIntent().getStringExtra("otp");
            askPermission();
        }

        pVCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit restores the normal line colour, which clears the red mark left by a
                // code that was too short.
                pVCode.setLineColor(ResourcesCompat.getColor(getResources(),R.color.colorPrimaryDark,null));
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // No result is set, so the caller receives RESULT_CANCELED and RegistrationActivity stays
        // open.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_right);
    }

    @Override
    protected void onDestroy()
    {
        // Stops the queue's dispatching when the screen is destroyed.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.submit_button:

                // Without a connection, the tap does nothing else here.
                if (AppUtils.isConnectionAvailable(activity))
                {
                    token= pVCode.getText().toString();

                    // A code shorter than four characters only turns the line red and sends
                    // nothing. For example, "123" is held back, while "1234" goes on to the
                    // permission check.
                    if (token.length() < 4)
                    {
                        pVCode.setLineColor(ResourcesCompat.getColor(getResources(),R.color.red,null));
                    }
                    else
                    {
                        askPermission();
                    }
                }
                break;
        }
    }

    public void askPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Only the phone-state permission is needed here, requested under code 1, which
            // onRequestPermissionsResult matches.
            if (checkSelfPermission(READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            {
                requestPermissions(new String[]{READ_PHONE_STATE}, 1);
            }
            else
            {
                callTokenValidationAPI();
            }
        }
        else
        {
            callTokenValidationAPI();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1)
        {
            // A refusal does nothing more; another tap on submit runs askPermission again.
            if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                callTokenValidationAPI();
            }
        }
    }

    private void callTokenValidationAPI()
    {
        // Created on each call and kept in the field that both listeners dismiss.
        progressDialog= AppUtils.createProgressDialog(activity);
        progressDialog.show();

        JSONObject data= new JSONObject();

        try
        {
            // The body sends the entered code, the "token_code" that RegistrationActivity saved
            // (an empty string if none was saved), and the same application and operator ids that
            // registration sends.
            data.put("mobileVerificationCode",token);
            data.put("tokenCode",preferences.getString("token_code",""));
            data.put("applicationId","5");
            data.put("operatorId",String.valueOf(APIs.operatorId));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        APIRequest request= new APIRequest(Request.Method.POST,APIs.verifyOperator,data,tokenValidationResponse(),activityErrorListener());
        AppUtils.customizeRequest(request);
        queue.add(request);
    }

    private Response.Listener<JSONObject> tokenValidationResponse() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                progressDialog.dismiss();
                System.out.println("response:: "+response);
                try
                {
                    if (response.getString("status").equals("success"))
                    {
                        // apply updates the in-memory preferences at once and writes them to disk
                        // in the background.
                        SharedPreferences.Editor editor = AppUtils.getPreferences(activity).edit();
                        editor.putBoolean("loggedIn",true);
                        editor.apply();

                        // The result is set before finish so that RegistrationActivity sees
                        // RESULT_OK under request code 1 and closes, leaving the splash screen on
                        // top.
                        startActivity(new Intent(activity, SplashActivity.class));
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        AppUtils.showAlertBox(activity,"Error!",response.getString("message"));
                    }
                }
                catch (JSONException e)
                {
                    // A response that lacks "status", or lacks "message" after a failure, is only
                    // logged. The progress dialog was already dismissed at the top.
                    e.printStackTrace();
                }
            }
        };
    }

    private Response.ErrorListener activityErrorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                error.printStackTrace();
                progressDialog.dismiss();
                // The message shown is built from the Volley error by AppUtils.
                AppUtils.showErrorDialog(activity,error);
            }
        };
    }

    /**
     * Shows a success dialog with two exits. Both return RESULT_OK to the caller and finish this
     * screen, but only "Go to app" also sets loggedIn and opens SplashActivity.
     */
    public void successfulValidationResponseHandler()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Success!");
        builder.setMessage("Congratulations! You are now successfully registered in Travel Nepal Operator application");
        builder.setPositiveButton("Go to app", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SharedPreferences.Editor editor = AppUtils.getPreferences(activity).edit();
                editor.putBoolean("loggedIn",true);
                editor.apply();

                startActivity(new Intent(activity, SplashActivity.class));
                dialog.dismiss();

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        builder.setNegativeButton("Go later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Returns RESULT_OK without setting loggedIn, so registration closes while the
                // login flag stays as it was.
                dialog.dismiss();

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        builder.show();
    }
}
