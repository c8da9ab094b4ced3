/*
 * Runs the bottom panel of an AI photo tool. The panel has a horizontal row of four styles, a row
 * of template categories fetched per style and cached, and a third area that shows either an
 * animated prompt hint or a row of templates. Picking a style reloads its hints and categories.
 * Picking a category either switches to prompt mode or refills the template list, and tapping a
 * template or the auto tile starts a generation. A generation uploads the source image if needed,
 * starts a remote task, then polls its status on the main thread until it becomes active, fails,
 * or uses up its attempts; a timeout dialog can then restart polling. The outcome is shown at once
 * while the shared generation progress is visible; otherwise it is stored in resultCallback and
 * run by finishGeneration when the progress closes.
 */
package com.lanmero.ai.modelphotoshoot

import adapters.PromptAdapter

import aibase.AiActionBarView
import aibase.BaseView
import aibase.StyleViewHolder

import aitools.AiToolDeepLinkStore
import aitools.CategoryViewHolder
import aitools.ExpandedCategoryViewHolder
import aitools.PromptDmoController

import analytics.GAManager

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager

import api.TemplateApi

import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.gson.JsonObject
import com.lanmero.R
import com.lanmero.activities.AppBaseActivity
import com.lanmero.activities.PremiumActivity
import com.lanmero.ai.base.AIStyle
import com.lanmero.ai.fragment.AiToolEditorFragment
import com.lanmero.ai.photoshoot.AiAvtarPurchaseFragment
import com.lanmero.application.LanmeroApplication
import com.lanmero.constants.Constants
import com.lanmero.constants.UrlConstants
import com.lanmero.dialog.AiPromptDialogFragment
import com.lanmero.feed.FeedRequestManager
import com.lanmero.feed.JsonBodyRequest
import com.lanmero.managers.DeeplinkManager
import com.lanmero.managers.FileUploadManager
import com.lanmero.models.ApiUsageDetails
import com.lanmero.models.ImageFromTextStatusData
import com.lanmero.models.StartImageTaskResponse
import com.lanmero.payment.PurchaseManager
import com.lanmero.template.models.Template
import com.lanmero.template.models.TemplateCategory
import com.lanmero.template.models.TemplateCategoryList
import com.lanmero.view.PurchaseView

import databinding.CategoryItemBinding
import databinding.ModelShootPanelBinding
import databinding.StyleItemBinding
import databinding.TemplateItemBinding

import history.GenerationHistory

import holders.TemplateViewHolder

import listeners.DialogListener
import listeners.GenerationStartListener
import listeners.PromptAdapterDelegate
import listeners.PurchaseViewListener
import listeners.ResultCallback

import org.json.JSONException
import org.json.JSONObject

import sheets.CreditsSheetFragment

import utils.NetworkUtils

/**
 * Main view layer for the AI Model Photoshoot feature.
 * Manages generation lifecycle, style switching, template loading,
 * and communication with the hosting [AiToolEditorFragment].
 */
class ModelPersonShootView(
    mContext: AppBaseActivity,
    fragment: AiToolEditorFragment
) : BaseView(mContext, fragment) {

    /**
     * Inflated on the first getBottomView call. Almost every other method reads it, so
     * getBottomView must run before onSetup or any selection handler touches the panel.
     */
    private lateinit var binding: ModelShootPanelBinding
    /**
     * Created once by setupCategoryRecycler. While it is null, the next setup call builds the
     * adapter; after that, calls only update its item count and reselect.
     */
    private var categoryAdapter: PromptAdapter? = null
    /**
     * Adapter position in the category row. Position 0 is the leading prompt/header item, and
     * position n maps to categoryList.arrayList[n - 1].
     */
    private var selectedCategoryIndex = 0
    /**
     * Backing list for the template adapter. selectCategory clears and refills it, either with the
     * three header entries or with the selected category's templates.
     */
    private var templates: ArrayList<Template> = ArrayList()
    private var selectedCategory: TemplateCategory?  = null
    private var templateAdapter: PromptAdapter? = null
    /**
     * Hint being typed right now. animateHint locates the next hint by looking this text up in
     * hintList.
     */
    private var hintText = ""
    private var styleAdapter: PromptAdapter? = null

    /**
     * Refilled by loadPromptHints from the string array that belongs to the current styleIndex.
     */
    private val hintList = ArrayList<String>()

    /**
     * Deferred outcome action for when the progress UI was already gone. finishGeneration runs it
     * once with an empty string and then clears it.
     */
    private var resultCallback: ResultCallback? = null

    /**
     * Keyed by styleIndex; holds the first output URL of that style's last successful
     * custom-prompt generation. Having an entry moves category 0 from prompt mode to
     * header-template mode and supplies the auto tile's thumbnail.
     */
    private var styleThumbUrls = HashMap<Int, String?>()

    /**
     * Keyed by styleIndex; holds the prompt text captured by onGenerateClicked. currentPrompt
     * reads it.
     */
    private var stylePromptMap = HashMap<Int, String?>()

    /**
     * Starts at -1 and is set from the clicked template view's tag. findTemplateIndex matches it
     * against productImageId.
     */
    private var selectedStyleId = -1

    /**
     * Bitmaps for the auto tile, keyed by thumbnail URL, so rebinding does not reload an image
     * that was already fetched.
     */
    private var thumbnailCache = HashMap<String?, Bitmap>()

    /**
     * Filled once by buildHeaderTemplates; later calls only refresh the third entry's thumbnail.
     */
    private val headerTemplates = ArrayList<Template>()

    private var resultImageUrl: String?  = null

    /**
     * Order of entries defines what styleIndex 0 to 3 means for the when blocks that pick category
     * id, hints, model id, prompt type and analytics category.
     */
    private var mStyleImages = ArrayList<AIStyle>()

    /**
     * Category lists keyed by styleCategoryId. A style is only fetched again when no entry exists
     * for it.
     */
    private var categoryCache = HashMap<Int, TemplateCategoryList>()

    /**
     * Main-looper handler used only for the hint typing loop; polling creates its own handlers.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var textAnimationRunnable: Runnable
    /**
     * Number of characters of hintText shown so far.
     */
    private var typedCharsCount = 0

    /**
     * Selected style, normally 0 to 3. It starts from the deep link and changes on style clicks.
     */
    private var styleIndex: Int = 0
    /**
     * Adapter position to select when the category row is built or refreshed. Category clicks and
     * category loads update it.
     */
    private var categoryFocusIndex: Int = 0
    /**
     * Cleared after a successful generation.
     */
    private var faceBitmap: Bitmap? = null

    /**
     * Public so GenerationCallback can reset it. finishGeneration only delivers a result when this
     * is SUCCESS or FAIL.
     */
    var generationMode: GenerationModes

    /**
     * Hints load here with styleIndex still 0. The runnable must exist before startTextAnimation
     * or stopTextAnimation run.
     */
    init {
        loadPromptHints()
        textAnimationRunnable = Runnable { animateHint() }
        generationMode = GenerationModes.NOT_STARTED
    }

    // Types the current hint one character at a time, then moves on to the next hint
    private fun animateHint() {
        // Covers both a fully typed hint and an empty one. The counter resets and the next hint is
        // chosen cyclically: with three hints and the current at index 2, (2 + 1) % 3 picks index
        // 0. A hint not in the list gives indexOf -1, which selects index 0. An empty hintList
        // ends the loop.
        if (hintText.length <= typedCharsCount) {
            if (hintList.size > 0) {
                typedCharsCount = 0
                hintText = hintList[(hintList.indexOf(hintText) + 1) % hintList.size]
                handler.postDelayed(textAnimationRunnable, 500)
            }
            return
        }
        // Reveals one more character every 50 ms; once a hint is complete, there is a 500 ms pause
        // before the next one starts.
        typedCharsCount++
        binding.tvPromptHint.text = hintText.substring(0, typedCharsCount)
        handler.postDelayed(textAnimationRunnable, 50)
    }

    private fun getTemplateCount(): Int {
        return templates.size
    }

    /**
     * Looks up the cache by styleCategoryId, which comes from the current styleIndex. A cached
     * list focuses position 1 (the first real category) when it has entries, else position 0, the
     * prompt item.
     */
    private fun loadTemplateCategories(styleId: Int) {
        if (categoryCache.containsKey(styleCategoryId)) {
            val catList: TemplateCategoryList? = categoryList
            val position = if ((catList?.arrayList?.size
                    ?: 0) <= 0
            ) 0 else 1
            categoryFocusIndex = position
            setupCategoryRecycler()
        } else {
            // Show a loading spinner over the recycler
            binding.progressView?.visibility = View.VISIBLE

            // When offline the spinner is hidden and the category row keeps whatever it showed
            // before.
            if (NetworkUtils.isConnected()) {
                // Captured before the request so the response is cached under the id that was
                // asked for, even if styleIndex changes while the request is in flight.
                val targetCategoryId = styleCategoryId
                TemplateApi.fetchCategories(
                    targetCategoryId,
                    0,
                    { response ->
                        onCategoriesLoaded(
                            targetCategoryId,
                            response
                        )
                    },
                    { error: VolleyError -> onCategoriesError(error) }, true
                )
            } else {
                binding.progressView?.visibility = View.GONE
            }
        }
    }

    /**
     * Stores the response, then picks focus as in the cached path: position 1 when categories
     * exist, otherwise 0.
     */
    private fun onCategoriesLoaded(categoryId: Int, response: TemplateCategoryList) {
        getmContext().hideProgressDialog()
        binding.progressView?.visibility = View.GONE

        categoryCache.put(categoryId, response)
        val catList: TemplateCategoryList? = categoryList
        val position = if ((catList?.arrayList?.size
                ?: 0) > 0
        ) 1 else 0
        categoryFocusIndex = position
        setupCategoryRecycler()
    }

    /**
     * Nothing is written to categoryCache here, so selecting the style again triggers a new fetch.
     */
    private fun onCategoriesError(error: VolleyError) {
        // Hide spinner so the UI is not stuck in loading state
        binding.progressView?.visibility = View.GONE
        getmContext().hideProgressDialog()
    }

    /**
     * A non-premium user is sent to the paywall once getGenerationCount() exceeds 1 (a count of 2
     * is blocked, 1 is not). After that, the network, the uploaded image and the request body are
     * checked in turn.
     */
    private fun startGeneration(txtPrompt: String?, modelId: String?, faceBitmap: Bitmap?) {
        if (fragment.getGenerationCount() > 1 && !PurchaseManager.getInstance().isPremium()) {
            getBaseActivity()?.hideProgressDialog()
            launchPaywall()
            return
        }
        if (NetworkUtils.isConnected()) {
            // With no uploaded image yet, the upload runs first. resumeGeneration then re-enters
            // this method, repeating the paywall and network checks before the request is built.
            if (fragment.getUploadedImageUrl() == null) {
                getBaseActivity()?.showProgressDialog(false)
                fragment.uploadImage { resumeGeneration(txtPrompt, modelId, faceBitmap) }
                return
            }

            // GA tracking — segment by source type
            if (txtPrompt.equals("" + this.currentPrompt, ignoreCase = true)) {
                GAManager.getInstance().sendEventWithLabel(
                    fragment.getString(R.string.gen_ai_generate_label_aimodelshoot),
                    "Custom",
                    "Prompt",
                    getGaCategory()
                )
            } else {
                val selectedStyleLabel = selectedStyleId.toString()
                GAManager.getInstance().sendEventWithLabel(
                    fragment.getString(R.string.gen_ai_generate_label_aimodelshoot),
                    selectedStyleLabel,
                    "Styles",
                    getGaCategory()
                )
            }

            val params = JSONObject()
            try {
                val history: GenerationHistory? = fragment.getGenerationHistory()
                // The flag passed to getImageUrl is true only when a history entry exists and its
                // model differs from getModelId().
                params.put(
                    "imageUrl",
                    fragment.getImageUrl(history != null && history.getModel() != getModelId())
                )

                params.put("textPrompt", txtPrompt)
                // Records the source image for this run: the history entry's URL when there is
                // one, else getImageUrl(false).
                if (history != null) {
                    fragment.setSourceImageUrl(history.getImageUrl())
                } else {
                    fragment.setSourceImageUrl(fragment.getImageUrl(false))
                }

                val faceImageUrl = fragment.getFaceImageUrl()
                if (faceImageUrl != null) {
                    params.put("faceImageUrl", faceImageUrl)
                }

                params.put("featureType", FileUploadManager.FEATURE_TYPE.modelphotoshoot.toString())
                params.put("model", getModelId())

            } catch (e: JSONException) {
                // A JSON error is rethrown as unchecked, so no request goes out with a partial
                // body.
                throw RuntimeException(e)
            }

            // Reset before the progress opens so that a finishGeneration call during this run does
            // not deliver an outcome from an earlier run.
            this.generationMode = GenerationModes.NOT_STARTED
            LanmeroApplication.getInstance().showGenerationProgress(getmContext(), false) { this.finishGeneration() }

            val finalTxtPrompt = txtPrompt
            PromptDmoController.getInstance().startImageTask(
                getmContext(), params.toString(),
                object : GenerationStartListener {
                    override fun onResponse(resposeStartImageTask: StartImageTaskResponse?) {
                        if (resposeStartImageTask != null) {
                            if (resposeStartImageTask.isSuccess()) {
                                if (resposeStartImageTask.getData().getImageUrl() != null) {
                                    resultImageUrl = resposeStartImageTask.getData().getImageUrl()
                                }
                                // First-poll delay in seconds. For example, an estimated time of
                                // 30 with maxAttempts 10 gives 3.0, so schedulePoll waits 3
                                // seconds before the first status request.
                                val time =
                                    resposeStartImageTask.getData().getEstimatedTime().toFloat() /
                                    resposeStartImageTask.getData().getMaxAttempts()

                                // Same test as the analytics branch. It decides whether the result
                                // becomes the style's thumbnail and how output URLs are labelled.
                                val isCustomPrompt =
                                    finalTxtPrompt != null && finalTxtPrompt.equals(
                                        currentPrompt, ignoreCase = true
                                    )

                                schedulePoll(
                                    isCustomPrompt,
                                    0,
                                    time,
                                    resposeStartImageTask.getData().getMaxAttempts(),
                                    resposeStartImageTask.getData().getAssetId()
                                )
                            } else {
                                // The task was refused. A toast with the server message is stored
                                // as the deferred action. If the progress is still visible, it is
                                // closed, the toast is shown now, and the deferred action is
                                // dropped so the message appears only once.
                                getBaseActivity()?.hideProgressDialog()
                                resultCallback = ResultCallback {
                                    getBaseActivity()?.showToast(resposeStartImageTask.getMessage())
                                }
                                generationMode = GenerationModes.FAIL

                                if (LanmeroApplication.getInstance().isGenerationProgressShowing()) {
                                    LanmeroApplication.getInstance().hideGenerationProgress()
                                    getBaseActivity()?.showToast(resposeStartImageTask.getMessage())
                                    resultCallback = null
                                }
                            }
                        } else {
                            // A null response ends the run as FAIL with no message and no deferred
                            // action.
                            if (LanmeroApplication.getInstance().isGenerationProgressShowing()) {
                                LanmeroApplication.getInstance().hideGenerationProgress()
                            }
                            generationMode = GenerationModes.FAIL
                        }
                    }

                    // Start request failed. With the progress showing, the failure screen appears
                    // now; otherwise it waits in resultCallback until finishGeneration runs.
                    override fun onFailure() {
                        getBaseActivity()?.hideProgressDialog()
                        generationMode = GenerationModes.FAIL

                        if (LanmeroApplication.getInstance().isGenerationProgressShowing()) {
                            LanmeroApplication.getInstance().hideGenerationProgress()
                            fragment.showGenerationFailed()
                        } else {
                            resultCallback = ResultCallback { t -> onFailureAcknowledged(t) }
                        }
                    }
                }
            )
        } else {
            // Offline. The no-network screen is shown now if the progress is visible, or later
            // through resultCallback.
            generationMode = GenerationModes.FAIL
            if (LanmeroApplication.getInstance().isGenerationProgressShowing()) {
                fragment.showNoNetwork()
            } else {
                resultCallback = ResultCallback { t -> onFailureShown(t) }
            }
        }
    }

    /**
     * Listener for the timeout dialog shown when polling runs out of attempts. It keeps the poll
     * parameters so that "wait" can restart polling for the same asset from retry 0, again waiting
     * the full first delay.
     */
    private class GenerationCallback(
        private val view: ModelPersonShootView,
        private val isCustomPrompt: Boolean,
        private val estimatedDuration: Float,
        private val maxAttempts: Int,
        private val assetId: String
    ) : DialogListener {
        /**
         * Reopens the progress UI with this class's own completion handler and polls again from
         * the start.
         */
        override fun onPositiveClick() {
            view.generationMode = GenerationModes.NOT_STARTED
            LanmeroApplication.getInstance().showGenerationProgress(view.getmContext(), false) { finishGeneration() }
            view.schedulePoll(isCustomPrompt, 0, estimatedDuration, maxAttempts, assetId)
        }

        /**
         * Closes the progress and schedules no further polls, so this task's result is not
         * fetched.
         */
        override fun onNegativeClick() {
            LanmeroApplication.getInstance().hideGenerationProgress()
        }

        /**
         * Same rule as the outer finishGeneration: it acts only on SUCCESS or FAIL and runs the
         * stored callback once.
         */
        private fun finishGeneration() {
            when (view.generationMode) {
                GenerationModes.SUCCESS, GenerationModes.FAIL -> {
                    LanmeroApplication.getInstance().hideGenerationProgress()
                    view.resultCallback?.onResult("")
                    view.resultCallback = null
                }
                else -> {}
            }
        }
    }

    /**
     * Runs after the upload; closes its progress dialog before starting again.
     */
    private fun resumeGeneration(txtPrompt: String?, modelId: String?, faceBitmap: Bitmap?) {
        getBaseActivity()?.hideProgressDialog()
        startGeneration(txtPrompt, modelId, faceBitmap)
    }

    /**
     * Passed to showGenerationProgress as its completion action. INIT and NOT_STARTED leave
     * resultCallback pending. The empty string argument is ignored by every handler this class
     * assigns.
     */
    private fun finishGeneration() {
        when (this.generationMode) {
            GenerationModes.SUCCESS, GenerationModes.FAIL -> {
                LanmeroApplication.getInstance().hideGenerationProgress()
                resultCallback?.onResult("")
                resultCallback = null
            }

            else -> {}
        }
    }

    private fun onFailureShown(arg: String?) {
        fragment.showNoNetwork()
    }

    /**
     * Null when the fragment has no activity, for example once it is detached.
     */
    private val hostActivity: AppBaseActivity?
        get() {
            val activity = fragment.activity
            return activity as AppBaseActivity?
        }

    /**
     * Opens the prompt dialog with null, whereas the prompt tile in the template row passes
     * currentPrompt.
     */
    private fun onClearPromptClicked(v: View?) {
        this.showPromptDialog(null)
    }

    /**
     * Splits the deep link on "/" and reads the second segment as a category id. It returns that
     * category's index within arrayList, not its adapter position, or 0 when nothing matches. For
     * example, "233/57" with id 57 at list index 2 returns 2, and setupCategoryRecycler adds 1 to
     * it.
     */
    private val deepLinkCategoryIndex: Int
        get() {
            var selIndex = 0
            val data = AiToolDeepLinkStore.getInstance()
            if (data != null && AiToolDeepLinkStore.getInstance().aiToolDeepLink != null) {
                val parts = AiToolDeepLinkStore.getInstance().aiToolDeepLink.split("/")
                if (parts.size > 1 && !TextUtils.isEmpty(parts[1])) {
                    val catList: TemplateCategoryList? = categoryList
                    val categories = catList?.arrayList
                    if (categories != null) {
                        var categoryToSelect: TemplateCategory? = null
                        for (category in categories) {
                            if (category.getCategoryId() == parts[1].toInt()) {
                                categoryToSelect = category
                                break
                            }
                        }
                        if (categoryToSelect == null) {
                            return selIndex
                        }
                        val catList2: TemplateCategoryList? = categoryList
                        val categories2 = catList2?.arrayList
                        if (categories2 != null) {
                            selIndex = categories2.indexOf(categoryToSelect)
                        }
                    }
                }
            }
            return selIndex
        }

    /**
     * Maps the deep link's first segment through styleIndexFromCode. With no deep link the result
     * is style 0.
     */
    private val deepLinkStyleIndex: Int
        get() {
            if (AiToolDeepLinkStore.getInstance().aiToolDeepLink != null) {
                val paramStr = AiToolDeepLinkStore.getInstance().aiToolDeepLink

                val strings = paramStr.split("/")
                return styleIndexFromCode(strings[0])
            }
            return 0
        }

    /**
     * Null until onGenerateClicked has stored a prompt for the current style.
     */
    private val currentPrompt: String?
        get() {
            return if (this.stylePromptMap.containsKey(this.styleIndex))
                this.stylePromptMap[this.styleIndex]
            else null
        }

    /**
     * Linear search over templates by productImageId. It returns 0 when nothing matches, which is
     * the same as the first position.
     */
    private fun findTemplateIndex(productId: Int): Int {
        var index = 0
        for (t in this.templates) {
            if (t.productImageId == productId) {
                return index
            }
            index++
        }
        return 0
    }

    /**
     * Reverses styleCategoryId for indices 1 to 3. Any other code, "231" included, gives 0, which
     * styleCategoryId maps back to 231.
     */
    private fun styleIndexFromCode(styleParam: String): Int {
        when (styleParam) {
            "233" -> return 1
            "235" -> return 2
            "232" -> return 3
        }
        return 0
    }

    /**
     * Three synthetic entries with ids -2, -3 and -4; the template adapter turns these into view
     * types 1 (prompt tile), 2 (divider) and 3 (auto tile). After the first build, only the auto
     * tile's thumbUrl is refreshed from the current style's stored output.
     */
    private fun buildHeaderTemplates(): ArrayList<Template> {
        if (headerTemplates.size == 0) {
            val headerTemplate = Template()
            headerTemplate.productImageId = -2
            headerTemplate.imageJson = getmContext().resources?.getString(R.string.label_auto_mode)
            headerTemplate.displayName = getmContext().resources?.getString(R.string.label_auto_mode)
            headerTemplates.add(headerTemplate)

            val spaceTemplate = Template()
            spaceTemplate.productImageId = -3
            spaceTemplate.imageJson = "Divider"
            spaceTemplate.displayName = "Divider"
            headerTemplates.add(spaceTemplate)

            val autoTemplate = Template()
            autoTemplate.productImageId = -4
            autoTemplate.imageJson =
                getmContext().resources?.getString(R.string.label_auto)
            autoTemplate.displayName =
                getmContext().resources?.getString(R.string.label_auto)
            autoTemplate.thumbUrl = styleThumbUrls[styleIndex]
            headerTemplates.add(autoTemplate)
        } else {
            headerTemplates.get(2).thumbUrl = styleThumbUrls[styleIndex]
        }

        return headerTemplates
    }

    /**
     * Indices 0 to 3 use fixed ids. Any other index adds 231, so index 5 gives 236.
     */
    private val styleCategoryId: Int
        get() = when (this.styleIndex) {
            0 -> 231
            1 -> 233
            2 -> 235
            3 -> 232
            else -> this.styleIndex + 231
        }

    private fun currentStyleId(): Int {
        return selectedStyleId
    }

    /**
     * Null until a fetch for the current style's category id has succeeded.
     */
    private val categoryList: TemplateCategoryList?
        get() {
            return categoryCache.get(styleCategoryId)
        }

    /**
     * Clears first so that repeated calls do not add the styles twice. The order of the adds is
     * the styleIndex order.
     */
    fun initStyles() {
        mStyleImages.clear()
        mStyleImages.add(
            AIStyle(
                getmContext().getString(R.string.portrait_background),
                AIStyle.AI_STYLE_TYPE.headshot
            )
        )
        mStyleImages.add(
            AIStyle(
                getmContext().getString(R.string.outfit_assistant),
                AIStyle.AI_STYLE_TYPE.outfit
            )
        )
        mStyleImages.add(
            AIStyle(
                getmContext().getString(R.string.title_model_photoshoot),
                AIStyle.AI_STYLE_TYPE.model_photoshoot
            )
        )
        mStyleImages.add(
            AIStyle(
                getmContext().getString(R.string.hair_assistant),
                AIStyle.AI_STYLE_TYPE.hair
            )
        )
    }

    /**
     * The starting style comes from the deep link. Categories for that style are then loaded from
     * the cache or the network.
     */
    private fun setupStyleRecycler() {
        initStyles()
        styleIndex = deepLinkStyleIndex

        styleAdapter = PromptAdapter()

        styleAdapter!!.setup(mStyleImages.size, object : PromptAdapterDelegate<StyleViewHolder> {
            override fun getItemViewType(arg: Int): Int {
                return 0
            }

            override fun createViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder {
                val holder = StyleViewHolder(
                    StyleItemBinding.inflate(
                        LayoutInflater.from(getmContext())
                    )
                )
                holder.itemView.setOnClickListener { v: View -> onStyleClicked(v) }
                return holder
            }

            // Stores the position in the tag so onStyleClicked can read it back.
            override fun bindViewHolder(position: Int, holder: StyleViewHolder) {
                holder.bind(mStyleImages.get(position).getName(), position == styleIndex)
                holder.itemView.tag = position
            }

            // Redraws both the old and the new style item for the selection change, reloads hints
            // for the new style, then loads its categories.
            private fun onStyleClicked(v: View) {
                val oldPosition = styleIndex
                styleIndex = v.tag as Int
                this@ModelPersonShootView.loadPromptHints()
                styleAdapter!!.notifyItemChanged(styleIndex)
                styleAdapter!!.notifyItemChanged(oldPosition)
                loadTemplateCategories(mStyleImages.get(styleIndex).getStyleType().id)
            }
        })

        binding.rvStyles.layoutManager = LinearLayoutManager(
            getmContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.rvStyles.adapter = styleAdapter

        loadTemplateCategories(mStyleImages[styleIndex].getStyleType().id)
    }

    /**
     * The first call builds the adapter with one item per category plus the leading prompt item.
     * Focus goes to deep link index + 1, or 0 when that index is not below the category count. For
     * example, with 3 categories index 2 gives position 3, index 3 gives 0, and an empty list
     * always gives 0. Later calls only resize and reselect categoryFocusIndex.
     */
    private fun setupCategoryRecycler() {
        if (categoryAdapter == null) {
            val deepLinkSelIndex = deepLinkCategoryIndex
            categoryFocusIndex =
                if (deepLinkSelIndex >= ((categoryList?.arrayList?.size)
                        ?: 0)
                ) 0 else deepLinkSelIndex + 1
            binding.rvCategories?.layoutManager = LinearLayoutManager(
                getmContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            categoryAdapter = PromptAdapter()
            categoryAdapter!!.setup(
                (categoryList?.arrayList?.size ?: 0) + 1,
                object : PromptAdapterDelegate<CategoryViewHolder> {
                    // Position 0 uses the expanded holder, every other position the plain one.
                    override fun getItemViewType(arg: Int): Int {
                        return if (arg == 0) 0 else 1
                    }

                    override fun createViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
                        val holder: CategoryViewHolder
                        if (viewType == 0) {
                            holder = ExpandedCategoryViewHolder(
                                CategoryItemBinding.inflate(
                                    LayoutInflater.from(getmContext()),
                                    parent,
                                    false
                                )
                            )
                            holder.getBinding().categoryContainer.setBackgroundResource(R.drawable.category_expanded_ai_prompt_bg)
                        } else {
                            holder = CategoryViewHolder(
                                CategoryItemBinding.inflate(
                                    LayoutInflater.from(getmContext()),
                                    parent,
                                    false
                                )
                            )
                            holder.getBinding().categoryContainer.setBackgroundResource(R.drawable.category_icon_bg)
                        }
                        holder.itemView.setOnClickListener { v: View ->
                            onCategoryClicked(
                                v
                            )
                        }
                        return holder
                    }

                    override fun bindViewHolder(position: Int, holder: CategoryViewHolder?) {
                        var category: TemplateCategory? = null
                        // Position 0 binds a null category for the prompt item; every other
                        // position shows arrayList[position - 1].
                        if (position == 0) {
                            holder?.bind(null, position == selectedCategoryIndex)
                        } else {
                            category = categoryList?.arrayList?.get(position - 1)

                            category?.let { holder?.bind(it, position == selectedCategoryIndex) }
                        }
                        holder?.itemView?.tag = position
                    }

                    // Focus is remembered so that a later refresh of the row reselects this
                    // category.
                    private fun onCategoryClicked(view: View) {
                        categoryFocusIndex = view.tag as Int
                        selectCategory(view.tag as Int)
                    }
                })

            binding.rvCategories?.adapter = categoryAdapter
            binding.rvCategories?.t1(deepLinkSelIndex)
            selectCategory(categoryFocusIndex)
        } else {
            // Item count follows the category list of the current style, which a style change may
            // have replaced.
            categoryAdapter?.setItemCount((categoryList?.arrayList?.size ?: 0) + 1)
            selectCategory(categoryFocusIndex)
        }
    }

    /**
     * Logs the purchase intent. Premium users see the credits sheet only when credits can be
     * bought and nothing otherwise. Everyone else gets the activity's paywall, which requires the
     * base activity to be a PremiumActivity.
     */
    private fun launchPaywall() {
        GAManager.getInstance().sendEvent("ActionPurchaseIntent", "AIModelShoot", "AITools")
        if (PurchaseManager.getInstance().isPremium()) {
            if (PurchaseManager.getInstance().canPurchaseCredits()) {
                this.showPurchaseSheet()
            }
        } else {
            (getBaseActivity() as PremiumActivity?)?.showPaywall()
        }
    }

    /**
     * Does nothing when no host activity is attached.
     */
    private fun showPurchaseSheet() {
        val activity = hostActivity
        if (activity != null) {
            CreditsSheetFragment().show(activity.supportFragmentManager, null)
        }
    }

    /**
     * Closing the purchase view also closes any progress dialog left open.
     */
    private fun showCreditsDialog() {
        val purchaseView = PurchaseView(getmContext())
        purchaseView.setFromAiTools(true)
        val listener: PurchaseViewListener = object : PurchaseViewListener {
            override fun onClosed() {
                getmContext().hideProgressDialog()
            }
        }
        purchaseView.listener = listener
        purchaseView.launch(Constants.PurchaseIntentType.AICREDITS, true)
    }

    private fun stopTextAnimation() {
        handler.removeCallbacks(textAnimationRunnable)
    }

    /**
     * Builds the adapter once, sized from templates at that moment. Later calls resize it and
     * reattach it if the recycler has lost its adapter.
     */
    private fun setupTemplateRecycler() {
        if (templateAdapter == null) {
            templateAdapter = PromptAdapter()
            templateAdapter!!.setup(getTemplateCount(), object : PromptAdapterDelegate<TemplateViewHolder> {
                // Maps the synthetic header ids to view types: -2 gives 1, -3 gives 2, -4 gives 3.
                // Real templates and positions past the list give 0.
                override fun getItemViewType(arg: Int): Int {
                    if (templates.size > arg) {
                        val mTemplate = templates[arg]

                        if (mTemplate != null && mTemplate.productImageId == -2) {
                            return 1
                        }

                        val mSpaceTemplate = templates[arg]
                        if (mSpaceTemplate != null && mSpaceTemplate.productImageId == -3) {
                            return 2
                        }

                        val mAutoTemplate = templates[arg]
                        if (mAutoTemplate != null && mAutoTemplate.productImageId == -4
                        ) {
                            return 3
                        }
                    }
                    return 0
                }

                // Type 1 shows the prompt label and icon and opens the prompt dialog. Type 2 is a
                // fixed-size divider that takes no clicks. Types 0 and 3 route clicks to
                // onItemClicked, with the view type captured when the holder was created.
                override fun createViewHolder(parent: ViewGroup, viewType: Int): TemplateViewHolder {
                    val itemBinding = TemplateItemBinding.inflate(
                        LayoutInflater.from(getmContext()),
                        null,
                        false
                    )

                    when (viewType) {
                        1 -> {
                            itemBinding.dividerView.visibility = View.GONE
                            itemBinding.thumbnailView.visibility = View.INVISIBLE
                            itemBinding.tvPromptLabel.visibility = View.VISIBLE
                            itemBinding.promptIcon.visibility = View.VISIBLE
                            itemBinding.promptBackground.visibility = View.VISIBLE
                            itemBinding.root.setOnClickListener { v: View ->
                                onPromptClicked(
                                    v
                                )
                            }
                        }

                        2 -> {
                            itemBinding.root.layoutParams = ViewGroup.LayoutParams(
                                getmContext().resources.getDimensionPixelSize(R.dimen.ai_prompt_card_width),
                                getmContext().resources
                                    .getDimensionPixelSize(R.dimen.ai_prompt_top_bar_thumb_size)
                            )
                            itemBinding.dividerView.visibility = View.VISIBLE
                            itemBinding.thumbnailView.visibility = View.GONE
                            itemBinding.tvPromptLabel.visibility = View.GONE
                            itemBinding.promptIcon.visibility = View.GONE
                            itemBinding.promptBackground.visibility = View.GONE
                        }

                        else -> itemBinding.root.setOnClickListener { v: View ->
                            onItemClicked(
                                viewType,
                                v
                            )
                        }
                    }
                    return TemplateViewHolder(itemBinding)
                }

                // The auto tile (type 3) generates with the style's stored prompt. Any other
                // template becomes the selection and generates with its imageJson as the prompt.
                // Without credits, the creditPurchase flag decides between the paywall and the
                // credits dialog.
                private fun onItemClicked(viewType: Int, view: View) {
                    if (viewType == 3) {
                        if (fragment.hasCredits()) {
                            startGeneration(this@ModelPersonShootView.currentPrompt, "-1", this@ModelPersonShootView.faceBitmap)
                        } else {
                            if (LanmeroApplication.getInstance().getApiUsageDetails().creditPurchase) {
                                launchPaywall()
                            } else {
                                showCreditsDialog()
                            }
                        }
                    } else {
                        val oldStyleIndex: Int =
                            this@ModelPersonShootView.findTemplateIndex(
                                this@ModelPersonShootView.currentStyleId())
                        // Redraws the previous selection only when an id above 0 was selected
                        // before.
                        if (currentStyleId() > 0 && oldStyleIndex >= 0) {
                            templateAdapter?.notifyItemChanged(oldStyleIndex)
                        }
                        setSelectedStyle(view.tag as Int)

                        // The template is looked up again by the new selection. Its imageJson is
                        // the prompt text and its seed is passed as the modelId argument.
                        if (fragment.hasCredits()) {
                            val selectedTemplate =
                                templates[findTemplateIndex(currentStyleId())]
                            val currentStyleJson =
                                selectedTemplate?.imageJson
                            val seed = templates[
                                findTemplateIndex(
                                    this@ModelPersonShootView.currentStyleId()
                                )
                            ]?.seed
                            startGeneration(
                                currentStyleJson,
                                seed,
                                faceBitmap
                            )
                        } else {
                            if (LanmeroApplication.getInstance().getApiUsageDetails().creditPurchase) {
                                launchPaywall()
                            } else {
                                showCreditsDialog()
                            }
                        }
                        // Redraws the newly selected template after the generation has started or
                        // been blocked.
                        templateAdapter?.notifyItemChanged(
                            findTemplateIndex(this@ModelPersonShootView.currentStyleId())
                        )
                    }
                }

                // Prefills the dialog with the current style's stored prompt.
                private fun onPromptClicked(view: View) {
                    this@ModelPersonShootView.showPromptDialog(this@ModelPersonShootView.currentPrompt)
                }

                // Only the auto tile (-4) loads a thumbnail; it uses the cached bitmap when its
                // URL has already loaded. Every other template binds with the current selection
                // id.
                override fun bindViewHolder(position: Int, holder: TemplateViewHolder?) {
                    val template = templates[position]
                    if (template != null) {
                        if (template.productImageId == -4) {
                            if (!thumbnailCache.containsKey(template.thumbUrl)) {
                                // Not cached yet — load the thumbnail
                                holder?.loadThumbnail(
                                    template.thumbUrl,
                                    fragment.getImageLoadOptions(),
                                ) { response: Bitmap? ->
                                    onThumbLoaded(template, holder, response)
                                }
                            } else {
                                // Cached — bind with the stored bitmap
                                holder?.bindWithBitmap(
                                    template, currentStyleId(),
                                    thumbnailCache[template.thumbUrl]
                                )
                            }
                        } else {
                            holder?.bind(template, currentStyleId())
                        }
                    }
                }


                // A null bitmap is neither cached nor bound, so the next bind tries the load
                // again.
                private fun onThumbLoaded(
                    template: Template,
                    holder: TemplateViewHolder?,
                    response: Bitmap?
                ) {
                    if (response != null) {
                        thumbnailCache[template.thumbUrl] = response
                        holder?.bindWithBitmap(
                            template, currentStyleId(),
                            thumbnailCache[template.thumbUrl]
                        )
                    }
                }
            })

            binding.rvTemplates?.adapter = templateAdapter
            binding.rvTemplates?.layoutManager = LinearLayoutManager(
                getmContext(), LinearLayoutManager.HORIZONTAL,
                false
            )
        } else {
            templateAdapter?.setItemCount(getTemplateCount())
            if (binding.rvTemplates.adapter == null) {
                binding.rvTemplates.adapter = templateAdapter
            }
        }
    }

    /**
     * Redraws every template so that only the new selection shows as selected.
     */
    private fun setSelectedStyle(templateId: Int) {
        this.selectedStyleId = templateId
        templateAdapter?.notifyDataSetChanged()
    }

    // --- Category selection ---

    /**
     * Main category selection logic.
     * - Index 0 without a generated result for the style: hides the templates, shows the animated prompt hint
     * - Otherwise: shows the header templates (index 0) or the templates of the selected category
     */
    private fun selectCategory(index: Int) {
        // Notifies the old position before replacing it and then the new one, so both items redraw
        // their selection state.
        categoryAdapter?.notifyItemChanged(selectedCategoryIndex)
        selectedCategoryIndex = index
        categoryAdapter?.notifyItemChanged(index)
        binding.rvTemplates?.t1(0)

        // Prompt mode is used only for position 0 while the style has no stored output. A
        // successful custom generation stores one, and position 0 then shows the header templates.
        if (selectedCategoryIndex == 0 && !styleThumbUrls.containsKey(styleIndex)) {
            // Prompt mode — show the prompt area, hide the recycler
            this.loadPromptHints()
            // Requires at least one hint, which holds for styleIndex 0 to 3 as long as their
            // string arrays are not empty.
            hintText = hintList[0]
            typedCharsCount = 0
            this.startTextAnimation()
            binding.rvTemplates?.visibility = View.INVISIBLE
            binding.promptContainer?.visibility = View.VISIBLE
        } else {
            // Templates mode — show recycler
            this.stopTextAnimation()

            binding.rvTemplates?.visibility = View.VISIBLE
            binding.promptContainer?.visibility = View.GONE

            if (selectedCategoryIndex == 0) {
                // First category — show header templates (prompt, divider, auto)
                templates.clear()
                templates.addAll(buildHeaderTemplates())
                setupTemplateRecycler()
            } else {
                // Other categories — load templates from selected category
                val catList: TemplateCategoryList? = categoryList
                val categories = catList?.arrayList

                // An index past the end of the list leaves templates and the template recycler
                // unchanged.
                if (categories != null && categories.size > (selectedCategoryIndex - 1)) {
                    selectedCategory = categories[selectedCategoryIndex - 1]

                    templates.clear()
                    templates.addAll(selectedCategory?.getTemplates() as ArrayList<Template>)
                    setupTemplateRecycler()
                }
            }
        }
    }

    /**
     * Rebuilt from the string array for the current styleIndex. Any index outside 0 to 3 leaves
     * the list empty, which stops animateHint.
     */
    private fun loadPromptHints() {
        hintList.clear()
        val hints: Array<String>?
        hints = when (this.styleIndex) {
            0 -> {
                this.getmContext().resources.getStringArray(R.array.prompts_background)
            }

            1 -> {
                this.getmContext().resources.getStringArray(R.array.prompts_outfit)
            }

            2 -> {
                this.getmContext().resources.getStringArray(R.array.prompts_faces)
            }

            3 -> {
                this.getmContext().resources.getStringArray(R.array.prompts_hair)
            }

            else -> {
                null
            }
        }
        if (hints != null) {
            for (hint in hints) {
                hintList.add(hint)
            }
        }
    }

    /**
     * Removes any pending tick first so that only one typing chain runs; the first character
     * appears after 100 ms.
     */
    private fun startTextAnimation() {
        handler.removeCallbacks(textAnimationRunnable)
        handler.postDelayed(textAnimationRunnable, 100)
    }

    /**
     * z is forwarded as isCustomPrompt and i as the retry number. When i is 0 the delay is f
     * truncated to whole seconds (3.7 becomes 3); every later poll waits 2 seconds.
     */
    private fun schedulePoll(
        z: Boolean, i: Int, f: Float, maxAttempts: Int, assetId: String
    ) {
        val handler = Handler(Looper.getMainLooper())
        // The first poll waits for the estimated duration, later ones every two seconds
        val delaySeconds: Long = if (i == 0) {
            f.toLong()
        } else 2L

        handler.postDelayed(
            Runnable {
                pollGenerationStatus(
                    maxAttempts,
                    i,
                    z,
                    f,
                    assetId
                )
            },
            delaySeconds * 1000
        )
    }

    /**
     * With maxAttempts 10, retries 0 to 9 each send a status request and retry 10 opens the
     * timeout dialog instead. The request carries only the assetId, with caching off and a retry
     * count of 1.
     */
    private fun pollGenerationStatus(
        maxAttempts: Int,
        currentRetry: Int,
        isCustomPrompt: Boolean,
        estimatedDuration: Float,
        assetId: String,
    ) {
        if (currentRetry == maxAttempts) {
            LanmeroApplication.getInstance().hideGenerationProgress()
            getmContext()?.showDialog(
                GenerationCallback(
                    this,
                    isCustomPrompt,
                    estimatedDuration,
                    maxAttempts,
                    assetId
                ),
                R.string.title_timeout,
                getmContext().getString(R.string.msg_overload_web_model),
                R.string.btn_wait,
                R.string.skip
            )
            return
        }
        val jsonBody = JsonObject()
        jsonBody.addProperty("assetId", assetId)

        val statusRequest = JsonBodyRequest(
            UrlConstants.IMAGE_FROM_TEXT_STATUS,
            ImageFromTextStatusData::class.java,
            Response.Listener<ImageFromTextStatusData> { response ->
                handleStatusResponse(
                    isCustomPrompt,
                    currentRetry,
                    estimatedDuration,
                    maxAttempts,
                    assetId,
                    response
                )
            },
            Response.ErrorListener { error: VolleyError -> onStatusRequestFailed(error) }
        )

        statusRequest.setCacheEnabled(false)
        statusRequest.setRetryCount(1)

        FeedRequestManager.getInstance().addRequest(
            statusRequest,
            jsonBody.toString()
        )
    }

    /**
     * Top-level success with status "active" finishes the run. Status "init" polls again with
     * retry + 1. Any other status or missing data fails. A top-level failure shows the response
     * description.
     */
    private fun handleStatusResponse(
        isCustomPrompt: Boolean,
        currentRetry: Int,
        estimatedDuration: Float,
        maxAttempts: Int,
        assetId: String,
        response: ImageFromTextStatusData
    ) {
        if (response.isSuccess) {
            if (response.getData() != null && response.getData().getStatus() == "active" && response.isSuccess) {
                // Copies the returned quota and consumed-call counts into the shared usage details
                // before refreshing the fragment's credits.
                val usageDetails: ApiUsageDetails? = LanmeroApplication.getInstance().getApiUsageDetails()
                usageDetails?.purchasedQuota = response.getData().getPurchasedQuota()

                usageDetails?.consumedCalls = response.getData().getConsumedCalls()
                if (response.getData().getImageUrl() != null) {
                    resultImageUrl = response.getData().getImageUrl()
                }

                LanmeroApplication.getInstance().setApiUsageDetails(usageDetails)
                fragment.refreshCredits()

                // A custom prompt result becomes the style's thumbnail. Reselecting position 0
                // then switches from prompt mode to header templates, with the auto tile showing
                // that output.
                if (isCustomPrompt) {
                    this@ModelPersonShootView.styleThumbUrls[this@ModelPersonShootView.styleIndex] =
                        response.getData().getOutputUrls().get(0)
                    this.selectCategory(0)
                }

                // Labels each output URL "Custom" or with the selected template id, the same split
                // that is used for analytics.
                val outputUrls = response.getData().getOutputUrls()
                if (outputUrls != null) {
                    for (outputUrl in outputUrls) {
                        getGeneratedImageLabels().put(
                            outputUrl,
                            if (isCustomPrompt) "Custom" else this@ModelPersonShootView.selectedStyleId.toString()
                        )
                    }
                }
                // Reset the captured face bitmap once generation succeeds
                faceBitmap = null

                // The prompt stored with the image is the style's prompt for custom runs,
                // otherwise the selected template's imageJson.
                fragment.addGeneratedImage(
                    response.getData().getOutputUrls().get(0),
                    if (isCustomPrompt) this@ModelPersonShootView.currentPrompt else templates[
                        findTemplateIndex(
                            this@ModelPersonShootView.currentStyleId()
                        )
                    ]
                        ?.imageJson
                )

                // Set before the progress check so that a deferred finishGeneration sees a final
                // mode and runs the stored callback.
                generationMode = GenerationModes.SUCCESS
                if (LanmeroApplication.getInstance().isGenerationProgressShowing()) {
                    LanmeroApplication.getInstance().hideGenerationProgress()
                    fragment.showResult()
                } else {
                    resultCallback = ResultCallback { t -> onSuccessAcknowledged(t) }
                }
            } else {
                if (response.getData() != null && response.getData().getStatus() == "init") {
                    this.generationMode = GenerationModes.INIT
                    schedulePoll(
                        isCustomPrompt,
                        currentRetry + 1,
                        estimatedDuration,
                        maxAttempts,
                        assetId
                    )
                } else {
                    this.generationMode = GenerationModes.FAIL

                    if (LanmeroApplication.getInstance().isGenerationProgressShowing()) {
                        LanmeroApplication.getInstance().hideGenerationProgress()
                        fragment.showGenerationFailed()
                    } else {
                        resultCallback = ResultCallback { t -> onFailureAcknowledged(t) }
                    }
                }
            }
        } else {
            // The server rejected the status call. Its description is shown now, or kept for
            // finishGeneration when the progress is already closed.
            this.generationMode = GenerationModes.FAIL

            if (LanmeroApplication.getInstance().isGenerationProgressShowing()) {
                LanmeroApplication.getInstance().hideGenerationProgress()
                fragment.showGenerationError(response.description)
                resultCallback = null
            } else {
                resultCallback = ResultCallback { t -> showGenerationError(response, t) }
            }
        }
    }

    private fun onSuccessAcknowledged(arg: String?) {
        fragment.showResult()
    }

    private fun onFailureAcknowledged(arg: String?) {
        fragment.showGenerationFailed()
    }

    private fun showGenerationError(response: ImageFromTextStatusData, t: String?) {
        fragment.showGenerationError(response.description)
    }

    /**
     * A network error during polling ends the run; no further poll is scheduled.
     */
    private fun onStatusRequestFailed(error: VolleyError) {
        this.generationMode = GenerationModes.FAIL

        if (LanmeroApplication.getInstance().isGenerationProgressShowing()) {
            LanmeroApplication.getInstance().hideGenerationProgress()
            fragment.showGenerationFailed()
        } else {
            resultCallback = ResultCallback { t -> onRequestErrorAcknowledged(t) }
        }
    }

    private fun onRequestErrorAcknowledged(arg: String?) {
        fragment.showGenerationFailed()
    }

    /**
     * Setup starts at the style row, which in turn loads categories and then templates.
     */
    override fun onSetup() {
        setupStyleRecycler()
    }

    enum class GenerationModes {
        SUCCESS, FAIL, INIT, NOT_STARTED
    }

    /**
     * Stores the typed prompt first, so startGeneration sees a prompt equal to currentPrompt and
     * treats the run as custom.
     */
    override fun onGenerateClicked() {
        stylePromptMap[styleIndex] = getPromptText()
        startGeneration(stylePromptMap[styleIndex], null, null)
    }

    override fun getAiTool(): DeeplinkManager.AI_TOOLS {
        return DeeplinkManager.AI_TOOLS.aimodelphotoshoot
    }

    /**
     * Inflates only once, but the layout params and the prompt container's click listener are
     * applied on every call. The width of -1 is MATCH_PARENT.
     */
    override fun getBottomView(): View {
        if (!this::binding.isInitialized) {
            binding = ModelShootPanelBinding.inflate(
                LayoutInflater.from(getmContext()),
                null,
                false
            )
        }
        binding.root.layoutParams = LinearLayout.LayoutParams(
            -1,
            getmContext().resources.getDimensionPixelSize(R.dimen.ai_header_gen_dock_dark_dim)
        )
        binding.promptContainer?.setOnClickListener { view: View? ->
            onClearPromptClicked(
                view
            )
        }
        return binding.root
    }

    override fun getSupportFragmentManager(): FragmentManager {
        return fragment.childFragmentManager
    }

    override fun getExportEventName(): String {
        return "ActionAIModelshootExport"
    }

    override fun getGaScreenName(): String {
        return "AIModelShoot"
    }

    override fun getOnboardingPrefKey(): String {
        return "PREFERENCE_AI_HEADSHOT_INTRO_PAGE"
    }

    /**
     * Analytics category by styleIndex; index 0 and any out-of-range index use the background
     * label.
     */
    override fun getGaCategory(): String {
        return when (styleIndex) {
            1 -> fragment.getString(R.string.ga_string_outfit)
            2 -> fragment.getString(R.string.ga_string_faces)
            3 -> fragment.getString(R.string.ga_selfie_hair)
            else -> fragment.getString(R.string.ga_background)
        }
    }

    /**
     * Sent as the request's "model" field and compared with the history entry's model when the
     * image URL is chosen.
     */
    override fun getModelId(): Int {
        return when (this.styleIndex) {
            1 -> AIStyle.AI_STYLE_TYPE.model_outfit.id
            2 -> AIStyle.AI_STYLE_TYPE.model_photoshoot.id
            3 -> AIStyle.AI_STYLE_TYPE.hair_color.id
            else -> AIStyle.AI_STYLE_TYPE.portrait_bg.id
        }
    }

    /**
     * Prompt dialog type by styleIndex, with the same fallback to the background type for index 0
     * and anything outside 1 to 3.
     */
    override fun getPromptType(): AiPromptDialogFragment.PROMPT_TYPE {
        return when (this.styleIndex) {
            1 -> AiPromptDialogFragment.PROMPT_TYPE.outfit_headshot
            2 -> AiPromptDialogFragment.PROMPT_TYPE.face_model_photoshoot
            3 -> AiPromptDialogFragment.PROMPT_TYPE.hair_headshot
            else -> AiPromptDialogFragment.PROMPT_TYPE.background_headshot
        }
    }

    override fun getLaunchType(): AiAvtarPurchaseFragment.LAUNCH_TYPE {
        return AiAvtarPurchaseFragment.LAUNCH_TYPE.AIModelShoot
    }

    override fun getTitle(): String {
        return fragment.getString(R.string.string_ai_personshoot)
    }

    /**
     * Creates the action bar once; the fragment is set as its action listener on every call.
     */
    override fun getActionBar(): AiActionBarView? {
        if (getActionBarView() == null) {
            setActionBarView(AiActionBarView(getmContext()))
        }
        getActionBarView()?.setOnAIActionBarActionListener(fragment)
        return getActionBarView()
    }
}
