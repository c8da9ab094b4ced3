/*
 * Runs an AI tool editor as a full-screen dialog. It decodes the chosen image, turns it upright
 * from its EXIF orientation, and sizes a result pager to that aspect ratio once the container has
 * been laid out. A tool-specific BaseView, picked from the ai_tool argument, supplies the header,
 * banner anchor, style and prompt, and calls back through AiEditorListener for apply, purchase,
 * close and photo-shoot actions. Uploading runs in stages: a 512x512 square JPEG is prepared off
 * the main thread, a presigned URL is requested by POST, and the file is then PUT to each returned
 * upload URL whose assetRefId is "1". Generated results are appended to generatedAIList, which
 * starts with the local source page, and to editItems; applying saves the page under the pager's
 * current position and watermarks it when no credit purchase is recorded.
 */
package com.lanmero.ai.fragment

import aimodel.AiToolItem
import analytics.AnalyticsTracker
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.DialogFragment
import api.NetworkHeaders
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.lanmero.R
import com.lanmero.activities.AppBaseActivity
import com.lanmero.activities.BaseActivity
import com.lanmero.ai.base.AIStyle
import com.lanmero.ai.modelphotoshoot.AiPhotoShootView
import com.lanmero.ai.modelphotoshoot.ModelPersonShootView
import com.lanmero.ai.photoshoot.AiAvtarPurchaseFragment
import com.lanmero.ai.photoshoot.PhotoShootDialog
import com.lanmero.application.BaseApplication
import com.lanmero.application.LanmeroApplication
import com.lanmero.constants.UrlConstants
import com.lanmero.dialog.CustomDialogBuilder
import com.lanmero.feed.FeedRequest
import com.lanmero.feed.FeedRequestQueue
import com.lanmero.managers.DeeplinkManager
import com.lanmero.managers.FileUploadManager
import com.lanmero.models.PresignedUrlData
import com.lanmero.payment.PurchaseManager
import com.lanmero.view.AdBannerManager
import databinding.AiToolEditorBinding
import databinding.AiToolEditorContentBinding
import editor.BaseView
import helpers.BitmapUtils
import helpers.FileUtils
import helpers.PreferenceUtils
import imaging.BitmapScaler
import listeners.AiEditorListener
import listeners.BitmapLoadListener
import listeners.BooleanValueListener
import listeners.DialogListener
import listeners.FileSaveListener
import listeners.UploadResultCallback
import network.HeaderBuilder
import org.json.JSONArray
import org.json.JSONObject
import pager.AiPagerAdapter
import pager.AiToolsPagerView
import purchase.CreditPurchaseDialog
import storage.ImageStorage
import utils.AppUtils
import java.io.File
import java.util.Calendar

/**
 * Full-screen dialog that hosts an AI tool editor: it shows the source image in a pager,
 * uploads it, adds generated results to the pager and saves the selected result.
 */
class AiToolEditorFragment() :
    DialogFragment(), View.OnClickListener, AiEditorListener {

    // The tool goes in the arguments, so the fragment manager can recreate the dialog through the
    // no-argument constructor after a rotation or a process restore.
    constructor(aiTool: DeeplinkManager.AI_TOOLS) : this() {
        arguments = Bundle().apply { putSerializable("ai_tool", aiTool) }
    }

    /**
     * Read from the arguments on every access, so requireArguments throws if the fragment was
     * built without the AI_TOOLS constructor; createBaseView depends on this in onCreateView.
     */
    private val aiTool: DeeplinkManager.AI_TOOLS
        get() = requireArguments().getSerializable("ai_tool") as DeeplinkManager.AI_TOOLS

    /**
     * Created in onCreate; it supplies contentBinding and the current position that getCurrentItem
     * and getCurrentResultPath index with.
     */
    private lateinit var aiToolsPagerView: AiToolsPagerView
    private lateinit var binding: AiToolEditorBinding
    /**
     * Holds pagerRoot, viewPager, pageIndicator and pagerContainer; it belongs to the fragment
     * rather than to one view, so onCreateView reattaches the same pagerRoot each time.
     */
    private var contentBinding: AiToolEditorContentBinding? = null
    /**
     * Local path of the source image, set through setImagePath before the dialog is shown or
     * restored in onCreate; onCreateView opens it as a File, so it must be set by then.
     */
    private var imagePath: String? = null
    private var sourceBitmap: Bitmap? = null
    /**
     * Path of the 512x512 square copy that gets uploaded; null until prepareImageAndUpload stores
     * it, and uploadImage uses that null to decide whether to prepare the file first.
     */
    private var processedImagePath: String? = null
    /**
     * Public URL from the presigned metadata, set after the PUT succeeds; getCurrentResultPath
     * falls back to it while editItems is empty.
     */
    private var uploadedUrl: String? = null
    private lateinit var baseView: BaseView
    private var promptText : String? = null


    private lateinit var pagerAdapter: AiPagerAdapter
    /**
     * One AiToolItem per generated result, added only in addGeneratedResult. When the source page
     * was local it is cleared on the first result, so from then on both lists grow together and
     * share indices.
     */
    private var editItems: ArrayList<AiToolItem> = ArrayList()
    /**
     * Sent as "featureType" in the presigned-URL request body built by buildUploadPayload.
     */
    private var featureType: FileUploadManager.FEATURE_TYPE =
        FileUploadManager.FEATURE_TYPE.modelphotoshoot

    /**
     * Pages shown in the pager. setupPagerLayout seeds it with one page for the local source image
     * when it is empty; addGeneratedResult replaces that page with the first result and appends
     * later ones.
     */
    private var generatedAIList: ArrayList<AiPagerAdapter.AiPageItem> = ArrayList<AiPagerAdapter.AiPageItem>()

    private fun layoutForAspectRatio(aspectRatio: Float) {
        // Posting to pagerRoot defers the sizing until after the current layout pass, so
        // setupPagerLayout reads the measured heights of layoutImageContainer and pageIndicator
        // rather than values taken while the view is still being built.
        contentBinding?.pagerRoot?.post {
            setupPagerLayout(this, aspectRatio)
        }
    }

    fun showResultImage(bitmap: Bitmap) {
        // Switching to the loading state hides the pager and its indicator before the bitmap goes
        // into resultImage.
        showLoadingState()
        binding.resultImage?.setImageBitmap(bitmap)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated dialog gets back the image path it was shown with.
        savedInstanceState?.getString("image_path")?.let { imagePath = it }
        setStyle(STYLE_NORMAL, R.style.Theme_UITool_Dialog)
        // Built in onCreate so that contentBinding already exists when onCreateView attaches its
        // pagerRoot.
        initAiToolsPagerView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onCreate, so a recreated dialog can decode the same file in onCreateView.
        outState.putString("image_path", imagePath)
    }

    fun setImagePath(uri: Uri?) {
        if (uri != null) {
            // Only the path part of the URI is kept and is later opened as a File, so the URI has
            // to point at a local file; a null URI leaves the previous path untouched.
            imagePath = uri.path
        }
    }

    private fun initAiToolsPagerView(){
        aiToolsPagerView = AiToolsPagerView(context)

        // The binding is created once per fragment instance; its root is moved between containers
        // when the view is recreated.
        contentBinding = aiToolsPagerView.createContentBinding(false)
    }

    override fun onClick(view: View?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val aiToolEditorLayout = AiToolEditorBinding.inflate(inflater, container, false)
        binding = aiToolEditorLayout
        // createBaseView needs the attached activity and the ai_tool argument, so the tool view is
        // built here and not in the constructor; its header is installed before initialize runs.
        baseView = createBaseView()
        setHeaderView(baseView.getHeaderView())
        binding.baseViewContainer.removeAllViews()
        binding.baseViewContainer.addView(baseView.getView())
        baseView.initialize()

        val launchTypeData = PurchaseManager.getInstance().getPurchasesLiveData()
        // Any emission from the purchases data refreshes the header through dismissProgress;
        // observing with viewLifecycleOwner ends the updates when this view is destroyed.
        launchTypeData?.observe(viewLifecycleOwner) {
            dismissProgress()
        }

        // File(imagePath) throws if no path was set, so setImagePath or a restored state has to
        // come first.
        val originalBitmap = BitmapUtils.decodeUri(Uri.fromFile(File(imagePath)), requireAppActivity())
        aiToolEditorLayout.header.setContentInsetsAbsolute(0, 0)
        binding.layoutImageContainer.removeAllViews()
        // A view may have only one parent, and pagerRoot can still sit in the container of an
        // earlier view, so it is detached before addView; adding it while attached would throw.
        if (contentBinding?.pagerRoot?.parent != null) {
            (contentBinding?.pagerRoot?.parent as ViewGroup).removeView(contentBinding?.pagerRoot)
        }
        binding.layoutImageContainer.addView(contentBinding?.pagerRoot)
        var rotation = 0
        try {
            rotation = ExifInterface(imagePath!!).getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )
        } catch (e: Exception) {
            // Without readable EXIF data the image is used unrotated.
        }
        val rotatedBitmap = BitmapUtils.rotate(originalBitmap, exifRotationDegrees(rotation).toInt())
        sourceBitmap = rotatedBitmap

        // The ratio is width over height of the upright bitmap, so an upright 3000x4000 photo
        // gives 0.75 and takes the portrait branch of setupPagerLayout.
        layoutForAspectRatio(rotatedBitmap.width.toFloat() / rotatedBitmap.height)

        // The count is kept per tool under the BaseView's key. The stored value is tested before
        // the increment, so the tip appears on launches with counts 0 and 1, the first two.
        val count = PreferenceUtils.getInt(context, baseView.getLaunchCountKey(), 0)
        PreferenceUtils.putInt(context, baseView.getLaunchCountKey(), count + 1)
        if (count <= 1) {
            // The tip fires 2 s later; showFeatureTip checks that the activity is still alive,
            // since the dialog may be closed by then.
            Handler(Looper.myLooper()!!).postDelayed({ showFeatureTip(this@AiToolEditorFragment) }, 2000)
        }
        AdBannerManager.isEnabled = true
        AdBannerManager.showBanner(baseView.getBannerAnchor(), 2000, true, true)
        return binding.root
    }

    fun showCoachmarkUnused() {
        if (!PreferenceUtils.getBoolean(requireAppActivity(), "PREFERENCE_COACHMARK_AI_SELFIE", false)) {
            binding.coachmarkView?.visibility = View.VISIBLE
            PreferenceUtils.putBoolean(requireAppActivity(), "PREFERENCE_COACHMARK_AI_SELFIE", true)
            binding.coachmarkView?.setOnClickListener(View.OnClickListener { view ->
                binding.coachmarkView?.visibility = View.GONE
            })
        } else {
            binding.coachmarkView?.visibility = View.GONE
        }
    }

    fun refreshLoaderState() {
        if (AppUtils.isNetworkAvailable())
            dismissProgressIndicator()
        else
            showNetworkError()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Back presses closer together than 150 ms are consumed without asking again.
        dialog.setOnKeyListener { _, keyCode, _ ->
            var disableAction = false
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The listener sees every back key event whatever its action, and
                // lastBackPressTime is updated on each one, so only an event more than 150 ms
                // after the previous one reaches confirmDiscardChanges.
                if (Calendar.getInstance().timeInMillis - lastBackPressTime > 150) confirmDiscardChanges()
                lastBackPressTime = Calendar.getInstance().timeInMillis
                // Returning true consumes the key, so the dialog's default cancel on back never
                // runs and closing goes through confirmDiscardChanges alone.
                disableAction = true
            }
            disableAction
        }
        // FLAG_SECURE keeps the window out of screenshots and screen recordings except when
        // UrlConstants.DEBUG_ENABLED is set.
        if (!UrlConstants.DEBUG_ENABLED)
            dialog.window?.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        val window = dialog.window
        if (window != null) {
            window.navigationBarColor =
                context?.resources?.getColor(R.color.status_bar_color)!!

        }
        return dialog
    }

    private fun refreshView() {
    }

    /**
     * Asks before closing when there are generated results; otherwise closes right away.
     * Returns true when the confirmation dialog was shown.
     */
    fun confirmDiscardChanges(): Boolean {
        // The lone local source page doesn't count as a result. For example [local source] closes
        // at once, [http result] asks, and any two pages ask.
        if (generatedAIList.size > 1 ||
            generatedAIList.size == 1 && generatedAIList[0].getPath().startsWith("http")
        ) {
            CustomDialogBuilder()
                .setTitle(R.string.discard_changes)
                .setMessage(getString(R.string.quit_alert_msg))
                .setPositiveButton(R.string.alert_yes)
                .setNegativeButton(R.string.alert_no)
                .setPositiveButtonColor(R.color.black)
                .build().let {
                    // The editor is dismissed only from onConfirm; onDismiss leaves it open with
                    // its results.
                    requireAppActivity().showCustomDialog(object : DialogListener {
                        override fun onConfirm() {
                            this@AiToolEditorFragment.dismiss()
                            AnalyticsTracker.getInstance().trackEditAction("ActionEditPhoto",
                                (this@AiToolEditorFragment).baseView.getScreenName(), "PhotoEditor",
                                (this@AiToolEditorFragment).baseView.getScreenName() + "_Cancelled"
                            )
                        }

                        override fun onDismiss() {}
                    }, it)
                }
            return true
        }
        // An immediate close is logged as "_Cancel", while a confirmed discard is logged as
        // "_Cancelled".
        AnalyticsTracker.getInstance().trackEditAction("ActionEditPhoto", baseView.getScreenName(), "PhotoEditor", baseView.getScreenName() + "_Cancel"
        )
        dismiss()
        return false
    }

    /**
     * The cast throws when the fragment is detached or hosted by another activity type, which
     * matters for callbacks that can arrive after dismissal.
     */
    private fun requireAppActivity() = activity as AppBaseActivity

    private fun getSourceAspectRatio(): Float {
        // Falls back to 1 before the source bitmap has been decoded.
        return sourceBitmap?.let { it.width.toFloat() / it.height }?: 1f
    }

    /**
     * Only 90, 180 and 270 are mapped; every other EXIF orientation, including mirrored ones,
     * leaves the image unrotated.
     */
    private fun exifRotationDegrees(rotation: Int): Float = when (rotation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90f
        ExifInterface.ORIENTATION_ROTATE_180 -> 180f
        ExifInterface.ORIENTATION_ROTATE_270 -> 270f
        else -> 0f
    }

    private var lastBackPressTime: Long = 0

    companion object {

        /**
         * Sizes the result pager to fit the screen for the given aspect ratio and creates its adapter.
         */
        private fun setupPagerLayout(fragment: AiToolEditorFragment, aspectRatio: Float) {

            // Starts from the screen width less a 24dp margin on each side; in the portrait branch
            // this value is used as the page height.
            var maxWidth = AppUtils.getScreenWidth(fragment.activity) -
                    fragment.resources.getDimensionPixelSize(R.dimen.margin_24dp) * 2

            // Height left in the image container after the page indicator and a 4dp gap.
            val availableHeight = fragment.binding.layoutImageContainer.height -
                    fragment.contentBinding?.pageIndicator!!.height -
                    fragment.resources.getDimensionPixelSize(R.dimen.margin_4dp)
            // Caps the page so its height fits. Example: screen 1080, margins 72 gives 936; with
            // availableHeight 800 and ratio 0.75, 936/0.75 = 1248 exceeds 800, so maxWidth becomes
            // 800. For ratio 1.5 the page height 936/1.5 = 624 fits and nothing changes.
            if (availableHeight < maxWidth && aspectRatio >= 1f || availableHeight < maxWidth / aspectRatio && aspectRatio < 1f)
                maxWidth = availableHeight
            // A ratio of exactly 1 falls to the else branch, where the page is maxWidth tall and
            // maxWidth wide.
            if (aspectRatio > 1f) {

                // Landscape: the width is fixed and the height follows, e.g. 936/1.5 = 624, with
                // side padding (1080-936)/2 = 72.
                val heightFromAspectRatio =
                    (maxWidth / aspectRatio).toInt()

                val adapter = AiPagerAdapter(fragment, heightFromAspectRatio, aspectRatio, AiAvtarPurchaseFragment.LAUNCH_TYPE.AIAvatar)
                adapter.setAspectRatio(aspectRatio)
                fragment.pagerAdapter = adapter

                adapter.setOriginalImagePath(fragment.imagePath)
                fragment.contentBinding?.viewPager?.layoutParams!!.height = heightFromAspectRatio
                // The container also holds the indicator and the 4dp gap below the pager, so its
                // height adds both to the page height.
                fragment.contentBinding?.pagerContainer!!.layoutParams.height = heightFromAspectRatio + fragment.contentBinding?.pageIndicator!!.height + fragment.resources.getDimensionPixelSize(R.dimen.margin_4dp)

                val padding = (AppUtils.getScreenWidth(fragment.activity) - maxWidth) / 2

                fragment.contentBinding?.viewPager!!.setPadding(padding, 0, padding, 0)
            } else {
                // Portrait: the height is fixed and the width follows, e.g. 800*0.75 = 600, giving
                // side padding (1080-600)/2 = 240.
                val widthFromAspectRatio =
                    ((maxWidth*aspectRatio))
                val adapter = AiPagerAdapter(fragment, maxWidth, aspectRatio, AiAvtarPurchaseFragment.LAUNCH_TYPE.AIAvatar)
                adapter.setAspectRatio(aspectRatio)
                fragment.pagerAdapter = adapter
                adapter.setOriginalImagePath(fragment.imagePath)
                fragment.contentBinding?.viewPager!!.layoutParams.height = maxWidth

                fragment.contentBinding?.pagerContainer!!.layoutParams.height = maxWidth + fragment.contentBinding?.pageIndicator!!.height + fragment.resources.getDimensionPixelSize(R.dimen.margin_4dp)

                val padding = ((AppUtils.getScreenWidth(fragment.activity) - widthFromAspectRatio) / 2).toInt()

                fragment.contentBinding?.viewPager!!.setPadding(padding, 0, padding, 0)
            }
            // Generate events from the adapter open the photo-shoot dialog through
            // PagerSelectionListener.
            fragment.pagerAdapter.setOnGenerateListener(PagerSelectionListener(fragment))
            // The source page is added only to an empty list, so running this again on a recreated
            // view keeps results already generated.
            if(fragment.generatedAIList.size == 0)
                fragment.generatedAIList.add(fragment.pagerAdapter.createPage(fragment.imagePath))
            fragment.pagerAdapter.setPages(fragment.generatedAIList)
            fragment.pagerAdapter.setGenerateEnabled(true)
            // Without a network the user sees the retry alert; with one the header is refreshed.
            fragment.refreshLoaderState()
            // The adapter is attached last, after the pages and the pager sizes are set.
            fragment.contentBinding?.viewPager?.adapter = fragment.pagerAdapter
        }
    }

    /**
     * Requests a presigned upload URL for the processed image, preparing that image
     * on a background thread first when it doesn't exist yet.
     */
    fun uploadImage(callback: UploadResultCallback?) {
        val files = ArrayList<JSONObject>()
        val body = JSONObject()

        if (processedImagePath == null) {
            // Glide's blocking load in saveProcessedImage can't run on the main thread, so
            // preparation runs on a new thread, which posts back and calls uploadImage again once
            // processedImagePath is set.
            Thread { prepareImageAndUpload(this@AiToolEditorFragment, callback) }.start()
            return
        }

        val file = File(processedImagePath!!)
        // The size is the byte length of the whole file, read into memory.
        body.put("size", FileUtils.getByteArray(Uri.fromFile(file)).size)
        body.put("contentType", "image/jpeg")
        body.put("assetType", "IMG")
        // onPresignedUrlReceived uses this reference to pick the matching upload URL from the
        // response.
        body.put("assetRefId", "1")
        body.put("name", file.name)
        files.add(body)

        requestPresignedUrl(
            UrlConstants.PRESIGNED_UPLOAD_URL,
            Response.Listener { response -> onPresignedUrlReceived(this@AiToolEditorFragment, file, callback, response) },
            Response.ErrorListener { error -> onPresignedUrlError(this@AiToolEditorFragment, error) },
            PresignedUrlData::class.java,
            files
        )
    }

    /**
     * Saves a 512x512 square copy of the source image and returns its path, or null if saving failed.
     */
    protected fun saveProcessedImage(): String? {
        // submit().get() blocks until the bitmap is loaded; the timestamp signature gives each
        // call a new cache key, so Glide decodes the file again instead of reusing a cached
        // result.
        var output: Bitmap = Glide.with(BaseApplication.getInstance())
            .asBitmap().load(File(imagePath)).signature(ObjectKey(System.currentTimeMillis()))
            .submit().get()
        // Padding to a square first means the 512x512 scale keeps the proportions, e.g. 4000x3000
        // becomes 4000x4000 with the image 500 px down, then 512x512.
        output = makeSquareBitmap(output)
        output = Bitmap.createScaledBitmap(output, 512, 512, true)
        val result = ImageStorage.getInstance().saveBitmap(
            Calendar.getInstance().timeInMillis.toString() + ".jpeg", output
        )
        // A path is returned only when the saved file exists, so uploadImage never gets a path to
        // a missing file.
        if (File(result).exists()) return result
        return null
    }

    fun buildUploadPayload(filePaths: List<JSONObject>, featureType: FileUploadManager.FEATURE_TYPE): String {
        val body = JSONObject()
        val builder = JSONArray()

        // Produces {"featureType": ..., "contents": [file objects]}, with one entry per element of
        // filePaths in order.
        body.put("featureType", featureType.toString())

        for (path in filePaths) {
            builder.put(path)
        }

        body.put("contents", builder)

        return body.toString()
    }

    fun requestPresignedUrl(
        url: String?,
        listener: Response.Listener<PresignedUrlData>?,
        errorListener: Response.ErrorListener?,
        className: Class<PresignedUrlData>,
        filePaths: List<JSONObject>
    ) {
        val request = FeedRequest(
            url,
            className,
            listener,
            errorListener
        )
        // Sent as an uncached POST whose body is the JSON payload handed to the queue along with
        // the request.
        request.setMethod(Request.Method.POST)
        request.setShouldCache(false)
        request.setRequestHeaders(HeaderBuilder.build(""))
        val stringBuilder = buildUploadPayload(filePaths, featureType)
        FeedRequestQueue.getInstance().addRequest(request, stringBuilder)
    }

    /**
     * Sends the image file as the JPEG body of a PUT request.
     */
    class ImageUploadRequest(
        url: String?,
        private val uri: Uri?,
        responseListener: Response.Listener<String>,
        errorListener: Response.ErrorListener?
    ) : StringRequest(
        Method.PUT,
        url,
        responseListener,
        errorListener
    ) {
        /**
         * The file is read again on each call, with its whole content held in memory.
         */
        override fun getBody(): ByteArray {
            return FileUtils.getByteArray(uri)
        }

        override fun getBodyContentType(): String {
            return "image/jpeg"
        }

        override fun getHeaders(): MutableMap<String, String> {
            // The auth token goes under "auth" in the map returned by NetworkHeaders, alongside
            // its other headers.
            val headers = NetworkHeaders.getInstance().getHeaders()
            headers["auth"] = BaseApplication.getInstance().getAuthToken(null)
            return headers
        }
    }

    fun uploadImageFile(
        image: Uri?, url: String?,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener?
    ) {
        // Both listeners are wrapped so that the calls are forwarded through this fragment's own
        // listener types.
        val listenerWrapper = ResponseListenerWrapper(listener)
        val errorListenerWrapper =
            Response.ErrorListener { notifyError(errorListener, it) }

        val request = ImageUploadRequest(
            url, image, listenerWrapper, errorListenerWrapper
        )
        // The PUT goes through the application-wide Volley queue, not through FeedRequestQueue.
        BaseApplication.getInstance().getRequestQueue().add(request)
    }

    private fun notifyError(errorListener: Response.ErrorListener?, error: VolleyError?) {
        errorListener?.onErrorResponse(error)
    }

    private fun onPresignedUrlReceived(
        fragment: AiToolEditorFragment,
        file: File,
        callback: UploadResultCallback?,
        response: PresignedUrlData?
    ) {
        if (response != null) {
            if (response.isSuccess()) {
                // Each content entry with assetRefId "1" starts its own PUT of the same file, and
                // its url later becomes uploadedUrl.
                for (content in response.getBody().contents) {
                    if (content.assetRefId.equals("1", ignoreCase = true)) {
                        fragment.uploadImageFile(
                            Uri.fromFile(file),
                            content.uploadUrl,
                            Response.Listener { uploadResponse ->
                                onUploadSuccess(
                                    fragment,
                                    content,
                                    callback,
                                    uploadResponse
                                )
                            },
                            Response.ErrorListener { error -> onUploadError(fragment, error) })
                    }
                }
            } else {
                // A non-success response only hides the progress dialog and the loader; no error
                // dialog is shown.
                LanmeroApplication.getInstance().hideProgressDialog()
                fragment.requireAppActivity().hideLoader()
            }
        }
    }

    private fun prepareImageAndUpload(
        fragment: AiToolEditorFragment,
        callback: UploadResultCallback?
    ) {
        // Any exception while loading or saving becomes a null path, which the posted block treats
        // as a failure.
        fragment.processedImagePath = try {
            fragment.saveProcessedImage()
        } catch (e: Exception) {
            null
        }

        // This runs on the worker thread, so the dialogs and the next upload step are posted to
        // the main looper.
        Handler(Looper.getMainLooper()).post {
            if (fragment.processedImagePath == null) {
                LanmeroApplication.getInstance().hideProgressDialog()
                fragment.showErrorDialog()
            } else {
                // uploadImage now sees a non-null processedImagePath and goes straight to the
                // presigned request, so preparation happens only once.
                retryUpload(fragment, callback)
            }
        }
    }

    private fun retryUpload(
        fragment: AiToolEditorFragment,
        callback: UploadResultCallback?
    ) {
        fragment.uploadImage(callback)
    }

    private fun onPresignedUrlError(
        fragment: AiToolEditorFragment,
        error: VolleyError
    ) {
        fragment.requireAppActivity().hideLoader()
        LanmeroApplication.getInstance().hideProgressDialog()
        fragment.showErrorDialog()
    }

    private fun onUploadError(
        fragment: AiToolEditorFragment,
        error: VolleyError
    ) {
        LanmeroApplication.getInstance().hideProgressDialog()
        fragment.showErrorDialog()
    }

    private fun onUploadSuccess(
        fragment: AiToolEditorFragment,
        fileMetadata: PresignedUrlData.PresignedUrlContent,
        callback: UploadResultCallback?,
        response: String?
    ) {
        // The public url from the metadata is kept, not the uploadUrl the file was PUT to; the PUT
        // response body is not used.
        fragment.uploadedUrl = fileMetadata.url
        callback?.onUploadSuccess()
    }

    /**
     * Saves the result currently shown in the pager and closes the editor once it is saved.
     */
    private fun applyEdits() {
        AnalyticsTracker.getInstance().trackApply(
            baseView.getScreenName(),
            getString(R.string.save),
            "Applied"
        )
        // The progress dialog is hidden in onFileSaved on success, or by BitmapSaveCallback on a
        // load error or a failed save.
        LanmeroApplication.getInstance().showProgressDialog()
        val pos = contentBinding?.viewPager?.currentItem
        // The pager position indexes generatedAIList, the same list the adapter was given, so the
        // page on screen is the one saved.
        if (pos != null && pos >= 0) {
            generatedAIList[pos].getPath()
            saveImageToFile(
                generatedAIList[pos].getPath() ?: "",
                getSourceAspectRatio(), object : FileSaveListener {
                    override fun onFileSaved(path: String?) {
                        // An empty path or a dead activity leaves the dialog open.
                        if (!TextUtils.isEmpty(path) && AppUtils.isActivityAlive(this@AiToolEditorFragment.activity)) {
                            this@AiToolEditorFragment.dismiss()
                            LanmeroApplication.getInstance().hideProgressDialog()
                        }
                    }
                })
        }
    }

    /**
     * Scales the loaded result, watermarks it for users without a credit purchase and saves it.
     */
    class BitmapSaveCallback(
        private val scale: Float,
        private val fragment: AiToolEditorFragment,
        private val listener: FileSaveListener
    ) : BitmapLoadListener {
        override fun onError(volleyError: VolleyError) {
            LanmeroApplication.getInstance().hideProgressDialog()
            // Hides the loader only when it is showing; the progress dialog is hidden either way.
            if (fragment.requireAppActivity().isLoaderShowing()) {
                fragment.requireAppActivity().hideLoader()
            }
        }

        override fun onBitmapLoaded(loadedBitmap: Bitmap) {
            var bitmap = BitmapScaler.scale(loadedBitmap, scale)

            if (!isCreditPurchased(fragment)) {

                var width = bitmap.getWidth()
                var height = bitmap.getHeight()

                // The watermark box starts at 44% of the width by 17% of the height, before one
                // side is recomputed from the other.
                var posX = width * 0.44f
                var posY = height * 0.17f

                // Drawing onto a new bitmap of the same size and config leaves the scaled bitmap
                // itself unchanged.
                val b = Bitmap.createBitmap(width, height, bitmap.getConfig())
                val canvas = Canvas(b)
                canvas.drawBitmap(bitmap, 0f, 0f, null)

                // Keeps the watermark's width-to-height ratio.
                if (scale > 1)
                    // With scale above 1 the width drives: for 1500x1000, posX 660 gives posY
                    // about 243. Otherwise the height drives: for 1000x1000, posY 170 gives posX
                    // about 461.
                    posY = posX / 2.712166f
                else
                    posX = posY * 2.712166f

                var watermark = BitmapFactory.decodeResource(fragment.resources, R.drawable.watermark_padding)
                watermark = Bitmap.createScaledBitmap(watermark, posX.toInt(), posY.toInt(), true)
                // The watermark goes in the bottom-left corner: x is 0 and its top edge sits posY
                // pixels above the bottom.
                canvas.drawBitmap(
                    watermark,
                    0f,
                    (height - posY.toInt()).toFloat(),
                    null
                )

                bitmap = b
            }

            if (AppUtils.isActivityAlive(fragment.activity)) {
                fragment.requireAppActivity().hideLoader()
            }
            // Saving runs on whichever thread delivers the bitmap; only the listener call and the
            // failure handling are posted to the main looper.
            val savedPath = ImageStorage.getInstance().saveBitmap(
                Calendar.getInstance().timeInMillis.toString() + ".jpeg", bitmap
            )
            if (File(savedPath).exists()) {
                Handler(Looper.getMainLooper()).post { notifyFileSaved(listener, savedPath) }
            } else {
                // A failed save hides the progress dialog only, so the editor stays open.
                Handler(Looper.getMainLooper()).post { LanmeroApplication.getInstance().hideProgressDialog() }
            }
        }

        companion object {
            private fun isCreditPurchased(fragment: AiToolEditorFragment): Boolean {
                return fragment.hasCreditPurchase()
            }

            private fun notifyFileSaved(listener: FileSaveListener, savedPath: String?) {
                listener.onFileSaved(savedPath)
            }
        }
    }

    fun showLoadingState() {
        // addGeneratedResult reverses these three visibility changes when a result arrives.
        binding.loadingView?.visibility = View.VISIBLE
        contentBinding?.viewPager?.visibility = View.GONE
        contentBinding?.pageIndicator?.visibility = View.GONE
    }

    fun hasRemainingCalls(): Boolean {
        // Missing usage details count as having calls left.
        return LanmeroApplication.getInstance().getApiUsageDetails() == null || LanmeroApplication.getInstance().getApiUsageDetails().remainintCalls > 0
    }

    fun openPhotoShootDialog() {
        // editItems is a non-null list, so this block always runs, even when the list is empty.
        editItems?.let { paths ->
            val qualityMap = HashMap<String, String>()
            val params = baseView.getStyleParams()
            for (key in params.keys) {
                // Every parameter value is stored as its string form, so a null value becomes
                // "null".
                qualityMap[key] = params[key].toString()
            }
            PhotoShootDialog().apply {
                arguments = Bundle().also {
                    it.putSerializable("param", extractPaths(paths))
                    // The pager position is passed so the dialog can start from the page on
                    // screen.
                    it.putInt("param1", contentBinding?.viewPager!!.currentItem)
                    it.putSerializable("param2", qualityMap)
                    it.putFloat("param3", getSourceAspectRatio())
                }
                setPhotoShootStyle(baseView.getPhotoShootStyle())
                setPrompt(baseView.getPrompt())
                setLaunchType(baseView.getLaunchType())
            }.show(
                this@AiToolEditorFragment.childFragmentManager, PhotoShootDialog::class.java.name
            )
        }
    }

    fun showErrorDialog() {
        requireAppActivity().showAlertDialog(
            object : DialogListener {
                override fun onConfirm() {}
                override fun onDismiss() {}
            },
            R.string.title_error,
            R.string.error_image_upload,
            R.string.alert_yes,
            -1
        )
    }

    fun showErrorMessage(message: String) {
        requireAppActivity().showMessageDialog(
            object : DialogListener {
                override fun onConfirm() {}
                override fun onDismiss() {}
            },
            R.string.title_error,
            message,
            R.string.alert_yes,
            -1
        )
    }

    fun showNetworkError() {
        requireAppActivity().showAlertDialog(
            object : DialogListener {
                override fun onConfirm() {
                    // Confirm routes to onRetryRequested; the negative button just closes the
                    // alert.
                    onRetryRequested()
                }

                override fun onDismiss() {
                }
            },
            R.string.title_network_error,
            R.string.error_refresh_image,
            R.string.followers_refresh,
            R.string.alert_no
        )
    }

    fun dismissProgress() {
        // Both progress methods only refresh the header view; neither hides a dialog or the
        // loader.
        baseView.getHeaderView()?.refresh()
    }

    fun dismissProgressIndicator() {
        baseView.getHeaderView()?.refresh()
    }

    private fun showFeatureTip(fragment: AiToolEditorFragment) {
        // The activity is checked because this runs 2 s after onCreateView, when the dialog may
        // already be gone.
        if (AppUtils.isActivityAlive(fragment.activity)) {
            (fragment.activity as BaseActivity).showTooltip(
                fragment.baseView.getTooltipAnchor(),
                null
            )
        }
    }

    private fun showPurchaseDialog() {
        activity?.let {
            CreditPurchaseDialog().show(it.supportFragmentManager,null)
        }
    }

    private fun onPurchaseClicked() {
        AnalyticsTracker.getInstance().trackAction("ActionPurchaseIntent", baseView.getScreenName(), "AITools")
        // Subscribers get the credit dialog only when PurchaseManager allows credit purchases and
        // nothing otherwise; users without a subscription are sent to the subscription screen.
        if (PurchaseManager.getInstance().isSubscribed()) {
            if (PurchaseManager.getInstance().canPurchaseCredits()) {
                showPurchaseDialog()
            }
        } else {
            (activity as BaseActivity?)?.openSubscription()
        }
    }

    fun setHeaderView(headerView: LinearLayout?) {
        // A null header leaves the existing header content in place.
        if (headerView != null) {
            binding.header.removeAllViews()
            binding.header.addView(headerView)
        }
    }

    private fun createBaseView(): BaseView {
        // Only aiphotoshoot gets AiPhotoShootView; headshot, aimodelphotoshoot and every other
        // tool get ModelPersonShootView.
        return when (aiTool) {
            DeeplinkManager.AI_TOOLS.headshot -> ModelPersonShootView(
                requireAppActivity(), this
            )
            DeeplinkManager.AI_TOOLS.aiphotoshoot -> AiPhotoShootView(
                requireAppActivity(), this
            )
            DeeplinkManager.AI_TOOLS.aimodelphotoshoot -> ModelPersonShootView(
                requireAppActivity(), this
            )
            else -> ModelPersonShootView(
                requireAppActivity(), this
            )
        }
    }

    override fun onApplyRequested() {
        applyEdits()
    }

    override fun onPurchaseRequested() {
        onPurchaseClicked()
    }

    override fun onCloseRequested() {
        if (!confirmDiscardChanges()) {
           dismiss()
        }
    }

    override fun onPhotoShootRequested() {
        openPhotoShootDialog()
    }

    private class PagerSelectionListener(private val fragment: AiToolEditorFragment) :
        BooleanValueListener {
        /**
         * The isLast flag is ignored, so every callback opens the photo-shoot dialog.
         */
        override fun onPageSelected(isLast: Boolean?) {
            fragment.onPhotoShootRequested()
        }
    }

    private fun makeSquareBitmap(bitmap: Bitmap): Bitmap {
        // The side is the longer edge and the image is centred on the shorter one, e.g. 300x200
        // gives 300x300 with the image drawn at (0, 50).
        val size = bitmap.width.coerceAtLeast(bitmap.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val left = ((size - bitmap.width) / 2).toFloat()
        val top = ((size - bitmap.height) / 2).toFloat()
        canvas.drawBitmap(bitmap, left, top, null)
        return output
    }

    private fun extractPaths(paths: ArrayList<AiToolItem>?): ArrayList<String> {
        val pathList = ArrayList<String>()
        paths?.forEach {
            // Only the original path of each item is passed on, in list order.
            pathList.add(it.getOriginalPath())
        }
        return pathList
    }

    fun getAspectRatio(): Float {
        return sourceBitmap?.let { it.width.toFloat() / it.height } ?: 1f
    }

    fun onRetryRequested() {
        refreshView()
    }

    fun getPromptText() = promptText

    fun getCurrentItem() : AiToolItem?{
        val currentposition = aiToolsPagerView.getCurrentPosition()
        // Returns null while the position is past the end of editItems, for example on the source
        // page before any result exists.
        if (editItems.size > currentposition)
            return editItems[currentposition]
        return null
    }

    /**
     * Returns the original or the result path of the current item, or the uploaded URL
     * while nothing has been generated yet.
     */
    fun getCurrentResultPath(getOriginalPath : Boolean = false) : String?{
        val currentposition = aiToolsPagerView.getCurrentPosition()
        // With no results yet this returns uploadedUrl, which is null until the upload has
        // finished.
        return if (generatedAIList.size > 0 && editItems.size > 0){
                if(getOriginalPath) editItems[currentposition].getOriginalPath()
                else editItems[currentposition].getResultPath()
            }
            else uploadedUrl
    }

    override fun isResultRemote(): Boolean{
        // Only the first page is checked; the local source page counts as not remote.
        return generatedAIList.size > 0 && generatedAIList[0].getPath().startsWith("http")
    }

    fun getSourceBitmap(): Bitmap? {
        return sourceBitmap
    }

    fun getUploadedUrl(): String? {
        return uploadedUrl
    }

    fun getImagePath(): String? {
        return imagePath
    }

    fun getGeneratedCount(): Int {
        return generatedAIList.size
    }

    /**
     * Adds a generated result to the pager and moves to it. A single local placeholder
     * page is replaced by the first result.
     */
    fun addGeneratedResult(savedUrl: String?, requestId : String?) {
        // The loading views are reset even when savedUrl is null, in which case nothing else
        // changes.
        binding.loadingView?.visibility = View.GONE
        contentBinding?.viewPager?.visibility = View.VISIBLE
        contentBinding?.pageIndicator?.visibility = View.VISIBLE
        dismissProgress()
        if (savedUrl != null) {
            // Example: [local source] is cleared so the first result becomes page 0; a single page
            // that is already http stays, and the new result becomes page 1.
            if (generatedAIList.size == 1) {
                val existingUrl = generatedAIList[0].getPath()
                if (existingUrl != null) {
                    if (!existingUrl.startsWith("http")) {
                        generatedAIList.clear()
                    }
                }
            }

            // When the current item used the same style, its result becomes the new item's
            // original, so edits chain; otherwise its original is reused. With no items yet,
            // getCurrentItem is null, and the uploaded URL becomes the original.
            val item = (if (getCurrentItem()?.getStyleId() == baseView.getStyleId())
                getCurrentResultPath()
            else
                getCurrentResultPath(true))
            editItems.add(
                createAiItem(
                    item,
                    baseView.getStyleId(),
                    savedUrl,
                    requestId,
                    promptText
                )
            )

            val pageItem = pagerAdapter.createPage(savedUrl)
            pageItem.setRequestId(requestId)
            generatedAIList.add(pageItem)
            pagerAdapter.setPages(generatedAIList)
            // After the placeholder has been cleared the list holds just this result, so the
            // adapter is attached again for the new page set.
            if (generatedAIList.size == 1) {
                contentBinding?.viewPager?.adapter = pagerAdapter
            }
            pagerAdapter.notifyDataSetChanged()
            pagerAdapter.setCreditPurchased(hasCreditPurchase())
            // The index passed is the page count, one more than the index of the newest page.
            contentBinding?.viewPager?.setCurrentItem(generatedAIList.size, true)
            contentBinding?.pageIndicator?.setRisingCount(2)
            contentBinding?.pageIndicator?.setOnSurfaceCount(7)
            contentBinding?.let { content ->
                content.viewPager?.let { viewPager ->
                    content.pageIndicator?.setViewPager(viewPager, generatedAIList.size - 1)
                }
            }
            contentBinding?.pageIndicator?.visibility =
                if (generatedAIList.size > 1) View.VISIBLE else View.GONE
            dismissProgress()
        }
    }

    private fun createAiItem(
        originalImagePath: String?,
        featureType: Int,
        url: String?,
        requestId: String?,
        promptText: String?
    ): AiToolItem {
        val item = AiToolItem()
        item.setOriginalPath(originalImagePath)
        item.setStyleId(featureType)
        item.setResultPath(url)
        item.setRequestId(requestId)
        // For the model_photoshoot style the result URL is stored as the prompt; other styles
        // store the prompt text.
        item.setPrompt(
            if (featureType == AIStyle.AI_STYLE_TYPE.model_photoshoot.id) url
            else
                promptText
        )
        return item
    }

    private class ResponseListenerWrapper(private val listener: Response.Listener<String>?) :
        Response.Listener<String> {
        override fun onResponse(response: String) {
            listener?.onResponse(response)
        }
    }

    fun saveImageToFile(imgUrl: String, scale: Float, fileSaveListener: FileSaveListener) {
        // BitmapSaveCallback receives the loaded bitmap, scales it, adds the watermark when
        // needed, saves it and reports to fileSaveListener.
        requireAppActivity().loadBitmap(
            imgUrl,
            BitmapSaveCallback(
                scale,
                this,
                fileSaveListener
            ),
            false
        )
    }

    fun setPromptText(text: String?) {
        // The stored prompt is copied into the next item created by addGeneratedResult.
        this.promptText = text
    }

    /**
     * Missing usage details or a missing creditPurchase value count as no purchase, so results are
     * watermarked and the adapter is told credits weren't bought.
     */
    private fun hasCreditPurchase(): Boolean  = LanmeroApplication.getInstance().getApiUsageDetails()?.creditPurchase?:false
}
