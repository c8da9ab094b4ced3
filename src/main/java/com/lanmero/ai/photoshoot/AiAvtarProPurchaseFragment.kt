/*
 * Shows a full-screen dialog that sells the monthly subscription and tells the user how many
 * credits it grants. On the first view creation it takes product details from the purchase
 * manager's cache. If none are cached, it observes the manager's live data until the monthly
 * product arrives. Credit mappings come from the configuration stored in the application, or are
 * fetched through the repository. The continue button stays disabled until a product is known.
 * Tapping it starts the billing flow, whose callback shows a toast and dismisses on success, or
 * shows an error dialog on verification or server failure; dismiss and cancel are forwarded to an
 * optional listener.
 */
package com.lanmero.ai.photoshoot

import analytics.AnalyticsTracker
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.ProductDetails
import com.android.volley.Response
import com.android.volley.VolleyError
import com.lanmero.R
import com.lanmero.activities.AppBaseActivity
import com.lanmero.application.LanmeroApplication
import com.lanmero.models.AiCreditConfigurationModel
import com.lanmero.payment.PurchaseManager
import com.lanmero.util.Utils
import databinding.AiAvtarProPurchaseBinding
import listeners.DismissOrCancelListener
import repository.AiPortraitRepository

class AiAvtarProPurchaseFragment : DialogFragment(), View.OnClickListener {
    private lateinit var binding: AiAvtarProPurchaseBinding
    private var rootView: View? = null
    /**
     * Product bought by startPurchase; while it is null, tapping continue does nothing.
     */
    private var selectedProduct: ProductDetails? = null
    /**
     * Each entry pairs a skuId with a number that findCreditsForProduct returns as the credit
     * count.
     */
    private  var creditProducts : ArrayList<AiCreditConfigurationModel.CreditProducts> = arrayListOf()
    private var dismissListener: DismissOrCancelListener? = null
    /**
     * Used only as the parameter of the purchase analytics event.
     */
    private var launchType : AiAvtarPurchaseFragment.LAUNCH_TYPE? = null
    private val skuDetailsList = ArrayList<SkuDetails>()


    /**
     * On success the model is stored in the application, so later instances read it in
     * onCreateView instead of fetching again. The local list is then replaced, not appended to.
     */
    private fun fetchCreditConfig() {
        val listener = Response.Listener<Any> {
            // The cast assumes the repository delivers this model type; any other type throws
            // ClassCastException.
            val model = it as AiCreditConfigurationModel
            LanmeroApplication.getInstance().setAiCreditConfiguration(model)
            creditProducts.clear()
            creditProducts.addAll(model.body.products)
        }
        AiPortraitRepository.fetchCreditConfiguration( // calling from repository
            listener,
            Response.ErrorListener {
                onConfigError(it)
            }
        )
    }

    // Errors are ignored; the default credit count is used instead
    private fun onConfigError(error: VolleyError) {
    }

    private fun observePurchaseProducts() {
        // Tied to viewLifecycleOwner, so observation stops when the view is destroyed. LiveData
        // delivers only once that lifecycle is started, by which time binding has been inflated in
        // onCreateView.
        PurchaseManager.getInstance().getProductDetailsLiveData().observe(viewLifecycleOwner) { products ->
            val aiAvatarFilterList = ArrayList<String>()
            skuDetailsList.clear()

            // Get the list of SKUs offered by the purchase manager
            aiAvatarFilterList.addAll(PurchaseManager.getInstance().getProductIds())

            // Only the monthly id matters. If the map holds it, its formatted price is bound and
            // the button is enabled; otherwise the button stays disabled.
            for (i in aiAvatarFilterList) {

                if (products.containsKey(i)) {
                    val selectedSku = products[i]!!
                    if (selectedSku.getProductId().equals("lanmero_aiart_monthly_subs", ignoreCase = true)) {

                        binding.setPrice(PurchaseManager.getInstance().getFormattedPrice(selectedSku))
                        selectedProduct = selectedSku
                        binding.btnSubsContinue.isEnabled = true
                        binding.btnSubsContinue.isClickable = true

                    }
                }
            }

        }
    }

    /**
     * Returns null when detached; a host that is not an AppBaseActivity throws ClassCastException.
     */
    private fun findLanmeroActivity(): AppBaseActivity? {
        val activity = activity
        if (activity != null) {
            return activity as AppBaseActivity
        }
        return null
    }

    /**
     * Linear scan that returns the productId field of the first entry whose skuId matches. It
     * falls back to 200 when nothing matches, for example while the list is still empty before the
     * config loads, so it never actually returns null.
     */
    private fun findCreditsForProduct(productId: String): Int? {
        for(product : AiCreditConfigurationModel.CreditProducts in creditProducts){
            if(productId == product.skuId){
                return(product.productId)
            }
        }

        return 200
    }


    private fun startPurchase() {
        selectedProduct?.let { product ->
            if((PurchaseManager.getInstance().getBillingLifecycle() != null) && !PurchaseManager.getInstance().getBillingLifecycle().isReady()){
                PurchaseManager.getInstance().getBillingLifecycle().create()
            }
            PurchaseManager.getInstance().launchPurchaseFlow(
                activity,
                product,
                "Ai Avtar Pro Page",
                object : PurchaseManager.PurchaseCallback {

                    override fun onPurchaseStarted() {
                        findLanmeroActivity()?.showProgressDialog(false)
                    }

                    override fun onPurchaseResult(
                        purchaseStates: PurchaseManager.PURCHASE_STATES,
                        message: String
                    ) {
                        // The result can arrive after the activity is gone; returning here avoids
                        // touching its UI.
                        if (!Utils.isValidActivity(activity)) {
                            return
                        }
                        findLanmeroActivity()?.hideProgressDialog()
                        when(purchaseStates){
                            // Both subscribed states count as success: the event is logged, then
                            // the toast and dismiss are posted together.
                            PurchaseManager.PURCHASE_STATES.SUBSCRIBED, PurchaseManager.PURCHASE_STATES.SUBSCRIBED_NEW -> {
                                AnalyticsTracker.getInstance().logEvent("ActionAIPurchaseCredit", "${launchType}")
                                // Posting to the main looper keeps the toast and dismiss on the UI
                                // thread, whatever thread calls back.
                                Handler(Looper.getMainLooper()).post {
                                    Toast.makeText(findLanmeroActivity(),findLanmeroActivity()?.getString(
                                        R.string.ai_avtar_development_purchase_success,
                                        findCreditsForProduct("lanmero_aiart_monthly_subs")
                                    ), Toast.LENGTH_LONG).show()
                                    // By the time the posted block runs, the fragment may already
                                    // be removed, so dismiss is guarded.
                                    if(isFragmentActive()) {
                                        dismiss()
                                    }
                                }
                            }
                            // Only these two failures show the message; every other state is
                            // ignored.
                            PurchaseManager.PURCHASE_STATES.VERIFICATION_FAILED, PurchaseManager.PURCHASE_STATES.SERVER_ERROR -> {
                                if(isFragmentActive()) {
                                    findLanmeroActivity()?.showErrorDialog(message)
                                }
                            }
                            else -> {}
                        }
                    }
                }

            )

        }
    }


    /**
     * True only when added, attached, not being removed, with an activity and a view present.
     */
    protected fun isFragmentActive(): Boolean {
        return !isRemoving && getActivity() != null && !isDetached() && isAdded() && getView() != null
    }

    fun setLaunchType(launchType  : AiAvtarPurchaseFragment.LAUNCH_TYPE){
        this.launchType = launchType
    }

    fun setDismissListener(dismissOrCancelListener: DismissOrCancelListener) {
        dismissListener = dismissOrCancelListener
    }

    override fun dismiss() {
        // An IllegalStateException from the framework is swallowed, and the listener is notified
        // even then.
        try {
            super.dismiss()
        } catch (e: IllegalStateException) {
        }
        dismissListener?.onDismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        dismissListener?.onCancel()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.close -> dismiss()
            R.id.btnSubsContinue -> startPurchase()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The view is built only once. Later calls reuse rootView and only detach it from its old
        // parent so it can be added again; binding and the observer are therefore set up a single
        // time.
        if (rootView == null) {
            selectedProduct = PurchaseManager.getInstance().getCachedProductDetails()
            if(LanmeroApplication.getInstance().getAiCreditConfiguration() != null){
                // Appends the cached configuration, so no network request is made.
                creditProducts.addAll(LanmeroApplication.getInstance().getAiCreditConfiguration().body.products)
            }else{
                fetchCreditConfig()
            }
            if(selectedProduct == null){
                observePurchaseProducts()
            }
            binding = AiAvtarProPurchaseBinding.inflate(inflater, container, false)

            val imglayoutParams = binding.pageImage.getLayoutParams() as ConstraintLayout.LayoutParams
            // Image height is half the screen height, e.g. 1920 px gives 960.
            imglayoutParams.height = Utils.getScreenHeight(context) / 2
            // Disabled until a product is known, either from the cache below or from the observer.
            binding.btnSubsContinue.isEnabled = false
            binding.btnSubsContinue.isClickable = false
            binding.imgPosInfo = this
            binding.btnSubsContinue.setOnClickListener(this)

            val spanText: Spannable =
                SpannableString(getString(R.string.ai_avtar_development_pro_purchase_details))
            val fcsColor = ForegroundColorSpan(resources.getColor(R.color.PC00098))
            val bss = StyleSpan(Typeface.BOLD)
            // INCLUSIVE_EXCLUSIVE covers characters 14 through 25, so the string must be at least
            // 26 characters long or setSpan throws.
            spanText.setSpan(fcsColor, 14, 26, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            spanText.setSpan(bss, 14, 26, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            // Placeholder price, replaced below when a cached product exists, or later by the
            // observer.
            binding.setPrice("$8.99")

            rootView = binding.root

            if(selectedProduct != null) {
                binding.setPrice(PurchaseManager.getInstance().getFormattedPrice(selectedProduct))
                binding.btnSubsContinue.isEnabled = true
            }

            // Shows the monthly product's credits, or 200 if the mapping has not loaded yet.
            binding.setCredits(findCreditsForProduct("lanmero_aiart_monthly_subs").toString())

        } else if (rootView?.parent != null) {
            (rootView!!.parent as ViewGroup).removeView(rootView)
        }

        return rootView
    }


}
