/*
 * Drives a three-level expandable list. Top-level groups are CheckInBean items, and their children
 * are GroupBean items. Each child row is a fresh ExpandableListView backed by a ChildAdapter
 * holding only that GroupBean, so its ChildBeans form the third level. Clicks are reported by
 * position at each level: outer group names to GroupItemNameListener, inner group names to
 * ChildGroupListener, and inner child rows to ChildChildViewListener. Each nested list gets an
 * explicit pixel height, 49dp per visible row, which is recomputed when its single group expands
 * or collapses.
 */
package net.welvalix.sifa.aclient.ui.check_in.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorroza.cus.client.pub.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import net.welvalix.sifa.aclient.ui.R;
import net.welvalix.sifa.aclient.ui.check_in.bean.CheckInBean;

public class ParentAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<CheckInBean> data;
    private ChildGroupListener childGroupListener;
    private GroupItemNameListener groupItemNameListener;
    private ChildChildViewListener childChildViewListener;

    public ParentAdapter(Context context, List<CheckInBean> data) {
        super();
        this.context = context;
        this.data = data;
    }

    @Override
    public int getGroupCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A CheckInBean with null getData() has no child rows.
        return data.get(i).getData() == null ? 0 : data.get(i).getData().size();
    }

    @Override
    public Object getGroup(int i) {
        return data.get(i);
    }

    @Override
    public CheckInBean.GroupBean getChild(int i, int i1) {
        return data.get(i).getData().get(i1);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which hasStableIds reports by returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        GroupHolder groupHolder = null;
        // Rows are reused through the holder stored in the view's tag, so lookups run only on
        // inflation.
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(R.layout.parent_group_item,viewGroup,false);
            groupHolder = new GroupHolder();
            groupHolder.groupItemName = view.findViewById(R.id.parent_group_name);
            groupHolder.groupPic = view.findViewById(R.id.parent_group_pic);
            view.setTag(groupHolder);
        }else {
            groupHolder = (GroupHolder) view.getTag();
        }
        groupHolder.groupItemName.setText(data.get(groupPosition).getName());
        // b is the expanded flag: the down arrow is shown when open, the plain arrow when closed.
        if (b)
        {
            Glide.with(context).load(R.drawable.more_down).into(groupHolder.groupPic);
        }else {
            Glide.with(context).load(R.drawable.more).into(groupHolder.groupPic);
        }
        // The listener is set anew on each bind so that it captures the current groupPosition.
        groupHolder.groupItemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                groupItemNameListener.groupItemNameListener(groupPosition);
            }
        });
        return view;
    }

    class GroupHolder {
        TextView groupItemName;
        ImageView groupPic;
    }

    public interface GroupItemNameListener {
        public void groupItemNameListener(int pos);
    }

    public void setGroupItemNameListener(GroupItemNameListener groupItemNameListener) {
        this.groupItemNameListener = groupItemNameListener;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View view, ViewGroup viewGroup) {
        // The recycled view argument is not used: each call builds a new nested list and
        // ChildAdapter and sets up all of their listeners again.
        final ExpandableListView eListView = getExpandableListView();
        // A one-element list gives the inner adapter exactly one group, this GroupBean, whose
        // ChildBeans become its children.
        ArrayList<CheckInBean.GroupBean> list = new ArrayList<>();
        final CheckInBean.GroupBean child = getChild(groupPosition,childPosition);
        list.add(child);
        final ChildAdapter adapter = new ChildAdapter(viewGroup.getContext(),list);
        eListView.setAdapter(adapter);
        eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                if (childChildViewListener != null){
                    // Sends outer group, outer child and inner child index; i is always 0 because
                    // the inner list has one group.
                    childChildViewListener.onChildChildListener(groupPosition,childPosition,i1);
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });
        adapter.setChildGroupNameListener(new ChildAdapter.ChildGroupNameListener() {
            @Override
            public void childGroupNameListener(int pos) {
                // pos is the inner group position and so always 0; the outer positions come from
                // the enclosing call.
                childGroupListener.childGroupListener(groupPosition,childPosition,pos);
            }
        });
        eListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // One row per ChildBean plus one for the inner group header; with 3 ChildBeans the
                // height becomes 4 × 49dp, converted to pixels by DensityUtil.dip2px.
                int height = child.getData().size() + 1 ;
                int h = height * DensityUtil.dip2px(context, 49);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,h);
                eListView.setLayoutParams(params);
            }
        });
        eListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int i) {
                // Once collapsed, only the header row remains, so the height returns to a single
                // 49dp row.
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(context,49));
                eListView.setLayoutParams(params);
            }
        });
        return eListView;
    }

    public interface ChildGroupListener{
        public void childGroupListener(int groupPos,int parentPos,int childPos);
    }

    public void setChildGroupListener(ChildGroupListener childGroupListener) {
        this.childGroupListener = childGroupListener;
    }
    /**
     * Starts each nested list at one-row height with no dividers and no built-in group indicator;
     * the arrows come from the item layouts.
     */
    public ExpandableListView getExpandableListView(){
        ExpandableListView expandableListView = new ExpandableListView(context);
        expandableListView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context,49)));
        expandableListView.setDivider(null);
        expandableListView.setGroupIndicator(null);
        return expandableListView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Outer children are not selectable, so clicks inside a child row are handled by the
        // nested list's own listeners set in getChildView.
        return false;
    }
    public interface ChildChildViewListener{
        public void onChildChildListener(int selectParentPos,int selectChildPos,int selectChildChildPos);
    }
    public void setChildChildViewListener(ChildChildViewListener childChildViewListener){
        this.childChildViewListener = childChildViewListener;
    }
}
