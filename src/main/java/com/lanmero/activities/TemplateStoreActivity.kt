/*
 * Hosts a store screen with two tabs, store and collection, or, for the FONT_STORE option, only a
 * view built by FontStoreController, in which case binding is never initialized. Intent extras
 * read in onCreate are forwarded to the fragments as arguments. Selecting or unselecting a tab
 * runs updateTabMargins, which redraws every tab as unselected, sets edge margins, marks the given
 * tab selected and calls showTab to swap a new fragment into R.id.container. Back press checks the
 * delete bar's visibility to decide between leaving selection mode and finishing.
 */
package com.lanmero.activities

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.databinding.TemplateStoreBinding2
import app.filter.ui.FontStoreController
import app.fillcolor.TemplateStoreFragment
import com.google.android.material.tabs.TabLayout
import com.lanmero.R
import com.lanmero.fragments.ActivityFragment
import com.lanmero.fragments.TemplateStoreCollectionFragment
import com.lanmero.util.FilterCreater.OptionType
import com.lanmero.util.FontUtils
import com.lanmero.util.Utils

class TemplateStoreActivity : AppBaseActivity() {


    private lateinit var binding: TemplateStoreBinding2
    private var storeParam: String? = ""
    private var optionType: OptionType? = null
    private var isStoreHome = false
    private var deeplinkProductId: Int = -1
    /**
     * Starts at -1 so the first showTab call, for either index, is never skipped by its early
     * return.
     */
    private var selectedTab = -1
    private lateinit var mCurrentFragment: ActivityFragment
    private var collectionFragment: TemplateStoreCollectionFragment? = null

    /**
     * Index 0 builds the store fragment and any other index builds the collection fragment, each
     * time as a new instance.
     */
    private fun showTab(index: Int) {
        // Stops a rebuild of the tab already showing; setupInitialTab relies on this because it
        // reaches showTab(0) twice.
        if (selectedTab == index) return
        if (index == 0) {
            selectedTab = 0
            val fragment = TemplateStoreFragment()
            val bundle = Bundle()
            bundle.putSerializable("param1", optionType)
            bundle.putSerializable("param2", storeParam)
            bundle.putSerializable("param3", this.intent.getBooleanExtra("param3", false))
            bundle.putSerializable("is_store_home", isStoreHome)
            bundle.putSerializable("deeplink_product_id", deeplinkProductId)
            fragment.arguments = bundle
            replaceFragment(fragment)
        } else {
            selectedTab = 1
            val fragment = TemplateStoreCollectionFragment()
            val bundle = Bundle()
            bundle.putSerializable("param1", optionType)
            bundle.putSerializable("param2", storeParam)
            bundle.putSerializable("SHOW_ACTION_BAR", true)
            fragment.arguments = bundle
            // Kept so the delete button can call onDeleteSelected; it stays null until the
            // collection tab has been shown once.
            collectionFragment = fragment
            // Selection mode shows the delete bar, whose visibility onBackPressed checks later;
            // the delete button looks selected only when at least one item is chosen.
            fragment.setSelectionListener { isSelectionMode, selectedCount ->
                binding.deleteContainer.visibility =
                    if (isSelectionMode) View.VISIBLE else View.GONE
                binding.deleteButton.isSelected = selectedCount > 0
            }
            replaceFragment(fragment)
        }
    }


    fun replaceFragment(fragment: ActivityFragment) {
        // Assigned before the transaction runs, so it names the new fragment even if the commit
        // throws and the exception is ignored below.
        mCurrentFragment = fragment
        // The class name is both the fragment tag and the back stack entry name, so the two tab
        // types get different names.
        val backStateName = fragment.javaClass.name
        try {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(R.id.container, fragment, backStateName)
            // commitAllowingStateLoss lets the replacement go through even after the activity has
            // saved its state.
            transaction.addToBackStack(backStateName).commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
        }
    }

    private fun setupInitialTab() {
        createSelectedTabView(0)
        showTab(0)
        // Applies the initial margins and selected look to tab 0; its showTab(0) call returns
        // early because the line above already set selectedTab to 0.
        updateTabMargins(binding.slidingTabs.getTabAt(0))
    }

    private fun setupTabs() {
        if (binding.slidingTabs != null) {
            val tab1 = binding.slidingTabs.newTab()
            val tab2 = binding.slidingTabs.newTab()
            binding.slidingTabs.addTab(tab1.setCustomView(createUnselectedTabView(0)))
            binding.slidingTabs.addTab(tab2.setCustomView(createUnselectedTabView(1)))

        }
    }

    fun createSelectedTabView(position: Int): View {
        val tabView = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null)
        val tabTextView = tabView.findViewById<TextView>(R.id.tabText)!!
        val tabIconView = tabView.findViewById<ImageView>(R.id.tabImage)!!

        if (position == 0) {
            tabTextView.text = getText(R.string.store)
            tabIconView.setImageResource(R.drawable.ic_action_store)
            tabTextView.setTextColor(ContextCompat.getColor(this, R.color.white))
        } else {
            tabTextView.text = getText(R.string.string_collection)
            tabIconView.setImageResource(R.drawable.ic_collections_selected)
            tabTextView.setTextColor(
                ContextCompat.getColor(this, R.color.white)
            )
        }

        // The tag carries the position, so a click selects the matching TabLayout tab, which fires
        // the listener from setTabListener.
        tabView.tag = position
        FontUtils.applyFontRecursively(this, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, tabTextView)
        tabView.setOnClickListener { v: View ->
            val pos = v.tag as Int
            binding.slidingTabs.getTabAt(pos)?.select()
        }
        return tabView
    }

    /**
     * Unselected counterpart of createSelectedTabView, with grey text and the regular font.
     */
    fun createUnselectedTabView(position: Int): View {
        val tabView = LayoutInflater.from(this).inflate(R.layout.layout_tab_item, null)
        val tabTextView = tabView.findViewById<TextView>(R.id.tabText)!!
        val tabIconView = tabView.findViewById<ImageView>(R.id.tabImage)!!

        if (position == 0) {
            tabTextView.text = getText(R.string.store)
            tabIconView.setImageResource(R.drawable.ic_action_store_unselected)
            tabTextView.setTextColor(ContextCompat.getColor(this, R.color.grey_color_pro))
        } else {
            tabTextView.text = getText(R.string.string_collection)
            tabIconView.setImageResource(R.drawable.ic_collections_unselected)
            tabTextView.setTextColor(
                ContextCompat.getColor(this, R.color.grey_color_pro)
            )
        }

        tabView.tag = position
        FontUtils.applyFontRecursively(this, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tabTextView)
        tabView.setOnClickListener { v: View ->
            val pos = v.tag as Int
            binding.slidingTabs.getTabAt(pos)?.select()
        }
        return tabView
    }

    fun updateTabMargins(tab: TabLayout.Tab?) {
        // Every tab is reset to a fresh unselected view before the given tab, if any, is redrawn
        // as selected below.
        val tabCount = binding.slidingTabs.tabCount
        for (i in 0 until tabCount) {
            val currentTab = binding.slidingTabs.getTabAt(i)!!
            currentTab.setCustomView(null)
            currentTab.setCustomView(createUnselectedTabView(i))

            // The TabLayout's first child is the strip that holds one view per tab, so child i is
            // the view of tab i.
            val tabLayout = binding.slidingTabs.getChildAt(0) as ViewGroup
            val tabView = tabLayout.getChildAt(i)
            val layoutParams = tabView.layoutParams as ViewGroup.MarginLayoutParams
            // With a 1080px screen width and a density where 28dp is 84px and 40dp is 120px, ((540
            // - 84) / 2) - 120 = 108px; narrower screens can make it negative.
            val sideMargin =
                (((Utils.getScreenWidth(this) / 2) - Utils.dpToPxFor(this, 28)) / 2) - Utils.dpToPxFor(
                    this, 40
                )
            // The first tab gets the margin on its left and the second on its right, with their
            // other sides set to 0.
            if (i == 0) {
                layoutParams.setMargins(sideMargin, 0, 0, 0)
            }
            if (i == 1) {
                layoutParams.setMargins(0, 0, sideMargin, 0)
            }
            binding.slidingTabs.requestLayout()
        }
        if (tab != null) {
            tab.setCustomView(null)
            tab.setCustomView(createSelectedTabView(tab.position))

            val tabView = tab.view
            val layoutParams = tabView.layoutParams as ViewGroup.MarginLayoutParams
            binding.slidingTabs.requestLayout()
            showTab(tab.position)
        }
    }

    override fun onBackPressed() {
        val resultIntent = Intent()
        // Outside selection mode, or in the font store case where binding is never set, the
        // activity finishes with RESULT_CANCELED and optionType under param2; otherwise back only
        // leaves selection mode.
        if (::binding.isInitialized && binding.deleteContainer.visibility == View.GONE) {
            resultIntent.putExtra("param2", optionType)
            setResult(RESULT_CANCELED, resultIntent)
            finish()
            return
        }
        if (::binding.isInitialized) {
            if (mCurrentFragment is TemplateStoreCollectionFragment) {
                (mCurrentFragment as TemplateStoreCollectionFragment).exitSelectionMode()
            }
            binding.deleteContainer.visibility = View.GONE
            return
        } else {
            resultIntent.putExtra("param2", optionType)
            setResult(RESULT_CANCELED, resultIntent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing param1 leaves optionType null, which takes the tabbed branch below.
        optionType = this.intent.getSerializableExtra("param1") as OptionType?
        storeParam = this.intent.getSerializableExtra("param2") as String?
        isStoreHome = this.intent.getBooleanExtra("is_store_home", false)
        deeplinkProductId = this.intent.getIntExtra("deeplink_product_id", -1)
        if (optionType == OptionType.FONT_STORE) {
            setContentView(FontStoreController().createView(this, storeParam))
        } else {
            binding = TemplateStoreBinding2.inflate(LayoutInflater.from(this))
            setContentView(binding.root)
            // The tab strip is built and listened to but kept hidden, so the store tab is what
            // shows first.
            binding.slidingTabs.visibility = View.GONE
            setupTabs()
            setTabListener()
            setupInitialTab()
            binding.deleteButton.setOnClickListener {
                // Does nothing until the collection tab has been shown and collectionFragment set.
                collectionFragment?.onDeleteSelected()
            }
        }

    }

    private fun setTabListener() {
        binding.slidingTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                updateTabMargins(tab)
            }

            // TabLayout reports the old tab's unselection before the new tab's selection, so this
            // briefly redraws the old tab as selected, with showTab returning early, and
            // onTabSelected then corrects it.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                updateTabMargins(tab)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

}
