/*
 * Shared helpers for the app: one private SharedPreferences file holding the login flag and the
 * role set, a network check, Volley retry settings and error texts, and ready-made alert, progress
 * and confirm dialogs. The dialog helpers build on each other: showErrorDialog maps a VolleyError
 * to text for showErrorTitleBox, and showErrorTitleBox, showSuccessBox and showInternetDialog all
 * go through showAlertBox, which builds on getAlertBox.
 */
package com.velvilix.roadwaystravel.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.velvilix.roadwaystravel.R;

import java.util.Calendar;
import java.util.Collections;

public class AppUtils
{
    /**
     * Every caller that reads preferences through getPreferences shares this one file, so
     * SplashActivity's login flag and ROLES live together.
     */
    private static final String PREFERENCES_NAME = "roadways_travel";
    /**
     * The logged-in operator's roles, a string set of RoleEnum values.
     */
    public static final String ROLES = "roles";

    public static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isConnectionAvailable(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // first.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showInternetDialog(Context context)
    {
        showAlertBox(context, "No Internet!", "There is no internet connection. Please connect and try again.");
    }

    public static void customizeRequest(Request<?> request)
    {
        // Replaces the request's retry policy with the one from retryPolicy; call it before the
        // request is queued.
        request.setRetryPolicy(retryPolicy());
    }

    /**
     * 30 seconds for a slow network, and no second try, so that a request is never sent twice.
     */
    public static DefaultRetryPolicy retryPolicy()
    {
        return new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    /**
     * The text shown to the user for a failed request.
     */
    public static String errorListener(VolleyError error)
    {
        // The checks run from the most specific to the least; a ServerError without a
        // networkResponse falls through to the generic text. For example, a ServerError with
        // status 500 yields "Server error (500). Please try again later."
        if (error instanceof NoConnectionError)
        {
            return "Could not connect to the server. Please check your internet connection.";
        }
        if (error instanceof TimeoutError)
        {
            return "The server took too long to answer. Please try again.";
        }
        if (error instanceof ServerError && error.networkResponse != null)
        {
            return "Server error (" + error.networkResponse.statusCode + "). Please try again later.";
        }
        return "Something went wrong. Please try again.";
    }

    public static void showErrorDialog(Context context, VolleyError error)
    {
        showErrorTitleBox(context, errorListener(error));
    }

    public static AlertDialog.Builder getAlertBox(Context context, String title, String message)
    {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    public static void showAlertBox(Context context, String title, String message)
    {
        // The OK button only dismisses; callers that need an action use getAlertBox and add their
        // own buttons.
        getAlertBox(context, title, message).setPositiveButton("OK", (dialog, which) -> dialog.dismiss()).show();
    }

    public static void showErrorTitleBox(Context context, String message)
    {
        showAlertBox(context, "Error!", message);
    }

    public static void showSuccessBox(Context context, String message)
    {
        showAlertBox(context, "Success!", message);
    }

    public static void JSONExceptionDialog(Context context)
    {
        showErrorTitleBox(context, "The server's answer could not be read. Please try again.");
    }

    public static void hideKeyboard(Activity activity, View view)
    {
        // A null view does nothing, because its window token is needed to hide the keyboard.
        if (view != null)
        {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A Nepali mobile number: 10 digits starting with 9.
     */
    public static boolean isMobileNumberValid(String number)
    {
        // matches tests the whole string, so spaces, a country prefix or an eleventh digit fail;
        // number must not be null.
        return number.matches("9\\d{9}");
    }

    public static ProgressDialog createProgressDialog(Activity activity)
    {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        // The dialog is not cancelable, so back does not close it and the caller must dismiss it.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * A spinner beside the message; the caller shows and dismisses it.
     */
    public static AlertDialog progressDialog(Context context, String message)
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // The padding is in pixels, not dp.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setPadding(48, 0, 0, 0);
        layout.addView(textView);
        return new AlertDialog.Builder(context).setView(layout).setCancelable(false).create();
    }

    /**
     * A title, a message and the buttons btnOK and btnCancel; the caller sets their actions.
     */
    public static View getConfirmDialogView(Context context, String title, String message, boolean showCancel)
    {
        // Inflated with no parent, so the caller must set it as a dialog's view.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_confirm_dialog, null);
        ((TextView) view.findViewById(R.id.tVTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tVMessage)).setText(message);
        // GONE, unlike INVISIBLE, frees the space of the cancel button.
        view.findViewById(R.id.btnCancel).setVisibility(showCancel ? View.VISIBLE : View.GONE);
        return view;
    }

    public static boolean checkRoleExists(Context context, String roleVal)
    {
        // A missing role set reads as empty, so every role check is false until roles are stored.
        return getPreferences(context).getStringSet(ROLES, Collections.<String>emptySet()).contains(roleVal);
    }

    /**
     * Whether the calendar's day lies before today; the time of day does not count.
     */
    public static boolean isPreviousDate(Calendar calendar)
    {
        Calendar today = Calendar.getInstance();
        // The value year*1000 plus day of year keeps calendar order, because a day of year never
        // exceeds 366: day 366 of year Y gives Y*1000+366, which is below (Y+1)*1000+1 for the
        // first day of the next year. Equal values mean the same day, which does not count as
        // previous.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
                < today.get(Calendar.YEAR) * 1000 + today.get(Calendar.DAY_OF_YEAR);
    }
}
