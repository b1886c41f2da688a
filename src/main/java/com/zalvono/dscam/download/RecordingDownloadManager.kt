/*
 * Coordinates recording downloads through two paths: a single recording, and a range export across
 * several cameras. Entry handlers first filter the models through privacy-mask dialogs and
 * encryption verification. They then either download directly or open the time picker with a
 * proposed range. doDownload picks multi mode when downloadBundles is non-empty; otherwise it uses
 * the current* fields. State is shared across calls, so a handler must set it up before doDownload
 * runs. Range exports are queued in DownloadController, and their progress and outcome are
 * reported through the listener properties.
 */
package com.zalvono.dscam.download

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.RangeExportTimePickerActivity
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.net.WebApiException
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent
import com.zalvono.dscam.recording.SrvRecDownloadTask
import com.zalvono.dscam.tasks.recording.SVSRecordingOnRangeExportDoneTask
import com.zalvono.dscam.timeline.TimelineController.PlayMode
import com.zalvono.dscam.timeline.TimelineController.PlayMode.PLAY_INSTANT_SEARCH
import com.zalvono.dscam.timeline.TimelineController.PlayMode.PLAY_REC
import com.zalvono.dscam.utils.RecEncryptManager
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.webapi.SVSRecordingApiBehavior
import com.zalvono.dscam.webapi.manager.RecordingRangeExportApiManager
import com.zalvono.dscam.webapi.manager.WebApiManagerProtocol
import com.zalvono.dscam.webapi.param.recording.RecordingGetRangeExportProgressParam
import com.zalvono.dscam.webapi.param.recording.RecordingOnRangeExportDoneParam
import com.zalvono.dscam.webapi.param.recording.RecordingRangeExportParam
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.model.RecModel
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSApiParam
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.core.vos.BasicVo
import com.zalvono.svslib.core.vos.rec.SVSRecGetRangeExportProgressVo
import com.zalvono.svslib.core.vos.rec.SVSRecRangeExportVo
import java.io.InputStream

/**
 * 86,400,000 ms, which fits in an Int.
 */
private const val DAY_IN_MILLIS = 24 * 60 * 60 * 1000

/**
 * Splits epoch millis into a day boundary and a time of day, for example 90,000,000 gives
 * 86,400,000 and 3,600,000.
 */
fun Long.getDayInMillis() = (this / DAY_IN_MILLIS) * DAY_IN_MILLIS
fun Long.getTimeInMillis() = this % DAY_IN_MILLIS

/**
 * Capsule all recording download related functions.
 */
object RecordingDownloadManager : TagName {
  /**
   * Two minutes; multi downloads propose a window that ends at the focus time.
   */
  private const val DEFAULT_TIME_SPAN: Long = 2 * 60 * 1000

  // Interval between range export progress polls
  private const val POLLING_DELAY: Long = 1000

  private val webApiManager: WebApiManagerProtocol<SVSRecordingApiBehavior> = RecordingRangeExportApiManager
  /**
   * The no-argument Handler binds to the looper of the thread that first touches this object, and
   * polling callbacks run there.
   */
  private val handler = Handler()
  /**
   * Non-empty means multi mode; single-download handlers clear it.
   */
  private val downloadBundles = arrayListOf<MultiRecordingDownloadBundle>()

  // Single Rec. Download
  var onSingleDownloadStartListener: (() -> Unit)? = null
  private var currentRecModel = RecModel()
  /**
   * -1 when no single download is prepared.
   */
  var currentType: Int = -1
  private var currentFileName = ""

  // Multi Rec. Download
  private fun isMultiMode(): Boolean {
    return downloadBundles.isNotEmpty()
  }

  @JvmStatic
  fun handleRecordingDownload(context: Context, type: Int, fileName: String, recModel: RecModel) {
    LogUtility.d(tagName, "Handle single rec download")

    // Clearing the bundles forces doDownload into single mode.
    downloadBundles.run {
      clear()
    }
    currentType = type
    currentFileName = fileName
    currentRecModel = recModel

    // With a single model, the filtered list is either empty, so a hint is shown and nothing
    // downloads, or complete. The partial dialog never appears here, and the callback can use
    // recModel directly.
    checkAllowDownloadRec(context, listOf(recModel)) {
      // When range download is supported, the picker opens spanning the whole recording; otherwise
      // the full file downloads right away.
      if(SVSPkgVersionUtils.isSupportRecordingRangeDownload()) {
        getRangeExportTime(recModel.startDate.time, recModel.stopDate.time)
      } else {
        doRecordingDownload(type, fileName, SrvRecDownloadTask(recModel).request)
      }
    }
  }

  /**
   * The version of APIs returning a list.
   */
  @JvmStatic
  fun <Model: RecModel> checkAllowDownloadRec(context: Context, recModelList: List<Model>?, callback: (List<Model>) -> Unit) {
    // A null list returns without showing any dialog or calling the callback.
    if(recModelList == null) {
      return
    }

    // A model whose camera is not found pairs with null and is kept by the privacy-mask filter
    // below.
    val mappingList = recModelList.map { it to CameraDataManager.getInstance().getCameraById(it.cameraId) }

    showConfirmDialog(context, mappingList, if (LoginModel.allowRemovePrivacyMask)
      mappingList
    else
      mappingList.filter { it.second?.isPrivacyMaskEnabled != true }
    ) {
      val result = it.map { pair -> pair.first }
      callback(result)
    }
  }

  @JvmStatic
  fun handleMultiRecordingDownload(context: Context, focusTime: Long, bundles: ArrayList<MultiRecordingDownloadBundle>) {
    checkAllowDownloadCam(context, bundles) {
      LogUtility.d(tagName, "Handle multi rec download")

      // Bundles are stored only after the user confirms, replacing any earlier selection.
      downloadBundles.run {
        clear()
        addAll(it)
      }

      // Without range download support, the bundles are stored but nothing further happens.
      if(SVSPkgVersionUtils.isSupportRecordingRangeDownload()) {
        // Get available range to export
        getRangeExportTime(focusTime - DEFAULT_TIME_SPAN, focusTime)
      }
    }
  }

  @JvmStatic
  fun handleEventsRecordingDownload(context: Context, startTime: Long, stopTime: Long, bundles: ArrayList<MultiRecordingDownloadBundle>) {
    checkAllowDownloadCam(context, bundles) {
      LogUtility.d(tagName, "Handle multi rec download")

      downloadBundles.run {
        clear()
        addAll(it)
      }

      if(SVSPkgVersionUtils.isSupportRecordingRangeDownload()) {
        // Get available range to export
        getRangeExportTime(startTime, stopTime, PLAY_INSTANT_SEARCH)
      }
    }
  }

  @JvmStatic
  fun checkAllowDownloadCam(context: Context, bundles: List<MultiRecordingDownloadBundle>, callback: (List<MultiRecordingDownloadBundle>) -> Unit) {
    showConfirmDialog(context, bundles, if (LoginModel.allowRemovePrivacyMask)
      bundles
    else
      bundles.filter { !it.camModel.isPrivacyMaskEnabled }
    ) {
      callback(it)
    }
  }

  /**
   * The callback runs only after both the privacy-mask step and encryption verification let it
   * through.
   */
  private fun <Model> showConfirmDialog(context: Context, modelList: List<Model>, filteredModelList: List<Model>, callback: (List<Model>) -> Unit) {
    showPrivacyMaskConfirmDialog(context, modelList, filteredModelList) {
      RecEncryptManager.verifyEncryption(context, {
        callback(it)
      })
    }
  }

  private fun<Model> showPrivacyMaskConfirmDialog(context: Context, modelList: List<Model>, filteredModelList: List<Model>, callback: (List<Model>) -> Unit) {
    // Empty shows a hint and stops. Fewer than requested asks first, for example 3 models with 1
    // masked passes 2 on OK. All allowed proceeds at once.
    if (filteredModelList.isEmpty()) {
      AlertDialog.Builder(context)
        .setMessage(R.string.no_privacy_mask_priv_download_hint)
        .setPositiveButton(R.string.str_ok, null)
        .show()
      return
    }

    if (filteredModelList.size < modelList.size) {
      AlertDialog.Builder(context)
        .setMessage(R.string.privacy_mask_partial_download_hint)
        .setPositiveButton(R.string.str_ok) { _, _ ->
          callback(filteredModelList)
        }
        .setNegativeButton(R.string.str_cancel, null)
        .show()
      return
    }

    callback(filteredModelList)
  }

  fun doDownload(fromTime: Long, toTime: Long, downloadCamIds: HashSet<Int>) {
    if (isMultiMode()) {
      doMultiDownload(fromTime, toTime, downloadCamIds)
    } else {
      doSingleDownload(fromTime, toTime)
    }
  }

  private fun doSingleDownload(fromTime: Long, toTime: Long) {
    // Matching the full recording downloads the file; a range inside it downloads a clip. For
    // example, start 1,000,000 with a range of 1,030,000 to 1,090,000 gives offset 30,000 and
    // length 60,000. Any other range becomes a range export.
    when {
      fromTime == currentRecModel.startDate.time
         && toTime == currentRecModel.stopDate.time -> {

          LogUtility.d(tagName, "Do download rec file")
          doRecordingDownload(currentType, currentFileName, SrvRecDownloadTask(currentRecModel).request)
      }
      fromTime >= currentRecModel.startDate.time
          && toTime <= currentRecModel.stopDate.time -> {

        LogUtility.d(tagName, "Do download rec clip")
        doRecordingDownload(currentType, currentFileName,
          SrvRecDownloadTask(currentRecModel, fromTime - currentRecModel.startDate.time, toTime - fromTime).request)
      }
      else -> {
        LogUtility.d(tagName, "Do download rec range export")
        // If the camera cannot be found, the failure listener gets code 0.
        CameraDataManager.getInstance().getCameraById(currentRecModel.cameraId)?.let { cam ->
          doRecordingRangeExport(fromTime, toTime, listOf(MultiRecordingDownloadBundle(currentType, cam)))
        } ?: onRangeExportFailedListener?.invoke(0)
      }
    }
  }

  private fun doMultiDownload(fromTime: Long, toTime: Long, downloadCamIds: HashSet<Int>) {
    LogUtility.d(tagName, "Do download rec range export")
    // Only cameras whose id the user picked are exported.
    doRecordingRangeExport(fromTime, toTime, downloadBundles.filter { downloadCamIds.contains(it.camModel?.id) })
  }

  private fun doRecordingRangeExport(fromTime: Long, toTime: Long, downloadBundles: List<MultiRecordingDownloadBundle>) {
    // Sends one export request per bundle. A response with data queues an on-range-export-done
    // task, named for example "Door-1000-2000", starts it, and notifies success. A response with
    // an error passes its code on, and an exception that is not a WebApiException reports 0.
    downloadBundles.forEach { (type, rec)  ->
      webApiManager.sendWebApi(SVSRecordingApiBehavior.RANGE_EXPORT, RecordingRangeExportParam(rec, fromTime, toTime), { vo  ->

        (vo as? SVSRecRangeExportVo)?.data?.let { data ->
          DownloadController.getInstance().addRangeExportTask(type,
            ApiSrvEvent<InputStream>(InputStream::class.java).apply {
              setApiMethod(ApiSrvEvent.SZ_METHOD_ON_RANGE_EXPORT_DONE)
              setApiVersion(6)
              setDsId(rec.ownerDsId)
              putParam(SVSApiParam("dlid", data.dlid))
            }, "${rec.name}-$fromTime-$toTime", rec.ownerDsId, data.dlid)

          DownloadController.getInstance().start(type)
          onRangeExportSuccessListener?.invoke()
        }?.let { return@sendWebApi }

        (vo as? SVSRecRangeExportVo)?.error?.run {
          onRangeExportFailedListener?.invoke(code)
        }

      }, { exception ->
        if (exception is WebApiException) {
          onRangeExportFailedListener?.invoke(exception.errorInfo.errorCode)
        } else {
          onRangeExportFailedListener?.invoke(0)
        }
      })
    }
  }

  // Prepare range exporting
  var onRangeExportSuccessListener: (() -> Unit)? = null
  /**
   * Receives the server error code, or 0 when none is available.
   */
  var onRangeExportFailedListener: ((nCode: Int) -> Unit)? = null

  // Select start / end time
  private fun getRangeExportTime(fromTime: Long, toTime: Long, playMode: PlayMode = PLAY_REC) {
    // Nothing opens if there is no main activity. The extras carry each bound as a day plus a time
    // of day, together with camera ids: bundle ids, with -1 for a missing camera, or the single
    // recording's camera.
    SynoUtils.getMainActivity()?.let {
      Intent(it, RangeExportTimePickerActivity::class.java).run {
        putExtra("from_date", fromTime.getDayInMillis())
        putExtra("from_time", fromTime.getTimeInMillis())
        putExtra("to_date", toTime.getDayInMillis())
        putExtra("to_time", toTime.getTimeInMillis())
        putExtra("play_mode", playMode.ordinal)
        putExtra("cam_id", ArrayList(if (isMultiMode()) {
          downloadBundles.map { it.camModel?.id ?: -1 }
        } else {
            arrayListOf(currentRecModel.cameraId)
        }))
        SynoUtils.startActivityWithFlag(tagName, it , this)
      }
    }
  }


  /**
   * Also used for finished range exports, so the single-download start listener fires for those
   * too.
   */
  private fun doRecordingDownload(type: Int, fileName: String, request: ApiSrvEvent<InputStream>) {
    DownloadController.getInstance().run {
      addTask(type, request, fileName)
      start(type)
    }
    onSingleDownloadStartListener?.invoke()
  }

  private fun doAfterMilliSeconds(millis: Long, work: () -> Unit) =
    handler.postDelayed({ work.invoke() }, millis)

  // TODO Use the standard progressing tool later and remove this polling task
  @Deprecated("Modify to private after implementing download center")
  @JvmOverloads
  fun doGetRangeExportProgress(type: Int, fileName: String, dsId: Int, dlId: Int,
                               overrideOnComplete: ((BasicVo) -> Unit)? = null,
                               overrideOnException: ((Exception) -> Unit)? = null) {
    // Passing either override replaces the default handler, so no further polling happens. By
    // default the poll repeats every POLLING_DELAY until progress is 100 and fileExt is non-empty.
    // Exceptions end the polling and by default notify onRangeExportFailedListener. For example,
    // fileName "cam-1-2" with fileExt "mp4" becomes "cam-1-2.mp4".
    webApiManager.sendWebApi(SVSRecordingApiBehavior.GET_RANGE_EXPORT_PROGRESS, RecordingGetRangeExportProgressParam(dsId, dlId),
      overrideOnComplete ?: { (it as? SVSRecGetRangeExportProgressVo)?.data?.let { data ->
        if (data.progress == 100 && !TextUtils.isEmpty(data.fileExt)) {
          LogUtility.d(tagName, "Do OnRangeExportDone, progress: ${data.progress}, dlId: $dlId")

          doOnRangeExportDone(type, "${fileName}.${data.fileExt}", dsId, dlId)
        } else {
          LogUtility.d(tagName, "Do doGetRangeExportProgress, progress: ${data.progress}, dlId: $dlId")

          // The next poll is scheduled only after a response arrives, so each chain has at most
          // one request in flight.
          doAfterMilliSeconds(POLLING_DELAY) {
            doGetRangeExportProgress(type, fileName, dsId, dlId)
          }
        }
      }
      Unit
      }, overrideOnException ?: { exception: Exception ->
        if (exception is WebApiException) {
          onRangeExportFailedListener?.invoke(exception.errorInfo.errorCode)
        } else {
          onRangeExportFailedListener?.invoke(0)
        }
        Unit
      })
  }

  /**
   * Afterwards isMultiMode is false and doDownload would compare against a blank RecModel.
   */
  fun resetDownloadRelatedData() {
    currentType = -1
    currentRecModel = RecModel()
    currentFileName = ""
    downloadBundles.clear()
  }

  /**
   * Fetches the finished export for dsId and dlId as an ordinary download task under fileName.
   */
  private fun doOnRangeExportDone(type: Int, fileName: String, dsId: Int, dlId: Int) {
    doRecordingDownload(type, fileName, SVSRecordingOnRangeExportDoneTask(RecordingOnRangeExportDoneParam(dsId, dlId)).request)
  }
}
