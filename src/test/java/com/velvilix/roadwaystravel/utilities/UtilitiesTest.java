/*
 * Checks, under Robolectric, the helpers in DateUtils and AppUtils: ordinal day suffixes, the
 * past-date test, mobile number validation, the user message for each kind of Volley error, the
 * role lookup in stored preferences, and the Gson round trip of OPBookRequestDTO. The tests share
 * no state except the app's preferences, which only the role test writes to, after first checking
 * that no role is stored yet.
 */
package com.velvilix.roadwaystravel.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.velvilix.roadwaystravel.operator.DTOs.OPBookRequestDTO;
import com.velvilix.roadwaystravel.operator.enums.RoleEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;

/**
 * Robolectric supplies an Android application on the JVM, which gives the role test a Context and
 * its SharedPreferences.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void dateSuffixes() {
        StringBuilder suffixes = new StringBuilder();
        // 11, 12 and 13 are the exceptions and take "th" although they end in 1, 2 and 3, while 21
        // to 23 and 31 take st, nd and rd again.
        for (int day : new int[]{1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 30, 31}) {
            suffixes.append(day).append(DateUtils.getDateSuffix(day)).append(' ');
        }
        assertEquals("1st 2nd 3rd 4th 11th 12th 13th 21st 22nd 23rd 30th 31st ", suffixes.toString());
    }

    @Test
    public void previousDateIsByDayAlone() {
        Calendar today = Calendar.getInstance();
        // Today at midnight must not count as past, yet yesterday at 23:00 must, even when it is
        // only a few hours ago, so the check goes by calendar day and not by elapsed time.
        today.set(Calendar.HOUR_OF_DAY, 0);
        assertFalse(AppUtils.isPreviousDate(today));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 23);
        assertTrue(AppUtils.isPreviousDate(yesterday));
    }

    @Test
    public void mobileNumbers() {
        // Ten digits beginning 98 pass; the 88 prefix fails, and so do nine and eleven digits.
        assertTrue(AppUtils.isMobileNumberValid("9841234567"));
        assertFalse(AppUtils.isMobileNumberValid("8841234567"));
        assertFalse(AppUtils.isMobileNumberValid("984123456"));
        assertFalse(AppUtils.isMobileNumberValid("98412345678"));
    }

    @Test
    public void errorTextPerKind() {
        assertTrue(AppUtils.errorListener(new NoConnectionError()).startsWith("Could not connect"));
        assertTrue(AppUtils.errorListener(new TimeoutError()).startsWith("The server took too long"));
        // A 503 response with an empty body; the expected text embeds its status code.
        NetworkResponse response = new NetworkResponse(503, new byte[0], false, 0, Collections.emptyList());
        assertEquals("Server error (503). Please try again later.", AppUtils.errorListener(new ServerError(response)));
        // A plain VolleyError of no known kind falls back to the generic message.
        assertEquals("Something went wrong. Please try again.", AppUtils.errorListener(new VolleyError()));
    }

    @Test
    public void rolesAreCheckedAmongTheStoredOnes() {
        Context context = RuntimeEnvironment.getApplication();
        // With no role stored the answer is false, and a set holding only another role is still
        // false; it turns true only once the role is in the set under AppUtils.ROLES. apply()
        // updates the in-memory preferences at once, so each read that follows sees the new set.
        assertFalse(AppUtils.checkRoleExists(context, RoleEnum.EDIT_CHALANI.getRoleVal()));
        AppUtils.getPreferences(context).edit().putStringSet(AppUtils.ROLES, Collections.singleton("VIEW_REPORT")).apply();
        assertFalse(AppUtils.checkRoleExists(context, RoleEnum.EDIT_CHALANI.getRoleVal()));
        AppUtils.getPreferences(context).edit().putStringSet(AppUtils.ROLES, Collections.singleton(RoleEnum.EDIT_CHALANI.getRoleVal())).apply();
        assertTrue(AppUtils.checkRoleExists(context, RoleEnum.EDIT_CHALANI.getRoleVal()));
    }

    @Test
    public void bookingRequestGoesToAndFromJson() {
        String json = "{\"ticketSrlNo\":\"T1\",\"bookStatus\":1,\"operatorId\":366,\"priceDefined\":800.0,\"seat\":[\"A1\",\"A2\"],"
                + "\"passengerBasicDetail\":{\"passengerName\":\"Sita Rai\",\"phoneNo\":\"9800000001\"},"
                + "\"passengerTypeDetail\":[{\"seat\":\"A1\",\"passengerDetail\":[{\"id\":3,\"detail\":\"Adult\"}]}]}";
        OPBookRequestDTO request = new Gson().fromJson(json, OPBookRequestDTO.class);
        assertEquals("Adult", request.getPassengerTypeDetail().get(0).getPassengerDetail().get(0).getDetail());
        // Comparing parsed JSON trees ignores key order and spacing, but the round trip still has
        // to give back every field, including the nested passenger lists.
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(new Gson().toJson(request)));
    }
}
