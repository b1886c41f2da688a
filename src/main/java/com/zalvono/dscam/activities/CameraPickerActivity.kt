/*
 * Shows the playback-capable cameras from the recording-list filter model as a picker in a
 * fragment, then writes the user's choices back to that model when the activity finishes. The lazy
 * chain runs model, filtered camera list, picker elements, fragment, and onCreate's transaction
 * triggers all of it. finish copies back the fragment's any-camera switch and each element's
 * checked state by index.
 */
package com.zalvono.dscam.activities

import android.os.Bundle
import android.widget.ListView
import android.widget.Switch
import androidx.constraintlayout.widget.ConstraintLayout

import com.zalvono.dscam.R
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.SourceFilterListModel
import com.zalvono.dscam.recording.ListPickerPreferenceFragment
import com.zalvono.dscam.recording.RecPageFilterModel
import com.zalvono.dscam.views.CameraFilterListView
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.util.SVSUtils

/**Display camera picker list page.*/
class CameraPickerActivity : ToolbarActivity() {
    // Views of the older picker layout, which CameraPickerActivity_ViewBinding sets; this page's
    // layout binds none of them.
    @JvmField var mSwitchAny: Switch? = null
    @JvmField var mLayoutAny: ConstraintLayout? = null
    @JvmField var mLayoutListFilter: CameraFilterListView? = null
    @JvmField var mListFilter: ListView? = null

    private val recPageFilterModel: RecPageFilterModel by lazy {
        RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST)
    }

    /**
     * Built once, so finish updates the same CamModel objects that were shown, not a fresh
     * filtered list.
     */
    private val cameraList: List<CamModel> by lazy {
        recPageFilterModel.getFilteredCameraList(CamDefine.CamPrivilege.PLAYBACK)
    }

    private val pickerList by lazy {
        // Element i mirrors cameraList[i]; that index pairing is what finish depends on.
        cameraList.map { ListPickerPreferenceFragment.PickerListElement(it.name, it.isChecked) }
    }

    private val listPickerFragment by lazy {
        ListPickerPreferenceFragment(
            pickerList,
            switchAnyEnable = recPageFilterModel.isAnyCamera()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_container)
        setToolBar(com.zalvono.svslib.core.R.id.toolbar)
        setDisplayHomeAsUpEnabled(true)
        title = SVSUtils.getString(R.string.str_camera)

        supportFragmentManager
                .beginTransaction()
                .replace(com.zalvono.svslib.core.R.id.container, listPickerFragment)
                .commit()
    }

    /**
     * Runs on every exit path, including up and back, so closing the page always saves the current
     * choices.
     */
    override fun finish() {
        recPageFilterModel.setAnyCamera(listPickerFragment.isAny())
        // updatedPickerList must keep cameraList's order and size; a third element's state goes to
        // the third camera, and an extra element would throw IndexOutOfBoundsException.
        listPickerFragment.updatedPickerList.forEachIndexed { index, element ->
            cameraList[index].isChecked = element.isChecked
        }
        super.finish()
    }
}
