/*
 * Presents a dialog offering the "lanmero_aiart_monthly_subs" subscription and starts its purchase
 * through PurchaseManager. onCreateView fills in the price, the credit count and a highlighted
 * title, and keeps the purchase button disabled until a ProductDetails is known. That product
 * comes from PurchaseManager's cache or, when the cache is empty, from its live product map.
 * Clicks route through onClick to dismiss, purchaseSubscription or the credits purchase screen.
 * Callers set the launch type and a DismissOrCancelListener before showing; every dismiss() call
 * and every cancel reaches that listener.
 */
package com.lanmero.ai.photoshoot

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import analytics.AnalyticsTracker
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.ProductDetails
import com.lanmero.R
import com.lanmero.activities.AppBaseActivity
import com.lanmero.activities.BaseActivity
import com.lanmero.application.LanmeroApplication
import com.lanmero.constants.Constants
import com.lanmero.payment.PurchaseManager
import com.lanmero.util.Utils
import databinding.FragmentAiAvtarPurchaseBinding
import listeners.DismissOrCancelListener

class AiAvtarPurchaseFragment : DialogFragment(), View.OnClickListener {
    /**
     * Holds the view built on the first onCreateView, so later calls reuse it instead of inflating
     * again.
     */
    private var rootView: View ?= null
    private lateinit var binding: FragmentAiAvtarPurchaseBinding
    /**
     * Purchases go ahead only while this is non-null; it is filled from the cache or by the
     * live-data observer.
     */
    private var selectedProduct: ProductDetails? = null
    private var dismissListener: DismissOrCancelListener? = null
    /**
     * Only used as the analytics label on a successful purchase; if setLaunchType was never
     * called, toString() gives "null".
     */
    private var launchType: LAUNCH_TYPE? = null
    private val skuDetailsList: ArrayList<SkuDetails> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate because DialogFragment applies its style when the dialog is created,
        // which happens after onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, 2132017494)
    }

    /**
     * The seven values only label where the dialog was opened from, for the analytics event.
     */
    enum class LAUNCH_TYPE {
        AIAvatar, AIArt,AISelfie,AITransform,AIFilter,AIModelShoot,AIPhotoShoot,
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The first call builds and populates the view. Later calls reuse the cached rootView.
        if (rootView == null) {
            selectedProduct = PurchaseManager.getInstance().getCachedProductDetails()
            if(selectedProduct == null){
                // This runs only when the cache has nothing; the observer then fills in the price
                // and product later.
                fetchProducts()
            }
            binding =
                FragmentAiAvtarPurchaseBinding.inflate(
                    inflater,
                    container,
                    false
                )
            binding.titleText.text

            // Content area takes half of the screen height
            val params = binding.contentLayout.layoutParams as ConstraintLayout.LayoutParams
            params.height = (Utils.getScreenHeight(context) / 2)
            binding.purchaseButton.isEnabled = false
            binding.purchaseButton.isClickable = false
            binding.setClickListener(this)
            binding.purchaseButton.setOnClickListener(this)
            val spannable: Spannable = SpannableString(getString(2131953135))
            val greenColor: ForegroundColorSpan = ForegroundColorSpan(resources.getColor(2131099774))
            val boldFont = StyleSpan(Typeface.BOLD)
            // Colours and bolds the characters at indices 14 to 25, which is 12 characters. With
            // INCLUSIVE_EXCLUSIVE, text inserted at index 14 joins the span, but text inserted at
            // 26 does not.
            spannable.setSpan(greenColor, 14, 26, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannable.setSpan(boldFont, 14, 26, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            binding.titleText.text = spannable
            binding.setPrice("$8.99")

            rootView = binding.root
            if(selectedProduct!=null) {
                binding.setPrice(PurchaseManager.getInstance().getDefaultPrice())
                binding.purchaseButton.isEnabled = true
            }
            // Takes the credit count from the app's credit configuration; it is 200 when no entry
            // has this sku.
            val credits = getCreditsForProduct("lanmero_aiart_monthly_subs").toString()
            binding.setCredits(credits)
        } else {
            // A view cannot be added to two parents, so the reused view is detached from its old
            // parent before it is returned.
            val parent = rootView!!.parent as ViewGroup?
            parent?.removeView(rootView)
        }
        return rootView
    }

    private fun fetchProducts() {
        PurchaseManager.getInstance().refreshProductDetails()
        val skuDetailsMapLiveData = PurchaseManager.getInstance().getProductDetailsLiveData()
        // Runs on every emission of the map. Only the id matching "lanmero_aiart_monthly_subs",
        // ignoring case, sets the price and product; if none matches, the button stays disabled.
        skuDetailsMapLiveData.observe(viewLifecycleOwner, Observer<Map<String, ProductDetails>> { skuDetailsMap ->
            skuDetailsList.clear()
            // Works on a copy of PurchaseManager's id list. Ids that are missing from the emitted
            // map are skipped.
            val skuDetailList: List<String> = ArrayList()
            (skuDetailList as ArrayList<String>).addAll(PurchaseManager.getInstance().getProductIds())
            for (sku in skuDetailList) {
                if (skuDetailsMap.containsKey(sku)) {
                    val `object` = skuDetailsMap[sku]
                    if (`object`!!.getProductId().equals("lanmero_aiart_monthly_subs", ignoreCase = true)) {
                        binding.setPrice(PurchaseManager.getInstance().getFormattedPrice(`object`))
                        selectedProduct = `object`
                        binding.purchaseButton.isEnabled = true
                        binding.purchaseButton.isClickable = true

                    }
                }
            }
        })
    }

    private fun getHostActivity(): AppBaseActivity? {
        return activity as AppBaseActivity?
    }

    /**
     * Scans the configured credit entries for one whose skuId equals the argument and returns that
     * entry's productId field. The first match wins; with no match, or an empty list, it returns
     * 200.
     */
    private fun getCreditsForProduct(skuId: String): Int? {
        val products= LanmeroApplication.getInstance().aiCreditConfigurationResponse.getbody().credit
        for(item in products){
            if(skuId.equals(item.skuId)){
                return item.productId
            }
        }
        return 200
    }

    private fun purchaseSubscription() {
        // Does nothing while no product is selected, so purchase clicks before one arrives have no
        // effect.
        selectedProduct?.let {
            // Creates the billing lifecycle first if it exists but is not yet ready.
            if (PurchaseManager.getInstance().getBillingLifecycle() != null && !PurchaseManager.getInstance().getBillingLifecycle().isReady()) PurchaseManager.getInstance().getBillingLifecycle().create()
            PurchaseManager.getInstance().launchPurchaseFlow(activity, it, "Ai Avtar Pro Page",object :PurchaseManager.PurchaseCallback{
                override fun onPurchaseStarted() {
                    getHostActivity()?.showProgressDialog(false)
                }

                // Hides the progress dialog only if the activity is still alive. The success and
                // error branches then also check that the fragment is still attached.
                override fun onPurchaseResult(state: PurchaseManager.PURCHASE_STATES, messageToPrint: String) {
                    if (Utils.isActivityAlive(activity)) {
                        getHostActivity()?.hideProgressDialog()
                        when (state) {
                            PurchaseManager.PURCHASE_STATES.SUBSCRIBED, PurchaseManager.PURCHASE_STATES.SUBSCRIBED_NEW -> {
                                AnalyticsTracker.getInstance().logEvent(
                                    "ActionAIPurchaseCredit",
                                    launchType.toString()
                                )
                                // Posts to the main looper, so the toast and dismiss run on the UI
                                // thread after the current message. isFragmentActive is checked
                                // again because the fragment may be gone by the time the post
                                // runs.
                                val handler = Handler(Looper.getMainLooper())
                                handler.post(Runnable {
                                    if (isFragmentActive()) {
                                        Toast.makeText(
                                            getHostActivity(),
                                            getHostActivity()?.getString(2131952826,getCreditsForProduct(
                                                "lanmero_aiart_monthly_subs")),
                                            Toast.LENGTH_LONG
                                        ).show()
                                        this@AiAvtarPurchaseFragment.dismiss()
                                    }
                                })
                            }
                            // Only verification and server failures show the message. Every other
                            // state is ignored after the progress dialog is hidden.
                            PurchaseManager.PURCHASE_STATES.VERIFICATION_FAILED, PurchaseManager.PURCHASE_STATES.SERVER_ERROR -> if (isFragmentActive()) {
                                getHostActivity()?.showErrorMessage(messageToPrint)
                            }
                            else -> {}
                        }
                    }
                }

            })
        }
    }

    protected fun isFragmentActive(): Boolean {
        // True only when the fragment is attached, not being removed and not detached, and its
        // view still exists.
        return !isRemoving && activity != null && !isDetached && isAdded && view != null
    }

    fun setLaunchType(type: LAUNCH_TYPE) {
        launchType = type
    }

    fun setDismissListener(dismissListener: DismissOrCancelListener) {
        this.dismissListener = dismissListener
    }

    /**
     * super.dismiss() can throw IllegalStateException, for example after the state is saved; it is
     * swallowed so the listener's onDismiss still runs.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (ignored: IllegalStateException) {
        }
        if (dismissListener != null) {
            dismissListener!!.onDismiss()
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        if (dismissListener != null) {
            dismissListener!!.onCancel()
        }
    }

    override fun onClick(view: View?) {
        // A null view gives a null id, so no branch runs.
        val id : Int? = view?.let {
                view.id
        }
        if(id != null && id == R.id.cross){
            dismiss()
        }else if(id != null && id == 2131362854) {
            purchaseSubscription()
        }else if(id != null && id == R.id.try_custom_transformation_btn && context is BaseActivity) {
            dismiss()
            (context as BaseActivity).launchPurchaseScreen(Constants.PurchaseIntentType.AICREDITS)
        }
    }
}
