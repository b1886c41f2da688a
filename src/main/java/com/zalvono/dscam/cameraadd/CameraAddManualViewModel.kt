/*
 * Holds the list of cameras being added manually, starting with one blank entry, and exposes the
 * list's size as observable data for the form. The form's listeners mutate entries in place, while
 * add and remove change the list itself and then call update on the live data. Validation, edit
 * detection and duplicate checks each scan the current list.
 */
package com.zalvono.dscam.cameraadd

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.dscam.cameraedit.CamViewModel
import com.zalvono.svslib.ui.utils.update

class CameraAddManualViewModel(
    application: Application
) : CamViewModel(application) {



    companion object {
        const val DEF_HTTP_PORT = 80
        const val DEF_HTTPS_PORT = 443
    }

    private val camInfoListField = MutableLiveData(arrayListOf(SynoCamInfo()))
    /**
     * As a mediator it copies the size only while it is observed, which the form does through
     * observeCamInfoListSize.
     */
    private val camInfoListSizeField = MediatorLiveData<Int>().apply {
        addSource(camInfoListField) {
            value = it.size
        }
    }

    val camInfoList: List<SynoCamInfo>
        get() = camInfoListField.value.orEmpty()

    val camInfoListSize: Int
        get() = camInfoListSizeField.value ?: 0

    val hasEdited: Boolean
        get() {
           return camInfoList.any { it.hasEdited }
        }


    fun isAllInfoValid(): Boolean {
        return camInfoList.all {
            it.isValid()
        }
    }

    fun isAnyDuplicate(): Boolean {
        return camInfoList.any {
            isCamInfoDuplicated(it)
        }
    }

    val observeCamInfoListSize = camInfoListSizeField::observe

    fun isCamInfoDuplicated(camInfo: SynoCamInfo): Boolean {
        // An entry counts as duplicated when an earlier entry compares equal to it under
        // SynoCamInfo's equality, so the first of two equal entries is not flagged; a blank host
        // or an unset port (-1) never counts.
        val oldIndex = camInfoList.indexOfFirst { it.id == camInfo.id }
        val newIndex = camInfoList.indexOfFirst {
            it == camInfo
        }
        return (oldIndex != newIndex) && camInfo.host.isNotEmpty() && camInfo.port != -1
    }

    fun add(newCamInfo: SynoCamInfo) {
        camInfoListField.value?.add(newCamInfo)
        camInfoListField.update()
    }

    fun remove(target: SynoCamInfo) {
        // Removes every entry carrying the target's id.
        camInfoListField.value!!.removeIf {
            it.id == target.id
        }
        camInfoListField.update()
    }

}
