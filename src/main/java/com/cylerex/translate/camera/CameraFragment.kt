/*
 * Runs a photo translation screen: a live back-camera preview, a captured, picked or shared
 * picture, text recognition on it, and a translated rendering laid over it. A capture press, a
 * picked image or a shared image moves currentStatus into a translating value and locks the
 * controls through enterTranslateState; doOcrTranslate then loads and shows the bitmap.
 * PhotoTranslateState.recognize runs a bitmap through translateImage's recognition and translation
 * flow. Each result goes to recognitionSuccess or recognitionFailure, which move currentStatus to
 * a success or fail value, and then to showResult, which unlocks the controls. From any result
 * screen, the capture button, the finish button and back all call reset to return to the preview,
 * while a language change translates the shown bitmap again. mPreTorchState carries the torch
 * setting across each capture so reset can restore it.
 */
package com.cylerex.translate.camera

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.os.LocaleListCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.material.snackbar.Snackbar
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.photo.translation.R
import com.cylerex.translate.base.view.AntiShakeCheckBox
import com.cylerex.translate.base.view.CaptureButton
import com.cylerex.translate.base.view.photoview.PhotoView
import com.cylerex.translate.base.view.wheel.WheelView
import com.cylerex.translate.camera.view.CameraView
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.exception.NoContentException
import com.cylerex.translate.ocr.result.CompleteTransfer
import com.cylerex.translate.ocr.result.ContrastActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import com.photo.translation.databinding.CameraBinding
import app.core.base.widget.camera.ViewParams
import photo.core.translate.base.state.TranslateState
import photo.core.translate.base.util.Analytics
import photo.translate.core.model.language.LanguageOption
import photo.core.translate.base.util.SupportedLanguages
import photo.core.translate.base.util.LanguageConfig
import photo.core.translate.camera.engine.picture.PictureOptions
import photo.core.translate.camera.engine.controls.AudioMode
import photo.core.translate.camera.engine.controls.CameraEngine
import photo.core.translate.camera.engine.controls.CameraFacing
import photo.core.translate.camera.engine.controls.CameraMode
import photo.core.translate.camera.engine.controls.FlashMode
import photo.core.translate.camera.engine.controls.GridMode
import photo.core.translate.camera.engine.controls.PreviewType
import photo.core.translate.camera.engine.gesture.GestureAction
import photo.core.translate.camera.engine.gesture.GestureType
import photo.core.translate.camera.engine.markers.AutoFocusMarker
import photo.core.translate.source.CameraEventListener
import photo.core.translate.source.CameraSource
import photo.core.translate.ocr.CachedResultFlow
import photo.core.translate.ocr.ImageTranslateViewModel
import photo.core.translate.ocr.LanguageFlags
import photo.core.translate.ocr.RecognizeBitmapFlow
import photo.core.translate.ocr.RecognizedResultFlow
import photo.core.translate.ocr.RetranslateErrorHandler
import photo.core.translate.ocr.RetranslateFn
import photo.core.translate.ocr.TranslateErrorHandler
import photo.core.translate.ocr.TranslateWithMetadataFn
import photo.core.translate.ocr.TranslationJob
import photo.core.translate.ocr.request.TranslationRequest

/**
 * The fragment is both the click listener for its own controls and the camera's event listener, so
 * captures, capture failures and torch status changes all come back into its methods. Screen state
 * lives in currentStatus and the views in binding, while mState handles reset, recognition and
 * language choices.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
@Keep
class CameraFragment : Fragment(R.layout.fragment_camera), View.OnClickListener,
    CameraEventListener {


    /**
     * Status values for currentStatus are grouped by hundreds: 100 is the preview, 40x a finished
     * result and 50x a running translation. Even last digits mean camera and odd ones gallery, so
     * recognitionSuccess maps 500 to 400 and 501 to 401, and recognitionFailure maps them to 402
     * and 403.
     */
    companion object {
        //初始状态 相机预览界面
        const val STATE_CAMERA = 100

        //拍照界面 点击相册
        const val STATE_SELECT_IMAGE = 300

        //从相机拍照 结果识别成功
        const val STATE_RESULT_FROM_CAMERA_SUCCESS = 400

        //从相册取图 结果识别成功
        const val STATE_RESULT_FROM_GALLERY_SUCCESS = 401

        //从相机拍照 结果识别失败
        const val STATE_RESULT_FROM_CAMERA_FAIL = 402

        //从相册取图 结果识别失败
        const val STATE_RESULT_FROM_GALLERY_FAIL = 403

        //点击拍照
        const val STATE_TRANSLATING_CAMERA = 500

        //点击相册
        const val STATE_TRANSLATING_GALLERY = 501

        /**
         * Request code for the system image picker started by the gallery button; onActivityResult
         * sends the returned URI into the gallery translation path.
         */
        const val REQUEST_CODE_SELECT_IMAGE = 1000

        /**
         * Results for these two codes are only written to preferences in onActivityResult; the
         * view model picks them up the next time readLanguage runs, as it does in reset.
         */
        const val REQUEST_CODE_SELECT_SOURCE_LANGUAGE = 1100
        const val REQUEST_CODE_SELECT_TARGET_LANGUAGE = 1200

        const val EXTRA_DATA = "data"
        const val ACTION_FOR_DICTIONARY_TRANS = "com.cylerex.translate.ACTION_FOR_DICTIONARY_TRANS_DETAIL"

    }

    /**
     * Assembled by hand in onViewCreated from findViewById lookups, so every method that touches a
     * view needs onViewCreated to have run first.
     */
    internal lateinit var binding: CameraBinding

    /**
     * Written by reset, the capture button, setImageFromUri, updateLanguages, recognitionSuccess
     * and recognitionFailure; most handlers branch on it to choose between resetting to the
     * preview and finishing the activity.
     */
    internal var currentStatus: Int = STATE_CAMERA
    /**
     * The last successful recognition. It feeds the contrast screen and lets updateLanguages skip
     * recognition when only the target changes; reset clears it.
     */
    internal var mCompleteResult: CompleteResult? = null
    /**
     * Scoped to this fragment, so it outlives view recreation; it is created on first access.
     */
    internal val translateViewModel: ImageTranslateViewModel by lazy {
        ViewModelProvider(this).get(ImageTranslateViewModel::class.java)
    }

    /**
     * Created in onViewCreated before initPreviewView, which stores the camera view into it;
     * reset, onPause and the click handlers use it to switch the torch.
     */
    internal lateinit var mCameraSource: CameraSource;

    /**
     * Swapping states deactivates the old one before activating the new, so only the current state
     * observes the language labels. Assigning the instance already held calls setActive(false) and
     * then setActive(true) on that same instance.
     */
    internal var mState: TranslateState = PhotoTranslateState()
        set(value) {
            field.setActive(false)
            value.setActive(true)
            field = value
        }

    /**
     * The single state that onViewCreated installs; CameraRecognitionCallbacks and the Glide
     * failure path in doOcrTranslate call it directly.
     */
    internal val photoTranslateState = PhotoTranslateState()

    /**
     * Capture metadata stored by the last onImageSaved; translateImage returns null while it is
     * unset.
     */
    internal var mMetadata: ViewParams? = null
    /**
     * Torch setting to restore when reset returns to the preview. onImageSaved saves the checkbox
     * state before turning the torch off for the result view, and the gallery button clears it.
     */
    internal var mPreTorchState = false

    /**
     * When set, reset finishes the activity instead of returning to the preview.
     */
    internal var screenShotMode = false

    /**
     * Common base for the fragment's inner states; it adds no members to TranslateState.
     */
    abstract inner class CameraStateBase : TranslateState

    /**
     * Hands a finished recognition from RecognitionResultObserver back to the fragment.
     */
    inner class CameraRecognitionCallbacks {
        val fragment: CameraFragment get() = this@CameraFragment

        /**
         * Always goes to photoTranslateState, whatever mState currently holds.
         */
        fun onRecognitionDone(success: Boolean) = photoTranslateState.showResult(success)
    }

    /**
     * Photo translation state: reset restores the preview, recognize runs the full pipeline,
     * updateLanguages applies a new pair and showResult lays out the finished screen. Its mode 0
     * selects the PT analytics branches throughout the fragment.
     */
    inner class PhotoTranslateState : CameraStateBase() {
        override fun reset() {
            // Screenshot mode has no preview to go back to, so the host activity is closed.
            if (screenShotMode) {
                activity?.finish()
            } else {
                mCompleteResult = null
                currentStatus = STATE_CAMERA
                // Undoes what enterTranslateState and showResult changed: the capture button
                // returns to its camera state, the overlay and photo are hidden, and the language
                // controls are enabled and white again.
                binding.captureButton.isVisible = true
                binding.captureButton.setState(binding.captureButton.cameraState)
                binding.captureButton.animation?.cancel()
                binding.captureButton.isClickable = true
                binding.zoomPhotoView.isVisible = false
                binding.photoView.visibility = View.INVISIBLE
                binding.antiShakeCheckBox.setOnClickListener(this@CameraFragment)
                binding.antiShakeCheckBox.setButtonDrawable(R.drawable.selector_torch)
                hideProgressBar()
                binding.tvSourceLanguage.isClickable = true
                binding.tvTargetLanguage.isClickable = true
                binding.tvSourceLanguage.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        android.R.color.white
                    )
                )
                binding.tvTargetLanguage.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        android.R.color.white
                    )
                )
                // The exchange icon is only made clickable again when the view itself is enabled;
                // enterTranslateState only dims and blocks it.
                if (binding.ivExchange.isEnabled) {
                    binding.ivExchange.alpha = 1f
                    binding.ivExchange.isClickable = true
                }
                // Switches the torch back on if it was on before the capture turned it off.
                mCameraSource.setTorch(mPreTorchState)
                binding.photoView.getAttacher().updateBaseMatrix()
                binding.zoomPhotoView.getAttacher().updateBaseMatrix()
            }
            // These also run in screenshot mode, before the activity closes.
            binding.antiShakeCheckBox.isVisible = true
            binding.ivSelectImage.isVisible = true

            // Reloads the saved language pair into the view model, with the fallbacks described at
            // readLanguage.
            readLanguage()
            // Keeps the photo and the translated overlay zoomed and panned together. Each listener
            // copies the other view's matrix only when their display rects differ, so once both
            // match the echo stops instead of looping.
            binding.zoomPhotoView.setOnMatrixChangeListener {
                if (binding.photoView.displayRect != it) {
                    binding.photoView.setDisplayMatrix(binding.zoomPhotoView.imageMatrix)
                }
            }
            binding.photoView.setOnMatrixChangeListener {
                if (binding.zoomPhotoView.displayRect != it) {
                    binding.zoomPhotoView.setDisplayMatrix(binding.photoView.imageMatrix)
                }
            }
        }


        /**
         * Each LiveData emission stores a successful result, moves currentStatus to a result value
         * and then unlocks the screen through showResult. The start event is sent as soon as the
         * observer is attached, before any result arrives.
         */
        override fun recognize(bitmap: Bitmap, sourceLanguage: String, targetLanguage: String) {
            val live = translateImage(bitmap, sourceLanguage, targetLanguage)
            live?.observe(viewLifecycleOwner, { result ->
                if (result.isSuccess) {
                    mCompleteResult = result.getOrNull()
                    recognitionSuccess(mCompleteResult?.renderResult)
                } else {
                    recognitionFailure(result.exceptionOrNull())
                }
                showResult(result.isSuccess)
            })

            Analytics.trackEvent(
                "Trans_start_translate",
                HashMap<String, String>().also {
                    it["language"] = "$sourceLanguage-${targetLanguage}"
                    it["moduleType"] = "modulePic"
                })
        }

        /**
         * 0 picks the PT branch in every when over mode in this fragment.
         */
        override fun mode() = 0

        /**
         * Label observers are tied to the fragment's lifecycle, not the view's, and
         * removeObservers with the same owner drops every observer this fragment holds on the two
         * labels. Each tag is shown as a display name; for example ja becomes Japanese under an
         * English default locale.
         */
        override fun setActive(active: Boolean) {
            if (active) {
                translateViewModel.sourceLabel.observe(
                    this@CameraFragment,
                    {
                        binding.tvSourceLanguage.text = Locale.forLanguageTag(it).displayLanguage
                    })
                translateViewModel.targetLabel.observe(
                    this@CameraFragment,
                    {
                        binding.tvTargetLanguage.text = Locale.forLanguageTag(it).displayLanguage
                    })
            } else {
                translateViewModel.sourceLabel.removeObservers(this@CameraFragment)
                translateViewModel.targetLabel.removeObservers(this@CameraFragment)
            }
        }

        /**
         * With LanguageFlags.multiSource the picker offers the default and the secondary source,
         * otherwise only the default; this order is the order of the source wheel.
         */
        override fun supportSourceLanguages(): LocaleListCompat {
            return if (LanguageFlags.multiSource) {
                Analytics.toLocaleList(
                    arrayOf(
                        LanguageConfig.defaultSource.value,
                        LanguageConfig.secondarySource.value
                    )
                )
            } else {
                Analytics.toLocaleList(arrayOf(LanguageConfig.defaultSource.value))
            }
        }

        /**
         * A single target language is passed in for the target wheel.
         */
        override fun supportTargetLanguages(): LocaleListCompat {
            return Analytics.toLocaleList(arrayOf(LanguageConfig.defaultTarget.value))
        }

        /**
         * Without a context nothing is saved or applied.
         */
        override fun updateLanguages(sourceLocale: LanguageOption, targetLocale: LanguageOption) {
            val context = context ?: return
            Analytics.saveLanguage(context, "key_source_lang", sourceLocale.language)
            Analytics.saveLanguage(context, "key_target_lang", targetLocale.language)
            translateViewModel.sourceLanguage(mState).value = sourceLocale.language
            translateViewModel.targetLanguage(mState).value = targetLocale.language
            // Only a result screen translates again; in the preview the new pair simply waits for
            // the next capture.
            if (currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS ||
                currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS ||
                currentStatus == STATE_RESULT_FROM_CAMERA_FAIL ||
                currentStatus == STATE_RESULT_FROM_GALLERY_FAIL
            ) {
                // The bitmap is read back from what photoView shows; if it shows nothing, the
                // languages stay saved but no work starts.
                val currentBitmap = binding.photoView.drawable?.toBitmap() ?: return
                showProgressBar()
                enterTranslateState()
                // Only success values move to a translating value. A fail value stays as it is,
                // and recognitionSuccess later maps it to its matching success, for example 402 to
                // 400.
                if (currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS) {
                    currentStatus = STATE_TRANSLATING_CAMERA
                } else if (currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS) {
                    currentStatus = STATE_TRANSLATING_GALLERY
                }
                // A changed source language needs a new recognition, so the whole pipeline runs
                // again; a changed target alone reuses the cached recognition.
                if (mCompleteResult != null) {
                    if (mCompleteResult!!.sourceLanguage != sourceLocale.language) {
                        val live = translateImage(
                            currentBitmap,
                            sourceLocale.language,
                            targetLocale.language
                        )
                        live?.observe(viewLifecycleOwner, { result ->
                            if (result.isSuccess) {
                                mCompleteResult = result.getOrNull()
                                recognitionSuccess(mCompleteResult?.renderResult)
                            } else {
                                recognitionFailure(result.exceptionOrNull())
                            }
                            showResult(result.isSuccess)
                        })

                    } else {
                        // same source language: reuse the recognition and only translate again
                        // These read back the values written above, so they hold the newly chosen
                        // pair.
                        val currentSource = translateViewModel.sourceLanguage(mState).value ?: return
                        val currentTarget = translateViewModel.targetLanguage(mState).value ?: return
                        val completeResult = CompleteResult(currentSource, currentTarget)

                        // flowOn moves the cached lookup, the retranslation and the error handler
                        // onto the IO dispatcher; asLiveData starts collecting only once observe
                        // attaches, and results reach the observer on the main thread.
                        flow(CachedResultFlow(translateViewModel, completeResult))
                            .flatMapConcat(RetranslateFn(translateViewModel, currentSource, currentTarget, currentBitmap))
                            .catch(RetranslateErrorHandler())
                            .flowOn(Dispatchers.IO)
                            .asLiveData()
                            .observe(viewLifecycleOwner, { result ->
                                if (result.isSuccess) {
                                    mCompleteResult = result.getOrNull()
                                    recognitionSuccess(mCompleteResult?.renderResult)
                                } else {
                                    recognitionFailure(result.exceptionOrNull())
                                }
                                showResult(result.isSuccess)
                            })
                    }
                } else {
                    // No earlier result exists to work from, for example when the first
                    // recognition of this picture failed, so this counts as no content and the
                    // result screen is restored.
                    recognitionFailure(NoContentException(context.getString(R.string.no_content_identified)))
                    showResult(false)
                }
            }
        }

        /**
         * Shared end of every recognition path, success or failure. It lifts enterTranslateState's
         * locks, switches the capture button to its result state so the next press resets, and
         * hides the gallery button.
         */
        fun showResult(success: Boolean) {
            hideProgressBar()
            binding.tvSourceLanguage.isClickable = true
            binding.tvTargetLanguage.isClickable = true
            binding.captureButton.animation?.cancel()
            binding.captureButton.setState(binding.captureButton.resultState)
            binding.captureButton.isClickable = true
            binding.captureButton.isVisible = true
            binding.languageSelector.background?.alpha = 0xff
            binding.languageSelector.isClickable = true
            binding.tvSourceLanguage.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    android.R.color.white
                )
            )
            binding.tvTargetLanguage.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    android.R.color.white
                )
            )
            if (binding.ivExchange.isEnabled) {
                binding.ivExchange.alpha = 1f
                binding.ivExchange.isClickable = false
            }

            // Tapping either image toggles the overlay, but only on a success value; after a
            // failure there is no overlay to show.
            binding.photoView.setOnViewTapListener { view, x, y ->
                if (currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS ||
                    currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS
                ) {
                    binding.zoomPhotoView.isVisible = true
                }
            }
            binding.zoomPhotoView.setOnViewTapListener { view, x, y ->
                if (currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS ||
                    currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS
                ) {
                    binding.zoomPhotoView.isVisible = false
                }
            }
            if (success) {
                // On success the torch checkbox shows as the contrast entry. reset restores the
                // torch listener and drawable.
                binding.antiShakeCheckBox.visibility = View.VISIBLE
                binding.antiShakeCheckBox.setButtonDrawable(R.drawable.ic_contrast)
                // mCompleteResult is read when the button is clicked, so after a retranslation the
                // contrast screen gets the newer result.
                binding.antiShakeCheckBox.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val bundle = Bundle()
                        bundle.putBinder(
                            "complete_result",
                            CompleteTransfer(mCompleteResult)
                        )
                        val context = context ?: return
                        val intent = Intent(context, ContrastActivity::class.java).apply {
                            putExtras(bundle)
                        }
                        startActivity(intent)
                        Analytics.trackEvent("PT_camera_contrast")
                    }

                })
            }
            binding.ivSelectImage.visibility = View.INVISIBLE
        }
    }

    /**
     * A shared image (ACTION_SEND with an EXTRA_STREAM URI) starts the gallery path at once; other
     * actions, or a missing URI, leave the preview as it is.
     */
    private fun handleIntent() {
        requireActivity().intent?.apply {
            when (action) {
                Intent.ACTION_SEND -> {
                    getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let {
                        setImageFromGallery(it)
                    }
                }

            }
        }
    }

    /**
     * Every control except the torch checkbox is routed to onClick here, and reset attaches the
     * checkbox. The loading animation consumes all touches, so nothing beneath it can be pressed
     * while it shows.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initView(rootView: View) {
        binding.captureButton.setOnClickListener(this)
        binding.ivSelectImage.setOnClickListener(this)
        binding.ivExchange.setOnClickListener(this)
        binding.languageSelector.setOnClickListener(this)
        binding.ivFinish.setOnClickListener(this)
        binding.tvSourceLanguage.setOnClickListener(this);
        binding.tvTargetLanguage.setOnClickListener(this)
        binding.loadingAnimation.setOnTouchListener { _, _ -> true }
    }

    /**
     * Shows a two-wheel dialog of the languages mState supports and applies the pair on OK. The
     * choices live in local variables updated by the wheel listeners, so nothing changes until OK
     * and any other dismissal discards them.
     */
    @SuppressLint("InflateParams")
    private fun languagePicker(context: Context, anchorView: View) {
        val dialog = Dialog(requireActivity(), R.style.custom_dialog)
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_language_picker, null)
        dialog.setContentView(inflate)
        val leftWheelView = inflate.findViewById<WheelView>(R.id.np_source_picker)
        val rightWheelView = inflate.findViewById<WheelView>(R.id.np_target_picker)
        val okButton = inflate.findViewById<View>(R.id.submit_language)
        val exchangeButton = inflate.findViewById<View>(R.id.exchange_language)
        val supportLanguage = mState.supportSourceLanguages()
        val source = Array(supportLanguage.size()) {
            LanguageOption(supportLanguage[it].language, supportLanguage[it].displayLanguage)
        }

        // Falls back to the first entry when the current source is unset or not in the list; when
        // an entry repeats, the last match wins because this loop does not break.
        var selectedSourcePosition = 0
        val sourceLanguage = translateViewModel.sourceLanguage(mState).value
        if (sourceLanguage != null) {
            for (index in source.indices) {
                if (source[index].language == sourceLanguage) {
                    selectedSourcePosition = index;
                }
            }
        }

        leftWheelView.setData(source.toList())
        leftWheelView.setSelectedItemPosition(selectedSourcePosition)
        val targetsLanguage = mState.supportTargetLanguages()
        val target = Array(targetsLanguage.size()) {
            LanguageOption(targetsLanguage[it].language, targetsLanguage[it].displayLanguage)
        }
        // Target preselection keeps the first match and also defaults to index 0.
        var selectedTargetPosition = 0
        val currentTarget = translateViewModel.targetLanguage(mState).value
        if (currentTarget != null) {
            for (index in 0..targetsLanguage.size()) {
                if (targetsLanguage[index]?.language == currentTarget) {
                    selectedTargetPosition = index
                    break
                }
            }

        }

        rightWheelView.setData(target.toList())
        rightWheelView.setSelectedItemPosition(selectedTargetPosition)
        var selectedSourceLanguage = source[leftWheelView.getSelectedItemPosition()]
        var selectedTargetLanguage = target[rightWheelView.getSelectedItemPosition()]
        leftWheelView.setOnItemSelectedListener { _, _, position ->
            selectedSourceLanguage = source[position]
            true
        }

        rightWheelView.setOnItemSelectedListener { _, _, position ->
            selectedTargetLanguage = target[position]
            true
        }

        // On a result screen a language change translates again, so it needs the network; offline,
        // the snackbar shows and the choice is dropped. In the preview the pair is applied without
        // that check.
        okButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                if (currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS ||
                    currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS ||
                    currentStatus == STATE_RESULT_FROM_CAMERA_FAIL ||
                    currentStatus == STATE_RESULT_FROM_GALLERY_FAIL
                ) {
                    if (!Analytics.isNetworkAvailable(context)) {
                        Snackbar.make(anchorView, R.string.network_unavailable, Snackbar.LENGTH_SHORT).show()
                        return
                    }
                }
                mState.updateLanguages(
                    selectedSourceLanguage,
                    selectedTargetLanguage
                )
                // the event name and value are built but not reported
                when (mState.mode()) {
                    0 -> {
                        val eventName = "PT_lan_click_success"
                        val eventValue =
                            "${translateViewModel.sourceLanguage(mState).value ?: return}&${
                                translateViewModel.targetLanguage(mState).value ?: return
                            }"
                    }
                    1 -> {
                        val eventName = "LO_lan_click_success"
                        val eventValue =
                            "${translateViewModel.sourceLanguage(mState).value ?: return}&${
                                translateViewModel.targetLanguage(mState).value ?: return
                            }"
                    }
                }
            }
        })

        // Swaps only when each side's language also exists in the other wheel. For example, with
        // sources en and zh and the single target ja, ja is not a source, so indexOfFirst gives -1
        // and nothing moves.
        exchangeButton.setOnClickListener { _ ->
            val sourceIndex = source.indexOfFirst { it.language == selectedTargetLanguage.language }
            val targetIndex = target.indexOfFirst { it.language == selectedSourceLanguage.language }
            if (sourceIndex >= 0 && targetIndex >= 0) {
                selectedSourceLanguage = source[sourceIndex]
                selectedTargetLanguage = target[targetIndex]
                leftWheelView.setSelectedItemPosition(sourceIndex)
                rightWheelView.setSelectedItemPosition(targetIndex)
            }
        }
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface?) {
                // The language bar is hidden while the picker shows.
                binding.languageSelector.visibility = View.INVISIBLE
            }
        })
        // Checked against activity so that a dismissal after the fragment has left its activity
        // does not touch the binding or ImmersionBar; otherwise the language bar returns and full
        // screen is applied again.
        dialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialog: DialogInterface?) {
                if (activity != null) {
                    binding.languageSelector.visibility = View.VISIBLE
                    ImmersionBar.with(this@CameraFragment).fullScreen(true).init()
                }
            }
        })
        rightWheelView.setVibratorEnable(true)
        leftWheelView.setVibratorEnable(true)
        dialog.show()
    }

    /**
     * Swaps the pair in preferences and in the view model only. Unlike updateLanguages it never
     * translates again, and it does nothing if either side is unset; for example en to zh becomes
     * zh to en.
     */
    private fun exchangeLanguage(context: Context) {
        val source = translateViewModel.targetLanguage(mState).value ?: return
        val target = translateViewModel.sourceLanguage(mState).value ?: return
        Analytics.saveLanguage(context, "key_source_lang", source)
        Analytics.saveLanguage(context, "key_target_lang", target)
        translateViewModel.sourceLanguage(mState).value = source
        translateViewModel.targetLanguage(mState).value = target
    }

    /**
     * Fixes the preview to the back camera in picture mode, with sound, flash, audio and grid off;
     * a tap focuses, a pinch zooms and a long tap does nothing. The camera view is stored into
     * mCameraSource before the frame listener is added, because the listener list is reached
     * through mCameraSource.mCamera.
     */
    private fun initPreviewView(rootView: View) {
        val context = requireContext()
        binding.cameraView.apply {
            setEngine(CameraEngine.CAMERA2)
            setExperimental(true)
            setPreview(PreviewType.GL_SURFACE)
            setPlaySounds(false)
            setGrid(GridMode.OFF)
            setFlash(FlashMode.OFF)
            setAudio(AudioMode.OFF)
            setFacing(CameraFacing.BACK)
            mapGesture(GestureType.TAP, GestureAction.AUTO_FOCUS)
            mapGesture(GestureType.LONG_TAP, GestureAction.NONE)
            mapGesture(GestureType.PINCH, GestureAction.ZOOM)
            setMode(CameraMode.PICTURE)
            setAutoFocusMarker(AutoFocusMarker())
            setUseDeviceOrientation(false)
            setFrameProcessingFormat(ImageFormat.YUV_420_888)
            mCameraSource.mCamera = this
            setLifecycleOwner(this@CameraFragment)
            val cameraListener = mCameraSource.CameraSourceFrameListener()
            mCameraSource.mCamera.listeners.add(cameraListener)
        }
    }

    /**
     * Only starts the capture. The fragment is registered as mCameraSource.eventListener, and the
     * captured bytes are handled in onPicturetaked and errors in onPicturetakeFail.
     */
    private fun takePicture(context: Context) {
        mCameraSource.mCamera.cameraEngine.takePicture(PictureOptions())
    }

    /**
     * Loads img, either capture bytes or a URI, through Glide as a bitmap, turns it by rotation
     * degrees when that is not 0, shows it and passes it on for recognition. A failed load ends
     * the attempt as a failed result.
     */
    private fun doOcrTranslate(img: Any, rotation: Int = 0) {
        val builder = Glide.with(requireContext()).asBitmap().load(img)
            .listener(object : RequestListener<Bitmap> {

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false on a null bitmap leaves the result to Glide's usual
                    // handling.
                    val bitmap = resource ?: return false
                    // Gallery images and camera bytes come upright from Glide and use the default
                    // 0. A rotation of 90 turns a 4000x3000 bitmap into 3000x4000.
                    val newBitmap = if (rotation != 0) {
                        val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
                        Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    } else {
                        bitmap
                    }
                    binding.photoView.visibility = View.VISIBLE
                    binding.photoView.setImageBitmap(newBitmap)
                    showProgressBar()
                    // The bitmap is already turned upright. Without capture metadata it is described
                    // as a back-camera JPEG, then recognized; an unset language counts as "en".
                    ImageLoadListener(this@CameraFragment, 0)
                        .onResourceReady(newBitmap, model, null, dataSource, isFirstResource)
                    // true tells Glide that the listener has handled the image, so the target does
                    // not set it a second time.
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The failure is reported first so that currentStatus has moved to a fail
                    // value before showResult runs; returning false lets Glide's target handle the
                    // failure as well.
                    recognitionFailure(e)
                    photoTranslateState.showResult(false)
                    binding.photoView.setImageBitmap(null)
                    return false
                }

            });

        // into starts the load; because the success path returns true, photoView is filled by the
        // listener rather than by this target.
        builder.into(binding.photoView)
    }

    /**
     * mMetadata must be set before doOcrTranslate, because translateImage reads it. The checkbox
     * state is saved before the torch goes off, so reset can switch the torch back on.
     */
    private fun onImageSaved(data: ByteArray, viewParams: ViewParams) {
        mMetadata = viewParams
        doOcrTranslate(data)
        mPreTorchState = binding.antiShakeCheckBox.isChecked
        mCameraSource.setTorch(false)
    }


    /**
     * The alert cannot be cancelled, and its only button closes the host activity.
     */
    private fun showErrorAlert(context: Context, exc: Exception) {
        AlertDialog.Builder(context).setTitle(android.R.string.dialog_alert_title)
            .setMessage(R.string.camera_unavailable)
            .setPositiveButton(android.R.string.ok,
                DialogInterface.OnClickListener { dialogInterface, i -> activity?.finish() })
            .setCancelable(false).create().show()
    }

    /**
     * Shows the message for 2000 ms; a null exception or message shows an empty toast. Each call
     * posts its own hide, so a second error shown soon after can be hidden early by the first
     * call's timer.
     */
    private fun showTranslateError(ex: Throwable? = null) {
        binding.failToast.isVisible = true
        binding.failToastText.text = ex?.message ?: ""
        binding.failToast.postDelayed({ binding.failToast.isVisible = false }, 2000)
    }

    /**
     * Capture, gallery, finish and picker presses first pass Analytics.isFastClick; capture and
     * gallery also need the network, because both end in a translation.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_control -> {
                if (Analytics.isFastClick(view)) {
                    return
                }
                val context = view.context
                if (!Analytics.isNetworkAvailable(context)) {
                    Snackbar.make(view, R.string.network_unavailable, Snackbar.LENGTH_SHORT)
                        .show()
                    return
                }
                // The capture button doubles as the reset button: in the preview it takes a
                // picture, and on any result screen it returns to the preview. It is not clickable
                // while translating, so the translating values match no branch.
                when (currentStatus) {
                    STATE_CAMERA -> {
                        currentStatus = STATE_TRANSLATING_CAMERA
                        enterTranslateState()
                        // enterTranslateState runs before the shot, so the controls are locked
                        // before the picture can come back.
                        takePicture(view.context)
                        when (mState.mode()) {
                            0 -> {
                                Analytics.trackEvent("PT_camera_click")
                            }
                            1 -> {
                                Analytics.trackEvent("LO_camera_click")
                            }
                        }
                    }
                    STATE_RESULT_FROM_CAMERA_SUCCESS, STATE_RESULT_FROM_GALLERY_SUCCESS,
                    STATE_RESULT_FROM_CAMERA_FAIL, STATE_RESULT_FROM_GALLERY_FAIL -> {
                        mState.reset()
                        when (mState.mode()) {
                            0 -> {
                                Analytics.trackEvent("PT_exit")
                                Analytics.trackEvent("PT_camera_refresh")
                            }
                            1 -> {
                                Analytics.trackEvent("LO_camera_refresh")
                            }
                        }
                    }
                }
            }

            R.id.iv_select_image -> {
                if (Analytics.isFastClick(view)) {
                    return
                }
                val context = view.context
                if (!Analytics.isNetworkAvailable(context)) {
                    Snackbar.make(view, R.string.network_unavailable, Snackbar.LENGTH_SHORT)
                        .show()
                    return
                }
                // A device with no app for ACTION_PICK gets the failure toast instead of a crash.
                try {
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.setType("image/*")
                    startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE)
                    Analytics.trackEvent("PT_gallery_click")
                } catch (e: ActivityNotFoundException) {
                    binding.failToast.isVisible = true
                    binding.failToastText.text = this.context?.getString(R.string.gallery_not_found)
                    binding.failToast.postDelayed({
                        binding.failToast.isVisible = false
                    }, 2000)
                }
                // The torch goes off and is forgotten, so resetting after a gallery result leaves
                // it off.
                mCameraSource.setTorch(false)
                mPreTorchState = false
            }

            // The checkbox toggles itself before the click listener runs, so isChecked is already
            // the new state; a view that is not Checkable counts as off.
            R.id.torch_selector -> {
                val checked = (view as? Checkable)?.isChecked
                mCameraSource.setTorch(checked == true)
                mPreTorchState = checked == true
                Analytics.trackEvent("PT_flash_click")
            }

            // Same rule as back: a result screen goes back to the preview, and anything else
            // closes the activity.
            R.id.iv_finish -> {
                if (Analytics.isFastClick(view)) {
                    return
                }
                if (currentStatus == STATE_RESULT_FROM_GALLERY_FAIL ||
                    currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS ||
                    currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS ||
                    currentStatus == STATE_RESULT_FROM_CAMERA_FAIL
                ) {
                    mState.reset()
                } else {
                    activity?.finish()
                }
            }

            // Swaps without the fast-click, network and status checks that the other buttons use.
            R.id.iv_exchange -> exchangeLanguage(view.context)

            R.id.tv_source_language, R.id.tv_target_language, R.id.language_selector -> {
                if (Analytics.isFastClick(view)) {
                    return
                }
                languagePicker(view.context, view)
            }
        }

    }

    /**
     * Locks the screen for a translation: the language controls are disabled and greyed, the
     * capture button animates and ignores clicks, and the overlay, torch and gallery buttons are
     * hidden. showResult lifts the lock, and reset restores the whole preview.
     */
    internal fun enterTranslateState() {
        binding.tvSourceLanguage.isClickable = false
        binding.tvTargetLanguage.isClickable = false
        binding.captureButton.startAnimation(binding.captureButton.recordAnimation);
        binding.captureButton.isClickable = false;
        // 255 * 0.4 gives 102, the dimmed language bar alpha. showResult sets it back to 0xff.
        binding.languageSelector.background?.alpha = (255 * 0.4f).toInt()
        binding.languageSelector.isClickable = false
        binding.tvSourceLanguage.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.camera_tool_bg2
            )
        )
        binding.tvTargetLanguage.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.camera_tool_bg2
            )
        )
        binding.ivExchange.alpha = 0.5f
        binding.ivExchange.isClickable = false
        binding.zoomPhotoView.visibility = View.INVISIBLE
        binding.antiShakeCheckBox.visibility = View.INVISIBLE
        binding.ivSelectImage.visibility = View.INVISIBLE
    }

    /**
     * Loads the saved pair into the view model. A source outside SupportedLanguages.codes becomes
     * English, so a stored xx gives en; the target defaults to the device language and is not
     * checked.
     */
    internal fun readLanguage() {
        val defaultLocale = Locale.ENGLISH
        val language = defaultLocale.language
        // Without a context nothing is read, and the view model keeps its current values.
        val sp = context?.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE)
        sp?.apply {
            val source = getString("key_source_lang", language) ?: language
            val fixedSource =
                if (source in SupportedLanguages.codes) source else defaultLocale.language;
            val target = getString("key_target_lang", Locale.getDefault().language)
                ?: Locale.getDefault().language
            translateViewModel.sourceLanguage(mState).value = fixedSource
            translateViewModel.targetLanguage(mState).value = target
        }
    }

    internal fun readLanguageLabel() {
        val sp = context?.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE)
        sp?.apply {
            val source = getString(
                "key_source_lang_label",
                translateViewModel.targetLabel.value
            ) ?: translateViewModel.targetLabel.value
            // A stored value outside SupportedLanguages.codes falls back to English, as in
            // readLanguage.
            val fixedSource =
                if (source in SupportedLanguages.codes) source else Locale.ENGLISH.language;
            val target = getString(
                "key_target_lang_label",
                translateViewModel.sourceLabel.value
            ) ?: translateViewModel.sourceLabel.value
            translateViewModel.sourceLanguage(mState).value = fixedSource
            translateViewModel.targetLanguage(mState).value = target
        }
    }

    /**
     * Both entry points run the same gallery path and send the same event.
     */
    fun setImageFromShot(uri: Uri) {
        setImageFromUri(uri)
        Analytics.trackEvent("PT_gallery_iden_click")
    }

    fun setImageFromGallery(uri: Uri) {
        setImageFromUri(uri)
        Analytics.trackEvent("PT_gallery_iden_click")
    }

    private fun setImageFromUri(uri: Uri) {
        currentStatus = STATE_TRANSLATING_GALLERY
        enterTranslateState()
        // Glide already turns the picture upright by its EXIF orientation as it decodes it, so
        // turning it by that rotation again would leave it on its side.
        doOcrTranslate(uri)
    }

    /**
     * Order matters here: binding must exist before reset and the click setup, mCameraSource
     * before initPreviewView and reset's torch call, and handleIntent must run after reset so that
     * a shared image is not undone by it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).fullScreen(true).init()
        // Installing the state through the setter activates its label observers.
        mState = photoTranslateState

        val bottomControl = view.findViewById<ConstraintLayout>(R.id.bottom_control)
        val captureButton = view.findViewById<CaptureButton>(R.id.btn_control)
        val failToast = view.findViewById<LinearLayout>(R.id.fail_toast)
        val failToastText = view.findViewById<TextView>(R.id.fail_toast_text)
        val ivExchange = view.findViewById<AppCompatImageView>(R.id.iv_exchange)
        val ivFinish = view.findViewById<AppCompatImageButton>(R.id.iv_finish)
        val photoView = view.findViewById<PhotoView>(R.id.iv_preview)
        val ivSelectImage = view.findViewById<AppCompatImageView>(R.id.iv_select_image)
        val languageSelector = view.findViewById<ConstraintLayout>(R.id.language_selector)
        val zoomPhotoView = view.findViewById<PhotoView>(R.id.overlay)
        val cameraView = view.findViewById<CameraView>(R.id.preview_container)
        val loadingAnimation = view.findViewById<LottieAnimationView>(R.id.progress)
        val antiShakeCheckBox = view.findViewById<AntiShakeCheckBox>(R.id.torch_selector)
        val sourceLanguage = view.findViewById<TextView>(R.id.tv_source_language)
        val targetLanguage = view.findViewById<TextView>(R.id.tv_target_language)

        // Each required view is checked, and a missing one throws a NullPointerException naming
        // its resource.
        binding = CameraBinding(
            view as ConstraintLayout,
            bottomControl ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.bottom_control)}"),
            captureButton ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.btn_control)}"),
            failToast ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.fail_toast)}"),
            failToastText ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.fail_toast_text)}"),
            ivExchange ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.iv_exchange)}"),
            ivFinish ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.iv_finish)}"),
            photoView ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.iv_preview)}"),
            ivSelectImage ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.iv_select_image)}"),
            languageSelector ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.language_selector)}"),
            zoomPhotoView ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.overlay)}"),
            cameraView ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.preview_container)}"),
            loadingAnimation ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.progress)}"),
            antiShakeCheckBox ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.torch_selector)}"),
            sourceLanguage ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.tv_source_language)}"),
            targetLanguage ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.tv_target_language)}")
        )
        mCameraSource = CameraSource()

        initPreviewView(view)

        initView(view)
        mState.reset()

        handleIntent()

        mCameraSource.eventListener = this
        // Registered with the view lifecycle owner, so the callback goes away with the view. Back
        // on a result screen returns to the preview; anywhere else it closes the activity.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (currentStatus == STATE_RESULT_FROM_GALLERY_FAIL ||
                        currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS ||
                        currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS ||
                        currentStatus == STATE_RESULT_FROM_CAMERA_FAIL
                    ) {
                        mState.reset()
                    } else {
                        activity?.finish()
                    }
                }

            })
    }

    /**
     * Shows the camera-unavailable alert, whose OK button closes the activity.
     */
    fun cameraInitializeFail(exception: Exception) {
        showErrorAlert(requireContext(), exception)
    }

    /**
     * The capture can finish after the user has left; with a detached fragment or a destroyed
     * activity the picture is dropped.
     */
    override fun onPicturetaked(data: ByteArray, metadata: ViewParams) {
        val activity = activity
        if (isDetached || activity == null || activity.isDestroyed) return
        onImageSaved(data, metadata)
    }

    override fun onPicturetakeFail(exception: Exception) {
        showErrorAlert(requireActivity(), exception)
    }

    /**
     * 0 checks the torch box and 1 unchecks it; other values change nothing. Setting isChecked in
     * code does not fire the click listener, so mPreTorchState is not updated here.
     */
    override fun onStatusChange(state: Int) {
        when (state) {
            0 -> {
                binding.antiShakeCheckBox.isChecked = true
            }
            1 -> {
                binding.antiShakeCheckBox.isChecked = false
            }
        }
    }

    /**
     * The torch never stays on while the screen is paused, while mPreTorchState is kept so reset
     * can restore it.
     */
    override fun onPause() {
        super.onPause()
        mCameraSource.setTorch(false)
    }

    /**
     * Moves a translating value to its fail value, 500 to 402 and 501 to 403, and leaves other
     * values alone, so a failed result stays failed after a retry. The ?: return inside the
     * language string leaves the method, so with either language unset the Trans_translate_failure
     * event is not sent.
     */
    internal fun recognitionFailure(ex: Throwable? = null) {
        if (currentStatus == STATE_TRANSLATING_CAMERA) currentStatus = STATE_RESULT_FROM_CAMERA_FAIL
        else if (currentStatus == STATE_TRANSLATING_GALLERY) currentStatus =
            STATE_RESULT_FROM_GALLERY_FAIL
        showTranslateError(ex)
        when (mState.mode()) {
            0 -> {
                Analytics.trackEvent("PT__camera_click_fail", currentStatus, ex)
            }
            1 -> {
                Analytics.trackEvent("LO__camera_click_fail", currentStatus, ex)
            }
        }
        val parameters = HashMap<String, String>()
        parameters["language"] =
            "${translateViewModel.sourceLanguage(mState).value ?: return}-${
                translateViewModel.targetLanguage(mState).value ?: return
            }"
        parameters["moduleType"] = "modulePic"
        parameters["errorMessage"] = ex?.message ?: "unknown error"
        Analytics.trackEvent(
            "Trans_translate_failure",
            parameters
        )
    }

    /**
     * Returns null when no capture metadata exists. Otherwise it puts a fresh TranslationJob on
     * the view model, submits the request and builds a cold flow: the bitmap is recognized, each
     * recognized result is translated in order through flatMapConcat, and errors go to
     * TranslateErrorHandler. flowOn runs all of that on the IO dispatcher, and asLiveData starts
     * it only once an observer is attached, delivering on the main thread.
     */
    internal fun translateImage(
        source: Bitmap,
        sourceLanguage: String,
        targetLanguage: String
    ): LiveData<Result<CompleteResult>>? {

        val viewParams = mMetadata ?: return null
        val completeResult = CompleteResult(sourceLanguage, targetLanguage)
        val translationJob = TranslationJob()
        translateViewModel.translationJob = translationJob
        translationJob.submit(TranslationRequest(viewParams, sourceLanguage));

        val recognizeFlow = flow(RecognizeBitmapFlow(source, viewParams))
        return RecognizedResultFlow(recognizeFlow, translateViewModel, completeResult)
            .flatMapConcat(TranslateWithMetadataFn(translateViewModel, sourceLanguage, targetLanguage, viewParams))
            .catch(TranslateErrorHandler())
            .flowOn(Dispatchers.IO)
            .asLiveData();
    }

    /**
     * Moves translating or failed values to their matching success, for example 500 to 400 and 402
     * to 400; only the transitions from a translating value send success events. It then loads the
     * rendered translation into zoomPhotoView.
     */
    internal fun recognitionSuccess(newBitmap: Bitmap?) {
        when (currentStatus) {
            STATE_RESULT_FROM_CAMERA_FAIL -> {
                currentStatus = STATE_RESULT_FROM_CAMERA_SUCCESS
            }
            STATE_RESULT_FROM_GALLERY_FAIL -> {
                currentStatus = STATE_RESULT_FROM_GALLERY_SUCCESS
            }
            STATE_TRANSLATING_CAMERA -> {
                currentStatus = STATE_RESULT_FROM_CAMERA_SUCCESS
                Analytics.trackEvent("PT__camera_click_success")
                Analytics.trackEvent(
                    "Trans_translate_success",
                    HashMap<String, String>().also {
                        // A return inside the inline also leaves recognitionSuccess, so an unset
                        // language also skips the overlay load below; the same holds in the
                        // gallery branch.
                        it["language"] = "${
                            translateViewModel.sourceLanguage(mState).value ?: return
                        }-${translateViewModel.targetLanguage(mState).value ?: return}"
                        it["moduleType"] = "modulePic"
                    })
            }
            STATE_TRANSLATING_GALLERY -> {
                currentStatus = STATE_RESULT_FROM_GALLERY_SUCCESS
                Analytics.trackEvent("PT__gallery_click_success")
                Analytics.trackEvent(
                    "Trans_translate_success",
                    HashMap<String, String>().also {
                        it["language"] = "${
                            translateViewModel.sourceLanguage(mState).value ?: return
                        }-${translateViewModel.targetLanguage(mState).value ?: return}"
                        it["moduleType"] = "modulePic"
                    })
            }
        }
        // The overlay's current matrix is taken before loading and put back once the drawable is
        // set, so the rendering keeps the user's zoom and pan and stays aligned with photoView.
        val matrix = binding.zoomPhotoView.imageMatrix
        context?.apply {
            Glide.with(this).load(newBitmap).listener(object : RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.zoomPhotoView.isVisible = true
                    binding.zoomPhotoView.setImageDrawable(resource)
                    binding.zoomPhotoView.setDisplayMatrix(matrix)
                    // true keeps Glide's target from setting the drawable a second time.
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // false leaves the failure to Glide's target; currentStatus has already moved
                    // to a success value by this point.
                    return false
                }
            }).into(binding.zoomPhotoView)
        }
    }

    /**
     * While visible, the animation swallows touches through the listener set in initView.
     */
    internal fun showProgressBar() {
        binding.loadingAnimation.isVisible = true
    }

    internal fun hideProgressBar() {
        binding.loadingAnimation.isVisible = false
    }

    /**
     * reset reads this flag every time it runs, so it must be set before the reset it should
     * affect.
     */
    fun setScreenShotMode(mode: Boolean) {
        this.screenShotMode = mode
    }

    /**
     * Language results are only saved to preferences, and the screen keeps its current pair until
     * readLanguage runs on the next reset. A cancelled picker returns null data, which changes
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_SELECT_IMAGE -> {
                val uri = data?.data ?: return
                setImageFromGallery(uri)
            }

            REQUEST_CODE_SELECT_SOURCE_LANGUAGE -> {
                val language = data?.getStringExtra("languageTag") ?: return
                val context = this.context ?: return
                Analytics.saveLanguage(context, "key_source_lang", language)
            }

            REQUEST_CODE_SELECT_TARGET_LANGUAGE -> {
                val language = data?.getStringExtra("languageTag") ?: return
                val context = this.context ?: return
                Analytics.saveLanguage(context, "key_target_lang", language)
            }
        }
    }

}
