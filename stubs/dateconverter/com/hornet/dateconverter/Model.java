/*
 * Stand-in for the Nepali calendar library's date (see DateConverter). month counts from 0.
 */
package com.hornet.dateconverter;

public class Model
{
    private final int year, month, day;

    Model(int year, int month, int day)
    {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear()
    {
        return year;
    }

    public int getMonth()
    {
        return month;
    }

    public int getDay()
    {
        return day;
    }
}
