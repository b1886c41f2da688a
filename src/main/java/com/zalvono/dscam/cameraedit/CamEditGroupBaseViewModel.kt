/*
 * Holds the current group edit mode as LiveData for the edit activities, with changes made through
 * updateGroupEditMode and observers added through observeGroupEditMode.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import com.zalvono.svs.synoplayer.overlay.GroupEditMode.Add

abstract class CamEditGroupBaseViewModel(application: Application) : CamViewModel(application) {
    /**
     * Starts as Add, so groupEditMode's !! holds unless null is later set.
     */
    protected val groupEditModeField: MutableLiveData<GroupEditMode> = MutableLiveData<GroupEditMode>(Add)

    /**
     * Returns the observe function reference, so callers can register observers without touching
     * the mutable field.
     */
    val observeGroupEditMode
        get() = groupEditModeField::observe

    val groupEditMode: GroupEditMode
        get() {
            return this.groupEditModeField.value!!
        }


    open fun updateGroupEditMode(mode: GroupEditMode) {
        // Equal modes are skipped, so observers are not notified when the mode does not change.
        if (mode != groupEditMode) {
            groupEditModeField.value = mode
        }
    }
}
