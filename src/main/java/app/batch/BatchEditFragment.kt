/*
 * Shows three images that crossfade in a loop and starts batch editing when asked. onCreateView
 * sizes the images, creates a Handler and an observable progress value, and registers a callback
 * on that value. startAnimation and animateStep then repost each other every 20 ms, and each step
 * adds 1 to progress. Each change above -1 runs advanceAnimation, which moves phase by 0.01, eases
 * it and lets updateElevations stack and fade the image views for the current stage. startBatch,
 * onDestroyView and onResume detach or reattach that callback, and the loop stops writing steps
 * once handler is null.
 */
package app.batch

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.Observable
import app.analytics.AnalyticsTracker
import app.core.CollageImageProvider
import app.core.TemplateEditor
import app.databinding.BatchAnimatedDialogBinding
import app.glide.GlideApp
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.lanmero.R
import com.lanmero.activities.AppBaseActivity
import com.lanmero.databinding.ObservableFloat
import com.lanmero.fragments.BaseFragment
import com.lanmero.template.observables.LightxObservableFloat
import app.screens.HomeFragment2
import com.lanmero.util.Utils
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * Takes the host context in its constructor. Anything that is not an AppBaseActivity fails the cast in
 * that constructor or in BaseFragment.onCreate.
 */
class BatchEditFragment() : BaseFragment() {
    /**
     * Set once the views exist; together with a non-null handler it keeps the 20 ms repost loop
     * going.
     */
    private var animating = false
    private var handler: Handler? = null
    /**
     * Direction of phase: false moves it up from 0 to 1, true moves it down to 0, and it flips at
     * each end.
     */
    private var forward = false
    /**
     * Selects which pair of the three image views is crossfading; it goes up by one at each end of
     * phase and wraps after 2.
     */
    private var stage = 0
    private var phase = 0f
    /**
     * Step counter driven by the repost loop. Only values above -1 advance the animation; -1 is
     * the start value and -2 is written when the loop stops.
     */
    private var progress: LightxObservableFloat? = null
    var propertyCallback: Observable.OnPropertyChangedCallback? = null
        private set
    private var titleText: String? = null
    private var buttonText: String? = null

    private var imageWidth: Int? = null
    private var imageHeight: Int? = null

    private lateinit var binding: BatchAnimatedDialogBinding
    private var clickListener: DialogInterface.OnClickListener? = null

    private var valueForNoValues: Boolean? = false
    private var pendingFlag = valueForNoValues


    constructor(context: Context) : this() {
        lanmeroActivity = context as AppBaseActivity
    }

    /**
     * Returns the height left after an image 1.46 times as tall as the screen width minus 20 dp
     * per side, never below 0. Example: a 1080x1920 screen where 20 dp is 60 px gives 1920 - 1401
     * = 519.
     */
    private fun getOverflowHeight(): Int {
        val screenHeight = Utils.getScreenHeight(hostActivity)
        val viewHeight = (1.46 * (Utils.getScreenWidth(hostActivity) - Utils.dpToPxValue(20) * 2)).toInt()
        val overflowHeight = screenHeight  - viewHeight
        return if (overflowHeight > 0) {
            overflowHeight
        } else {
            0
        }
    }

    /**
     * While the loop is on, schedules the next step 20 ms ahead. Once handler is null it writes -2
     * to progress instead and posts nothing, but a value of -3 is left as it is.
     */
    private fun startAnimation() {
        if (!isActivityReady) {
            return
        }
        if (handler != null && animating) {
            handler!!.postDelayed({ animateStep(this) }, 20)
        } else if (progress!!.getValue() != -3f) {
            progress!!.setValue(-2f)
        }
    }

    /**
     * Adding 1 fires the registered callback, and startAnimation then schedules the next step.
     */
    private fun animateStep(fragment: BatchEditFragment) {
        if (!fragment.isActivityReady) {
            return
        }
        progress!!.setValue(progress!!.getValue() + 1)
        startAnimation()
    }

    /**
     * Puts the fading pair above the third view by elevation and crossfades them. Stages 0 and 1
     * map progress one way, and stage 2 swaps that mapping.
     */
    private fun updateElevations(view: BatchAnimatedDialogBinding?, progress: Float) {
        if (view == null || !isActivityReady) {
            return
        }
        when (stage) {
            0 -> {
                view.batchScreen3.elevation = 0f
                view.batchScreen1.elevation = 1f
                view.batchScreen2.elevation = 2f
                crossfade(view2 = view.batchScreen2,
                    view1 = view.batchScreen1,
                    p = if (forward) 1 - progress else progress)
            }
            1 -> {
                view.batchScreen1.elevation = 0f
                view.batchScreen2.elevation = 1f
                view.batchScreen3.elevation = 2f
                crossfade(view2 = view.batchScreen3,
                    view1 = view.batchScreen2,
                    p = if (forward) 1 - progress else progress)
            }
            2 -> {
                view.batchScreen2.elevation = 0f
                view.batchScreen1.elevation = 1f
                view.batchScreen3.elevation = 2f
                crossfade(view2 = view.batchScreen3,
                    view1 = view.batchScreen1,
                    p = if (forward) progress else 1 - progress)
            }
        }
    }

    /**
     * The two alphas always add up to 1.
     */
    private fun crossfade(view2: View, view1: View, p: Float) {
        if (!isActivityReady) {
            return
        }
        view1.alpha = p
        view2.alpha = 1 - p
    }

    /**
     * Loads a drawable into the view center-cropped with a fade-in; both the activity and the view
     * must be non-null.
     */
    fun loadImage(res: Int, abstractView: ImageView?) {
        GlideApp.with(lanmeroActivity!!)
            .load(res)
            .centerCrop()
            .apply(
                RequestOptions()
                    .transform(
                        MultiTransformation(CenterCrop())
                    )
            ).transition(DrawableTransitionOptions.withCrossFade()).into(abstractView!!)
    }


    /**
     * Clears previously selected images and stops the animation before handing over. With the
     * callback removed, progress changes no longer animate. With handler null, the next scheduled
     * startAnimation writes -2 and posts no more steps.
     */
    fun startBatch() {
        AnalyticsTracker.getInstance()
            .logTypedEvent(lanmeroActivity.resources.getString(R.string.ga_action_batch_start),
                lanmeroActivity.resources.getString(R.string.ga_batch_start),
                lanmeroActivity.resources.getString(R.string.ga_batch))
        CollageImageProvider.getInstance().selectedImages.clear()
        progress!!.removeOnPropertyChangedCallback(propertyCallback)
        handler = null
        (lanmeroActivity as AppBaseActivity).onBatchRequested()
    }

    /**
     * Stores the text and also pushes it into the binding once it exists, so it can be called
     * before or after onCreateView.
     */
    fun setButtonText(text: String?) {
        buttonText = text
        if (this::binding.isInitialized) {
            binding.setPrimaryText(text)
        }
    }

    fun setTitleText(text: String?) {
        titleText = text
        if (this::binding.isInitialized) {
            binding.setSecondaryText(text)
        }
    }

    /**
     * Runs once per progress step. It eases phase with easeOut while phase falls and easeIn while
     * it rises, inverts the result and applies it, then moves phase 0.01 toward the current end.
     * At that end it flips direction and advances stage. Example: rising at phase 0.5 gives easeIn
     * 0.0625 and eased 0.9375, so in stage 0 batchScreen1 gets alpha 0.9375. One crossfade takes
     * about 100 steps.
     */
    fun advanceAnimation() {
        var eased = if (forward) {
            easeOut(phase)
        } else {
            easeIn(phase)
        }
        eased = 1 - eased
        updateElevations(binding, eased)
        if (forward) {
            phase -= .01f
            if (phase < 0) {
                phase = 0f
                forward = false
                stage++
            }
        } else {
            phase += 0.01f
            if (phase > 1.0f) {
                phase = 1.0f
                forward = true
                stage++
            }
        }
        if (stage == 3) {
            stage = 0
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {

        binding = BatchAnimatedDialogBinding.inflate(inflater, container, false)
        // Exposes this fragment to the layout's bindings.
        binding.setModel(this)
        handler = Handler()
        // Images fill the screen width minus dimen_24 on each side, with a height 1.46 times the
        // width.
        val margin = lanmeroActivity.resources.getDimensionPixelSize(R.dimen.dimen_24)
        imageWidth = Utils.getScreenWidth(lanmeroActivity) - margin * 2
        imageHeight = (imageWidth!! * 1.46f).toInt()
        // When the overflow is under 200 dp, shrinks the height by the overflow and recomputes the
        // width to keep the ratio. In the 519 px example, with 200 dp at 600 px, the height drops
        // by 519.
        if (getOverflowHeight() < Utils.dpToPx(200f)) {
            imageHeight = imageHeight!! - getOverflowHeight()
            imageWidth = (imageHeight!! / 1.46f).toInt()
        }
        binding.batchScreen1.layoutParams.height = imageHeight!!
        binding.batchScreen1.layoutParams.width = imageWidth!!
        binding.batchScreen2.layoutParams.height = imageHeight!!
        binding.batchScreen2.layoutParams.width = imageWidth!!
        binding.batchScreen3.layoutParams.height = imageHeight!!
        binding.batchScreen3.layoutParams.width = imageWidth!!
        loadImage(firstImageRes, binding.batchScreen1)
        loadImage(secondImageRes, binding.batchScreen2)
        loadImage(thirdImageRes, binding.batchScreen3)
        setTitleText(getString(R.string.instantly_make_your_images_sparkle))
        setButtonText(getString(R.string.lets_go))

        // Only values above -1 advance the crossfade, so the -1 start value and the -2 stop value
        // leave the views alone.
        propertyCallback = object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                if (sender is ObservableFloat && sender.getValue() > -1) {
                    advanceAnimation()
                }
            }
        }
        // Uses the loop's handler. Removing the callback before adding it keeps it registered only
        // once, and the value starts at -1.
        progress = LightxObservableFloat(handler).apply {
            removeOnPropertyChangedCallback(propertyCallback)
            addOnPropertyChangedCallback(propertyCallback)
            setValue(-1f)
        }
        animating = true
        // The loop begins 200 ms after the view is created.
        handler?.postDelayed({ kickAnimation(this) }, 200)

        TemplateEditor.peekInstance()?.release()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the callback and writes -2, so later steps no longer touch the destroyed views.
        progress!!.removeOnPropertyChangedCallback(propertyCallback)
        progress!!.setValue(-2f)
        propertyCallback = null
    }

    override fun onResume() {
        super.onResume()
        when (parentFragment) {
            is HomeFragment2 -> (parentFragment as HomeFragment2).setProBannerVisible(false)
        }
        // Replaces the handler and reattaches the callback, removing it first so it is never added
        // twice.
        handler = Handler()
        progress!!.removeOnPropertyChangedCallback(propertyCallback)
        progress!!.addOnPropertyChangedCallback(propertyCallback)
    }

    private fun kickAnimation(fragment: BatchEditFragment) {
        fragment.startAnimation()
    }

    protected val firstImageRes: Int
        protected get() = R.drawable.batch_edit_1

    protected val secondImageRes: Int
        protected get() = R.drawable.batch_edit_2

    protected val thirdImageRes: Int
        protected get() = R.drawable.batch_edit_3

    override fun onStart() {
        super.onStart()
    }

    /**
     * Quartic ease-in, for example 0.5 maps to 0.0625.
     */
    fun easeIn(t: Float): Float {
        return t * t * t * t
    }

    /**
     * Equals 1 - (1 - t)^4, the mirror of easeIn, for example 0.5 maps to 0.9375.
     */
    fun easeOut(t: Float): Float {
        return (t - 1).let { t1 ->
            t1 * t1 * t1 * (1 - t) + 1
        }
    }

    fun setClickListener(clickListener: DialogInterface.OnClickListener?) {
        this.clickListener = clickListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
