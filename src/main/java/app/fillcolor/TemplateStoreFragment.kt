/*
 * Loads template categories for an option type and shows them two ways: a horizontal category
 * strip and a ViewPager with one list fragment per category. onCreateView reads the arguments and
 * calls loadTemplates. On success it stores categoryList, picks selectedCategory and calls
 * setupViewPager, which installs a page listener and then setupAdapters. The strip and the pager
 * share categoryList and selectedCategory and keep each other in step: a tap on a row moves the
 * pager, and a page change moves the strip highlight. An error panel with a retry button repeats
 * the whole load.
 */
package app.fillcolor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.callback.AdapterCallback
import app.convert.TemplateFeed
import app.databinding.TemplateStoreBinding
import app.filter.ui.TemplateStoreListFragment
import com.android.volley.Response
import com.android.volley.VolleyError
import com.lanmero.R
import com.lanmero.fragments.BaseFragment
import com.lanmero.template.models.TemplateCategory
import com.lanmero.template.models.TemplateCategoryList
import com.lanmero.util.FilterCreater.OptionType
import com.lanmero.util.Utils
import ui.pager.AnimatedAdapter
import ui.pager.FragmentPagerAdapter

/**
 * Serves as the click listener for both the retry button and the back icon.
 */
class TemplateStoreFragment : BaseFragment(), View.OnClickListener {
    // --- View / Binding ---
    lateinit var binding: TemplateStoreBinding

    // --- Adapters / Data ---
    private var categoryAdapter: AnimatedAdapter? = null
    /**
     * Built at most once; later successful loads keep the existing pager adapter.
     */
    private var pagerAdapter: FragmentPagerAdapter? = null

    // --- State / Config ---
    private var optionType: OptionType? = null
    /**
     * Read from "param3". It picks the type id for TEMPLATE, the page size and search mode, and is
     * passed to the fetch.
     */
    private var showAllTemplates = false
    /**
     * Passed to each page as gallery mode.
     */
    private var isStoreHome = false
    /**
     * Read from "param2" and not used by the code shown.
     */
    private var sourceTitle: String? = ""

    // --- Selection / Deep Link ---
    private var deeplinkProductId = -1
    /**
     * Drives the strip highlight. bindViewHolder dereferences it with !!, so onResponse sets it
     * before any adapter exists.
     */
    private var selectedCategory: TemplateCategory? = null
    /**
     * Kept across loads: a null response leaves the previous list in place.
     */
    private var categoryList: TemplateCategoryList? = null

    // --- Cache ---
    private val fragmentCache = HashMap<Int, Fragment?>()

    /**
     * Shows the spinner and hides the error panel first, so a retry starts from a clean state.
     */
    private fun loadTemplates() {
        binding.progressBar.visibility = View.VISIBLE
        showErrorState(false)
        TemplateFeed.fetchTemplateCategories(
            getTemplateTypeId(),
            object : Response.Listener<Any?> {
                override fun onResponse(response: Any?) {
                    // Only a non-null response replaces categoryList. If a retry returns null
                    // after an earlier success, the old list is shown again.
                    if (response != null) {
                        categoryList = response as TemplateCategoryList?
                    }
                    binding.progressBar.visibility = View.GONE
                    // A missing or empty list shows the error panel. The pager is not touched.
                    if (categoryList == null || categoryList!!.count <= 0) {
                        showErrorState(true)
                        return
                    }
                    // Falls back to the first category when no category matches the deep-link id.
                    // For example, with the default id -1 and no matching productId, index 0 is
                    // chosen.
                    selectedCategory = categoryList!!.getCategory(
                        if (computeSelectedIndex() != -1) computeSelectedIndex() else 0
                    )

                    setupViewPager()
                }
            },
            Response.ErrorListener { e -> onLoadError(e) },
            false,
            showAllTemplates
        )
    }

    /**
     * The error itself is ignored. showErrorState picks its message only from connectivity.
     */
    private fun onLoadError(volleyError: VolleyError?) {
        binding.progressBar.visibility = View.GONE
        showErrorState(true)
    }

    /**
     * Maps the option type to the numeric type id sent with the category request. Null and every
     * unlisted type give 108. For example, TEMPLATE gives 164 when showAllTemplates is true and
     * 113 when it is false.
     */
    private fun getTemplateTypeId(): Int {
        if (optionType == null) {
            return 108
        }
        return when (optionType) {
            OptionType.BACKDROP -> 1
            OptionType.TEMPLATE_SHAPE -> 110
            OptionType.TEMPLATE_ILLUSTRATIONS -> 116
            OptionType.TEMPLATE_STICKER -> 103
            OptionType.TEMPLATE_IMAGE_MASK_SVG -> 101
            OptionType.TEMPLATE -> if (showAllTemplates) 164 else 113
            else -> 108
        }
    }

    /**
     * Partner id and resource type come from the page's own category (the one at position), so a
     * page built while another is selected still names its own product.
     */
    private fun createFragment(position: Int): Fragment {
        return TemplateStoreListFragment().apply {

            setOptionType(optionType)

            setSearchMode(showAllTemplates)

            setGalleryMode(isStoreHome)

            // When getCategory yields null, partner id and resource type stay unset, while
            // setCategory still receives that null.
            categoryList!!.getCategory(position)?.let { category ->
                setPartnerId(category.productId)
            }

            categoryList!!.getCategory(position)?.let { category ->
                setResourceType(category.primaryCategoryId)
            }

            setCategory(categoryList!!.getCategory(position))

            setPageSize(if (showAllTemplates) 102 else 101)
        }
    }

    /**
     * Linear scan for the first category whose productId equals deeplinkProductId. Returns -1 when
     * there is no list or no match.
     */
    private fun computeSelectedIndex(): Int {
        categoryList?.let { list ->
            for (category in list.arrayList) {
                if (category.productId == deeplinkProductId) {
                    return list.arrayList.indexOf(category)
                }
            }
        }
        return -1
    }

    /**
     * Null and every unlisted option type fall back to the tools title.
     */
    private fun getTitleText(): String {
        return when (optionType) {
            OptionType.FONT_STORE -> getString(R.string.select_a_font)
            OptionType.TEMPLATE_TEXT -> getString(R.string.select_a_text)
            OptionType.TEMPLATE_SHAPE -> getString(R.string.select_a_shape)
            OptionType.TEMPLATE_STICKER -> getString(R.string.select_a_sticker)
            OptionType.TEMPLATE_ILLUSTRATIONS -> getString(R.string.select_a_illustration)
            OptionType.TEMPLATE -> getString(R.string.choose_a_template)
            OptionType.BACKDROP -> getString(R.string.select_a_backdrop)
            else -> getString(R.string.string_tools_text)
        }
    }

    /**
     * Runs after each successful load. It hides the activity's progress and attaches the page
     * listener before the adapters are set.
     */
    private fun setupViewPager() {
        lanmeroActivity.hideProgress()

        // Horizontal category list
        binding.albumList.layoutManager = LinearLayoutManager(
            lanmeroActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )

        // ViewPager listener
        binding.photosPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps selection in step with swipes. It scrolls the strip to the page and rebinds
            // every row so the highlight moves.
            override fun onPageSelected(position: Int) {
                selectedCategory = categoryList?.getCategory(position)

                // Scroll horizontal category list to selected item
                binding.albumList.scrollToPosition(position)

                // Refresh selection highlight
                categoryAdapter?.notifyDataSetChanged()
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // Setup adapters after listeners
        setupAdapters()
    }

    /**
     * The first call builds the strip adapter, and later calls only refresh its count. The pager
     * adapter is built once, and only while the activity is ready and the fragment is added; if it
     * is skipped, it is attempted again only on the next successful load. The method then sets the
     * pager to the deep-link index, which is -1 when nothing matches.
     */
    private fun setupAdapters() {
        // -------- Category Adapter --------
        if (categoryAdapter == null) {
            categoryAdapter = AnimatedAdapter().apply {

                setData(
                    categoryList!!.count,
                    object : AdapterCallback<RecyclerView.ViewHolder> {

                        override fun createViewHolder(
                            parent: ViewGroup,
                            viewType: Int
                        ): RecyclerView.ViewHolder {
                            // Inflated without a parent, so the root's layout attributes have no
                            // parent to resolve against.
                            val view = LayoutInflater
                                .from(lanmeroActivity)
                                .inflate(
                                    R.layout.album_item_layout,
                                    null,
                                    false
                                )

                            return CategoryViewHolder(view).apply {
                                // The listener is set once per holder. The position is read from
                                // the tag at click time, so a recycled holder reports the row it
                                // currently shows.
                                itemView.setOnClickListener { v ->
                                    onCategoryClicked(v)
                                }
                            }
                        }

                        override fun bindViewHolder(
                            position: Int,
                            holder: RecyclerView.ViewHolder
                        ) {
                            val category = categoryList!!.getCategory(position)
                            val title = holder.itemView
                                .findViewById<TextView>(R.id.album_title)

                            title!!.text = category.displayName
                            // A row is highlighted when its productId equals the selected
                            // category's productId.
                            holder.itemView.isSelected =
                                category.productId == selectedCategory!!.productId

                            // The same album_title view is fetched again to reset its background
                            // on every bind.
                            val titleText =
                                holder.itemView.findViewById<AppCompatTextView>(R.id.album_title)
                            if (titleText != null) {
                                titleText.setBackgroundResource(R.drawable.background_templatizer_category_item)
                            }

                            // Read back by onCategoryClicked, because the holder itself does not
                            // store a position.
                            holder.itemView.tag = position
                        }

                        override fun getItemViewType(position: Int): Int = 0

                        // Sets the selection and moves the pager. If the page actually changes,
                        // onPageSelected also runs, scrolls the strip and notifies again.
                        private fun onCategoryClicked(v: View) {
                            val position = v.tag as Int

                            selectedCategory = categoryList!!.getCategory(position)
                            binding.photosPager.setCurrentItem(position)

                            categoryAdapter!!.notifyDataSetChanged()
                        }
                    }
                )
            }

            binding.albumList.adapter = categoryAdapter
        } else {
            // Reuses the existing strip adapter after a later load, telling it only the new
            // category count.
            categoryAdapter!!.refreshCount(categoryList!!.count)
        }

        // -------- Pager Adapter --------
        if (pagerAdapter == null &&
            isActivityReady &&
            isAdded &&
            childFragmentManager != null
        ) {
            // Uses childFragmentManager, so the page fragments belong to this fragment rather than
            // to the activity.
            pagerAdapter = FragmentPagerAdapter(childFragmentManager)

            pagerAdapter!!.setPageSource(
                categoryList!!.count,
                object : FragmentPagerAdapter.PageSource {

                    override fun getItem(position: Int): Fragment {
                        // Each position's fragment is created once, on first request, and the same
                        // instance is returned on later requests for that position.
                        if (!fragmentCache.containsKey(position)) {
                            fragmentCache[position] = createFragment(position)
                        }
                        return fragmentCache[position]!!
                    }

                    // Page titles are the category display names, matching the strip labels.
                    override fun getTitle(position: Int): CharSequence {
                        return categoryList!!
                            .getCategory(position)
                            .displayName
                    }
                }
            )

            binding.photosPager.adapter = pagerAdapter
        }

        // Default selection
        binding.photosPager.currentItem = computeSelectedIndex()
    }

    /**
     * Does nothing when the activity is not valid. When showing, it chooses a generic error or a
     * no-internet message by connectivity, and it hides the panel when show is false.
     */
    protected fun showErrorState(show: Boolean) {
        if (Utils.isActivityValid(lanmeroActivity)) {
            if (show) {
                if (Utils.isNetworkConnected()) {
                    binding.tvErrorHeader.text = resources.getString(R.string.string_error)
                    binding.tvErrorMessage.text =
                        resources.getString(R.string.something_went_wrong_please_try_again)
                    binding.imgErrorIcon.setImageResource(R.drawable.ic_error)
                } else {
                    binding.tvErrorHeader.text = resources.getString(R.string.string_internet_issue)
                    binding.tvErrorMessage.text = resources.getString(R.string.no_connection_found)
                    binding.imgErrorIcon.setImageResource(R.drawable.ic_no_internet)
                }
                // The retry button routes through onClick to loadTemplates.
                binding.btnAction.setOnClickListener(this)
            }
            binding.noContentContainer.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    override fun getScreenName(): String {
        return "TemplateStoreScreen"
    }

    /**
     * Only the retry button and the back icon are handled; other ids are ignored.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.btnAction) {
            loadTemplates()
        } else if (view.id == R.id.backIcon) {
            lanmeroActivity.onBackPressed()
        }
    }

    /**
     * Reads all arguments before loading, because getTemplateTypeId and the response handling
     * depend on them. The binding is inflated first, so the load callbacks can use it.
     */
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        binding = TemplateStoreBinding.inflate(layoutInflater, viewGroup, false)
        // Arguments are expected to hold "deeplink_product_id" as an Int; the non-null cast fails
        // when it is absent.
        optionType = arguments?.getSerializable("param1") as OptionType?
        sourceTitle = arguments?.getSerializable("param2") as String?
        showAllTemplates = arguments?.getBoolean("param3") ?: false
        isStoreHome = arguments?.getBoolean("is_store_home") ?: false
        deeplinkProductId = arguments?.getSerializable("deeplink_product_id") as Int
        // The request starts here, before the view is returned. The title and back listener are
        // set right after.
        loadTemplates()
        updateTitle()
        binding.backIcon.setOnClickListener(this)
        return binding.root
    }

    /**
     * Sets the heading from the option type.
     */
    private fun updateTitle() {
        binding.title.text = getTitleText()
    }
}
