/*
 * A dialog fragment that opens a 24-hour TimePickerDialog on the current time and, when the user
 * sets a time, writes it into the EditText given to newInstance. The context and target field are
 * plain fields set by newInstance, not Bundle arguments.
 */
package com.torrilin.dawncloud;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows a time picker and writes the chosen time into its EditText as HH:mm.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    Context context;
    EditText editText;

    /**
     * The EditText is the field the chosen time is written into.
     */
    public static DialogFragment newInstance(Context context, EditText editText) {
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.context = context;
        fragment.editText = editText;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        // The last argument true makes the picker 24-hour, matching HOUR_OF_DAY's 0 to 23.
        return new TimePickerDialog(context, this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Both parts are zero-padded, so 8:05 is written 08:05; Locale.US keeps the digits ASCII
        // whatever the device language.
        editText.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
    }
}
