/*
 * Pager adapter whose page count is set directly and whose fragments and titles come from a
 * PageSource given in setPageSource. Without a source, both getItem and getPageTitle throw
 * IllegalStateException. setCountAndRefresh changes only the count and notifies the pager.
 */
package ui.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class FragmentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

    private PageSource pageSource;
    private int pageCount;

    public interface PageSource {

        CharSequence getTitle(int index);

        Fragment getItem(int index);
    }

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        if (pageSource != null) {
            return pageSource.getItem(position);
        } else {
            throw new IllegalStateException("Please set parameters before set pager.");
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Does not notify, so it is meant to run before the adapter is attached.
     */
    public void setPageSource(int count, PageSource source) {
        this.pageCount = count;
        this.pageSource = source;
    }

    public void setCountAndRefresh(int count) {

        pageCount = count;
        // The base FragmentPagerAdapter calls getItem only for positions whose fragment is not
        // already in the FragmentManager, so pages already created are not rebuilt by this
        // refresh.
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (pageSource != null) {
            return pageSource.getTitle(position);
        } else {
            throw new IllegalStateException("Please set parameters before set pager.");
        }
    }
}
