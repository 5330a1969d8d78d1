/*
 * A dialog fragment that opens a DatePickerDialog on today's date and, when the user sets a date,
 * writes it into the EditText given to newInstance. The context and target field are plain fields
 * set by newInstance, not Bundle arguments.
 */
package com.torrilin.dawncloud;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows a date picker and writes the chosen date into its EditText as yyyy-MM-dd.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    Context context;
    EditText editText;

    /**
     * The EditText is the field the chosen date is written into.
     */
    public static DialogFragment newInstance(Context context, EditText editText) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.context = context;
        fragment.editText = editText;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, as DatePickerDialog's do, so today's values pass straight
        // through.
        return new DatePickerDialog(context, this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month arrives 0-based, so July picked on the 1st comes in as 6 and is written
        // 2024-07-01; Locale.US keeps the digits ASCII whatever the device language.
        editText.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
    }
}
