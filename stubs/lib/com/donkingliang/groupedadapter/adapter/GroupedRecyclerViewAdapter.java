package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * Stand-in for the unpublished-here GroupedRecyclerViewAdapter library: only the members this app
 * calls. The list is each group in turn: its header (if any), its children, its footer (if any).
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public static final int TYPE_HEADER = 1, TYPE_FOOTER = 2, TYPE_CHILD = 3;

    protected Context mContext;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();
    public abstract int getChildrenCount(int groupPosition);
    public abstract boolean hasHeader(int groupPosition);
    public abstract boolean hasFooter(int groupPosition);
    public abstract int getHeaderLayout(int viewType);
    public abstract int getFooterLayout(int viewType);
    public abstract int getChildLayout(int viewType);
    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);
    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);
    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    private int groupSize(int group) {
        return (hasHeader(group) ? 1 : 0) + getChildrenCount(group) + (hasFooter(group) ? 1 : 0);
    }

    /** {group, type, child} of an adapter position. */
    private int[] locate(int position) {
        for (int g = 0; g < getGroupCount(); g++) {
            int size = groupSize(g);
            if (position < size) {
                if (hasHeader(g) && position-- == 0) return new int[]{g, TYPE_HEADER, -1};
                return position < getChildrenCount(g) ? new int[]{g, TYPE_CHILD, position} : new int[]{g, TYPE_FOOTER, -1};
            }
            position -= size;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) count += groupSize(g);
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is always one of the three constants here; GroupedRecyclerViewAdapter lets
        // subclasses return their own types through getHeaderViewType, getFooterViewType and
        // getChildViewType, which this stub never calls.
        return locate(position)[1];
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? getHeaderLayout(viewType)
                : viewType == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] == TYPE_HEADER) onBindHeaderViewHolder(holder, at[0]);
        else if (at[1] == TYPE_FOOTER) onBindFooterViewHolder(holder, at[0]);
        else onBindChildViewHolder(holder, at[0], at[2]);
    }
}
