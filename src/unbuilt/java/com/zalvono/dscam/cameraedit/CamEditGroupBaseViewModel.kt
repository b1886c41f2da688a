package com.zalvono.dscam.cameraedit

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import com.zalvono.svs.synoplayer.overlay.GroupEditMode.Add
import kotlin.reflect.KFunction1

abstract class CamEditGroupBaseViewModel(application: Application) : CamViewModel(application) {
    /**
     * Starts as Add, so groupEditMode's !! holds unless null is later pushed through
     * observeGroupEditMode.
     */
    protected val groupEditModeField: MutableLiveData<GroupEditMode> = MutableLiveData<GroupEditMode>(Add)

    val observeGroupEditMode: KFunction1<GroupEditMode?, Unit>
        get() = groupEditModeField::setValue

    val groupEditMode: GroupEditMode
        get() {
            return this.groupEditModeField.value!!
        }


    open fun updateGroupEditMode(mode: GroupEditMode) {
        // Setting an equal mode is skipped, so observers are not notified again.
        if (mode != groupEditMode) {
            groupEditModeField.value = mode
        }
    }
}
