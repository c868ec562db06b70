package com.velvilix.roadwaystravel.utilities;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class DateUtils
{
    private static final String[] NEPALI_MONTHS = {"Baisakh", "Jestha", "Asar", "Shrawan", "Bhadra", "Asoj",
            "Kartik", "Mangsir", "Poush", "Magh", "Falgun", "Chaitra"};

    /**
     * The English ordinal suffix of a day of the month: 1st, 2nd, 3rd, 4th, and 11th to 13th.
     */
    public static String getDateSuffix(int day)
    {
        if (day >= 11 && day <= 13)
        {
            return "th";
        }
        switch (day % 10)
        {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * month counts from 1: 3 gives "March".
     */
    public static String getMonthName(int month)
    {
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month - 1];
    }

    /**
     * month counts from 1: 1 gives "Baisakh".
     */
    public static String getNepaliMonth(int month)
    {
        return NEPALI_MONTHS[month - 1];
    }
}
