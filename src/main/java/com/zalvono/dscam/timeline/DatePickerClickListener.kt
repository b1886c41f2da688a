/*
 * Handles a press on the date picker dialog by copying the picked date into the shared calendar,
 * closing the dialog and moving the controller on to time selection.
 */
package com.zalvono.dscam.timeline

import android.app.DatePickerDialog
import android.content.DialogInterface
import java.util.Calendar

internal class DatePickerClickListener internal constructor(private val dialog: DatePickerDialog, private val controller: TimelineController, private val selectedCalendar: Calendar) : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        // Only year, month and day are set, so the calendar keeps its existing time-of-day fields.
        selectedCalendar.set(dialog.datePicker.year, dialog.datePicker.month, dialog.datePicker.dayOfMonth)
        dialogInterface.dismiss()
        controller.datePickerDialog = null
        controller.showTimePicker()
    }
}
