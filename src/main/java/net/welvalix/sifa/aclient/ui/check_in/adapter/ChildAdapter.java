/*
 * Adapts a list of GroupBean items to a two-level expandable list, with one row per GroupBean and
 * one child row per ChildBean in its getData() list. Group rows show the name and an arrow image
 * picked by the expanded flag, and child rows show only a name. Each row's views are cached in a
 * holder kept in the view's tag, so recycled rows skip the lookups. Taps on a group name go to the
 * ChildGroupNameListener registered through setChildGroupNameListener, which must be set before
 * any row is tapped.
 */
package net.welvalix.sifa.aclient.ui.check_in.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.check_in.bean.CheckInBean;

public class ChildAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<CheckInBean.GroupBean> mChilds;
    private ChildGroupNameListener childGroupNameListener;

    public ChildAdapter(Context context, ArrayList<CheckInBean.GroupBean> mChilds) {
        super();
        this.context = context;
        this.mChilds = mChilds;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups, so the list asks for no group or child data.
        return mChilds == null ? 0 : mChilds.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A group whose getData() is null has zero children.
        return mChilds.get(i).getData() == null ? 0 : mChilds.get(i).getData().size();
    }

    @Override
    public Object getGroup(int i) {
        return mChilds.get(i);
    }

    @Override
    public CheckInBean.GroupBean.ChildBean getChild(int i, int i1) {
        return mChilds.get(i).getData().get(i1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only the position within its group, so two groups share ids;
        // hasStableIds below returns false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        GroupHolder groupHolder = null;
        // A new row is inflated and its views looked up only when no recycled view is given;
        // otherwise the holder comes back from the tag set here.
        if (view == null) {
            // With a null parent the layout root's own layout parameters are not applied; the list
            // sets its defaults instead.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_group_item, null);
            groupHolder = new GroupHolder();
            groupHolder.childGroupName = view.findViewById(R.id.child_group_name);
            groupHolder.childGroupPic = view.findViewById(R.id.child_group_pic);
            view.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) view.getTag();
        }
        groupHolder.childGroupName.setText(mChilds.get(groupPosition).getName());
        // b is the expanded flag: more_down is shown while the group is open, more while it is
        // closed.
        if (b) {
            Glide.with(context).load(R.drawable.more_down).into(groupHolder.childGroupPic);
        } else {
            Glide.with(context).load(R.drawable.more).into(groupHolder.childGroupPic);
        }
        // The click listener is replaced on every bind so that a recycled row reports its current
        // groupPosition, not the one it was first built for.
        groupHolder.childGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                childGroupNameListener.childGroupNameListener(groupPosition);
            }
        });

        return view;
    }

    class GroupHolder {
        TextView childGroupName;
        ImageView childGroupPic;
    }

    public interface ChildGroupNameListener {
        public void childGroupNameListener(int pos);
    }

    public void setChildGroupNameListener(ChildGroupNameListener childGroupNameListener) {
        this.childGroupNameListener = childGroupNameListener;
    }

    @Override
    public View getChildView(final int groupPosition, int i1, boolean b, View view, ViewGroup viewGroup) {
        ChildHolder childHolder = null;
        if (view == null) {
            // Child rows use the same tag-based reuse as group rows.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.child_child_item,null);
            childHolder = new ChildHolder();
            childHolder.childChildName = view.findViewById(R.id.child_child_name);
            view.setTag(childHolder);
        }else {
            childHolder = (ChildHolder) view.getTag();
        }
        childHolder.childChildName.setText(mChilds.get(groupPosition).getData().get(i1).getName());
        return view;
    }

    class ChildHolder {
        TextView childChildName;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the hosting ExpandableListView deliver child clicks to its
        // OnChildClickListener.
        return true;
    }
}
