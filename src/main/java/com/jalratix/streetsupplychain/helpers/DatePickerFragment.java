/*
 * Wraps the platform date dialog in a fragment that reports the picked day through a
 * StringCallback. newInstance stores the callback. Call the two setters before the dialog is
 * shown, because onCreateDialog reads them only once, to set the picker's bounds. onDateSet
 * formats the choice and passes it on.
 */
package com.jalratix.streetsupplychain.helpers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.jalratix.streetsupplychain.callbacks.StringCallback;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker that answers the picked day as yyyy-MM-dd. By default only today and later can be
 * picked; setPastOnly allows today and earlier instead, and setIgnoreDateRange allows any day.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private StringCallback callback;
    private boolean pastOnly = false;
    private boolean ignoreDateRange = false;

    public static DatePickerFragment newInstance(StringCallback callback) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.callback = callback;
        return fragment;
    }

    public void setPastOnly(boolean pastOnly) {
        this.pastOnly = pastOnly;
    }

    public void setIgnoreDateRange(boolean ignoreDateRange) {
        this.ignoreDateRange = ignoreDateRange;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), this,
                today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // ignoreDateRange takes precedence over pastOnly: when it is set, no bound is applied at
        // all.
        if (!ignoreDateRange) {
            if (pastOnly) {
                dialog.getDatePicker().setMaxDate(today.getTimeInMillis());
            } else {
                // The lower bound is set one second before the current moment, so today itself
                // lies inside the allowed range.
                dialog.getDatePicker().setMinDate(today.getTimeInMillis() - 1000);
            }
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // With no callback, the picked day is simply dropped.
        if (callback != null) {
            // Calendar months are zero-based, hence month + 1, and %04d/%02d pad each field. Year
            // 7, month 0, day 5 becomes 0007-01-05.
            callback.onResult(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
        }
    }
}
