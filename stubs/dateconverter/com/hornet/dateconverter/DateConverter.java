/*
 * Stand-in for the Nepali calendar library that ReportsAdapter imports, which no registry serves.
 * Only the member the app calls; the conversion itself is com.github.binodnme:date-converter's.
 */
package com.hornet.dateconverter;

import com.github.binodnme.dateconverter.utils.DateBS;

import java.util.Calendar;

public class DateConverter
{
    /**
     * The Bikram Sambat date of the calendar's day.
     */
    public Model getNepaliDate(Calendar calendar)
    {
        // binodnme counts whole days from a reference instant that carries the current
        // milliseconds, so a day's first instant would land on the day before: convert at noon.
        Calendar noon = (Calendar) calendar.clone();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        DateBS date = com.github.binodnme.dateconverter.converter.DateConverter.convertADToBS(noon.getTime());
        return new Model(date.getYear(), date.getMonth(), date.getDay());
    }
}
