/*
 * Limits a Material date picker to dates at or before a fixed Calendar instant, and keeps that
 * limit across parcelling by writing the Calendar as a Serializable.
 */
package com.zalvono.dscam.cameraedit

import android.os.Parcel
import android.os.Parcelable
import com.google.android.material.datepicker.CalendarConstraints
import java.util.Calendar

class SimpleMaximumDateValidator(private val maxDate: Calendar) : CalendarConstraints.DateValidator {

    /**
     * The bound is inclusive: a date whose millis equal maxDate.timeInMillis is still valid, and
     * the time of day in maxDate counts.
     */
    override fun isValid(date: Long): Boolean = date <= maxDate.timeInMillis

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeSerializable(maxDate)

    companion object {
        // @JvmField exposes CREATOR as a static field, which Android's Parcelable lookup needs.
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleMaximumDateValidator> =
            object : Parcelable.Creator<SimpleMaximumDateValidator> {
                override fun createFromParcel(parcel: Parcel): SimpleMaximumDateValidator {
                    // Reads back the one Calendar that writeToParcel wrote, so both sides must
                    // keep the same single value.
                    return SimpleMaximumDateValidator(parcel.readSerializable() as Calendar)
                }

                override fun newArray(size: Int) = arrayOfNulls<SimpleMaximumDateValidator?>(size)
            }
    }
}
