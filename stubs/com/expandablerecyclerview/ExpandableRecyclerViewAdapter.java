/*
 * Stand-in for ExpandableRecyclerViewAdapter of thoughtbot's expandable-recycler-view (here under
 * com.expandablerecyclerview), which the registry does not serve. Shows each group as a row and,
 * while the group is expanded, its items as the rows after it. A "flat position" is the adapter
 * position of such a row.
 */
package com.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.expandablerecyclerview.models.ExpandableGroup;
import com.expandablerecyclerview.viewholders.ChildViewHolder;
import com.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GroupViewHolder.OnGroupClickListener {

    public static final int CHILD = 1;
    public static final int GROUP = 2;

    private final List<? extends ExpandableGroup> expandableGroups;
    /**
     * Expanded groups are kept only in this set, and no callback reports a group opening or
     * closing; the library's adapter also offers setOnGroupExpandCollapseListener,
     * setOnGroupClickListener, and onSaveInstanceState with onRestoreInstanceState to keep
     * expansion across configuration changes, which this stub lacks.
     */
    private final Set<ExpandableGroup> expanded = new HashSet<>();

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.expandableGroups = groups;
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        int[] position = unflatten(flatPosition);
        ExpandableGroup group = expandableGroups.get(position[0]);
        if (position[1] < 0) {
            GVH groupHolder = (GVH) holder;
            onBindGroupViewHolder(groupHolder, flatPosition, group);
            if (expanded.contains(group)) {
                groupHolder.expand();
            } else {
                groupHolder.collapse();
            }
        } else {
            onBindChildViewHolder((CVH) holder, flatPosition, group, position[1]);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (ExpandableGroup group : expandableGroups) {
            count += 1 + (expanded.contains(group) ? group.getItemCount() : 0);
        }
        return count;
    }

    @Override
    public int getItemViewType(int flatPosition) {
        return unflatten(flatPosition)[1] < 0 ? GROUP : CHILD;
    }

    /**
     * A tap on a group row opens or closes that group.
     */
    @Override
    public boolean onGroupClick(int flatPos) {
        toggleGroup(getExpandableGroup(flatPos));
        return true;
    }

    /**
     * The group of the row at flatPos, whether that row is the group or one of its items.
     */
    public ExpandableGroup getExpandableGroup(int flatPos) {
        return expandableGroups.get(unflatten(flatPos)[0]);
    }

    public boolean isGroupExpanded(int flatPos) {
        return expanded.contains(getExpandableGroup(flatPos));
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        return expanded.contains(group);
    }

    public void expandGroup(ExpandableGroup group) {
        int groupPos = flatPositionOf(group);
        if (groupPos < 0 || expanded.contains(group)) {
            return;
        }
        expanded.add(group);
        notifyItemChanged(groupPos);
        notifyItemRangeInserted(groupPos + 1, group.getItemCount());
    }

    public void collapseGroup(ExpandableGroup group) {
        int groupPos = flatPositionOf(group);
        if (groupPos < 0 || !expanded.contains(group)) {
            return;
        }
        expanded.remove(group);
        notifyItemChanged(groupPos);
        notifyItemRangeRemoved(groupPos + 1, group.getItemCount());
    }

    public void toggleGroup(ExpandableGroup group) {
        if (expanded.contains(group)) {
            collapseGroup(group);
        } else {
            expandGroup(group);
        }
    }

    /**
     * {group index, item index}; the item index is -1 for a group row.
     */
    private int[] unflatten(int flatPosition) {
        int pos = flatPosition;
        for (int i = 0; i < expandableGroups.size(); i++) {
            ExpandableGroup group = expandableGroups.get(i);
            if (pos == 0) {
                return new int[]{i, -1};
            }
            pos--;
            int children = expanded.contains(group) ? group.getItemCount() : 0;
            if (pos < children) {
                return new int[]{i, pos};
            }
            pos -= children;
        }
        throw new IndexOutOfBoundsException("No row at position " + flatPosition);
    }

    private int flatPositionOf(ExpandableGroup group) {
        int pos = 0;
        for (ExpandableGroup g : expandableGroups) {
            if (g == group) {
                return pos;
            }
            pos += 1 + (expanded.contains(g) ? g.getItemCount() : 0);
        }
        return -1;
    }
}
