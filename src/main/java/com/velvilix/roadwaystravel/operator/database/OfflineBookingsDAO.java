/*
 * Keeps offline bookings in a local SQLite table and reads them back as PassengerDetailBean
 * objects. The helper opens the database file at version 1; onCreate builds the table the first
 * time the file is made, and getSearchedData returns every row.
 */
package com.velvilix.roadwaystravel.operator.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvilix.roadwaystravel.operator.DTOs.OfflineTransactionDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookings stored on the device, in the table this helper creates.
 */
public class OfflineBookingsDAO extends SQLiteOpenHelper
{
    public static final String TABLE_BOOKINGS = "offline_bookings";

    public OfflineBookingsDAO(Context context)
    {
        super(context, "offline_bookings.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // id autoincrements, so ordering by it returns rows in the order they were inserted.
        db.execSQL("CREATE TABLE " + TABLE_BOOKINGS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, ticketSrlNo TEXT, seats TEXT, passengerName TEXT, phoneNo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public List<OfflineTransactionDTO.PassengerDetailBean> getSearchedData()
    {
        List<OfflineTransactionDTO.PassengerDetailBean> bookings = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a column throws; an empty table
        // gives an empty list.
        try (Cursor cursor = getReadableDatabase().query(TABLE_BOOKINGS, null, null, null, null, null, "id"))
        {
            while (cursor.moveToNext())
            {
                OfflineTransactionDTO.PassengerDetailBean booking = new OfflineTransactionDTO.PassengerDetailBean();
                // getColumnIndexOrThrow throws IllegalArgumentException if a column name does not
                // match the table created in onCreate.
                booking.setTicketSrlNo(cursor.getString(cursor.getColumnIndexOrThrow("ticketSrlNo")));
                booking.setSeats(cursor.getString(cursor.getColumnIndexOrThrow("seats")));
                booking.setPassengerName(cursor.getString(cursor.getColumnIndexOrThrow("passengerName")));
                booking.setPhoneNo(cursor.getString(cursor.getColumnIndexOrThrow("phoneNo")));
                bookings.add(booking);
            }
        }
        return bookings;
    }
}
