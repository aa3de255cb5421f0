/*
 * Feeds an expandable list from one fault category: each group row is a check box, and only a
 * checked group has child rows. Those rows are either the group's faults, each a check box whose
 * text field appears once it is checked and needs a description, or, for a group with isNeedEdit
 * but no faults, one text field bound to the group's value in iProblemsMap. Selection flags live
 * on the CateBean objects themselves and typed fault text lives in childTexts. Each check or edit
 * is reported to the FaultSelectListener, and a check also refreshes the rows. setData must come
 * before any rows are built.
 */
package rtsf.root.com.rtmaster.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.listen.FaultSelectListener;

/**
 * Fault groups of one category, each with a check box. A checked group shows its faults (check
 * boxes, with a text field for a fault that needs a description) or, for a group without faults
 * that needs a description, one text field. Every change is reported to the FaultSelectListener.
 */
public class FaultAdapter extends BaseExpandableListAdapter {
    private Context context;
    private FaultSelectListener listener;
    /**
     * Null until setData and again after resetAdapter, which empties the list.
     */
    private FaultBeans.DataBean category;
    /**
     * Group name → chosen text, kept by the activity; fills the group text fields.
     */
    private Map<String, String> iProblemsMap = new HashMap<>();
    /**
     * Text typed for faults that need a description, keyed by group and fault name.
     */
    private Map<String, String> childTexts = new HashMap<>();

    public FaultAdapter(Context context, FaultSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Empties the list and the typed fault texts; the selection flags on the beans are not
     * touched.
     */
    public void resetAdapter() {
        category = null;
        childTexts.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears the faults' checks and typed texts from any earlier use of this category, while
     * groups keep their own selected flag; the problems map itself is stored, not a copy.
     */
    public void setData(FaultBeans.DataBean category, Map<String, String> problems) {
        this.category = category;
        this.iProblemsMap = problems;
        childTexts.clear();
        for (FaultBeans.DataBean.CateBean group : category.getCate()) {
            if (group.getChild() != null) {
                for (FaultBeans.DataBean.CateBean child : group.getChild()) {
                    child.setSelected(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the map: rebuilding the rows here would take the focus from the field being
     * typed in.
     */
    public void setiProblemsMap(Map<String, String> problems) {
        this.iProblemsMap = problems;
    }

    @Override
    public int getGroupCount() {
        return category == null ? 0 : category.getCate().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition >= getGroupCount()) {
            // The activity expands group 0 before the category arrives.
            return 0;
        }
        FaultBeans.DataBean.CateBean group = getGroup(groupPosition);
        // An unchecked group has no rows, which is how checking a group reveals its faults.
        if (!group.isSelected()) {
            return 0;
        }
        if (group.isHasChild()) {
            return group.getChild() == null ? 0 : group.getChild().size();
        }
        // A group with no faults gets one text row only when it needs a description, otherwise
        // none.
        return group.isIsNeedEdit() ? 1 : 0;
    }

    @Override
    public FaultBeans.DataBean.CateBean getGroup(int groupPosition) {
        return category.getCate().get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        FaultBeans.DataBean.CateBean group = getGroup(groupPosition);
        // For a group without faults, the single child row stands for the group itself.
        return group.isHasChild() ? group.getChild().get(childPosition) : group;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so ids change whenever rows shift.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fault_group_item, parent, false);
        }
        final FaultBeans.DataBean.CateBean group = getGroup(groupPosition);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.fault_group_check);
        check.setText(group.getName());
        check.setChecked(group.isSelected());
        // The listener is set on every bind because a recycled row may belong to another group.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is updated before the listener is told, so the listener reads the new
                // state.
                group.setSelected(check.isChecked());
                if (check.isChecked()) {
                    listener.onGroupSelected(groupPosition, group);
                } else {
                    // Unchecking a group unchecks its faults first.
                    if (group.getChild() != null) {
                        for (FaultBeans.DataBean.CateBean child : group.getChild()) {
                            if (child.isSelected()) {
                                child.setSelected(false);
                                // Same group/fault key as the text map, e.g. group "A" and fault
                                // "B" give "A/B".
                                childTexts.remove(group.getName() + "/" + child.getName());
                                listener.onUnChildSelected(group.getName(), child.getName());
                            }
                        }
                    }
                    listener.onUnGroupSelected(groupPosition, group);
                }
                // Rebuilding the rows adds or removes this group's child rows to match its new
                // flag.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fault_child_item, parent, false);
            holder = new ChildHolder();
            holder.check = (CheckBox) convertView.findViewById(R.id.fault_child_check);
            holder.edit = (EditText) convertView.findViewById(R.id.fault_child_edit);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // The watcher from the row's previous binding is removed first; otherwise the setText
        // calls below would fire it and write one row's text under another row's key.
        holder.edit.removeTextChangedListener(holder.watcher);
        final FaultBeans.DataBean.CateBean group = getGroup(groupPosition);
        final String groupName = group.getName();
        if (!group.isHasChild()) {
            // A group that needs a description: one text field, the group's value.
            holder.check.setVisibility(View.GONE);
            holder.edit.setVisibility(View.VISIBLE);
            String text = iProblemsMap.get(groupName);
            // Null maps to an empty field, so a recycled view never keeps old text.
            holder.edit.setText(text == null ? "" : text);
            holder.watcher = new TextChangedWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Only reported: this adapter keeps no copy and reads the text back from
                    // iProblemsMap on the next bind.
                    listener.onEditTextChanged(groupName, s.toString());
                }
            };
            holder.edit.addTextChangedListener(holder.watcher);
            return convertView;
        }
        final FaultBeans.DataBean.CateBean child = group.getChild().get(childPosition);
        final String childName = child.getName();
        final String key = groupName + "/" + childName;
        final CheckBox check = holder.check;
        check.setVisibility(View.VISIBLE);
        check.setText(childName);
        // The check state comes from the bean, not from the recycled view.
        check.setChecked(child.isSelected());
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                child.setSelected(check.isChecked());
                if (check.isChecked()) {
                    listener.onChildSelected(groupName, childName, child.isIsNeedEdit());
                } else {
                    // Unchecking drops the fault's typed text, so checking it again starts with an
                    // empty field.
                    childTexts.remove(key);
                    listener.onUnChildSelected(groupName, childName);
                }
                notifyDataSetChanged();
            }
        });
        // The text field shows only for a checked fault that needs a description; the other branch
        // clears the holder's watcher so nothing stale is left to remove.
        if (child.isIsNeedEdit() && child.isSelected()) {
            holder.edit.setVisibility(View.VISIBLE);
            String text = childTexts.get(key);
            holder.edit.setText(text == null ? "" : text);
            holder.watcher = new TextChangedWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Stored before reporting, so a rebind of this row restores what was typed.
                    childTexts.put(key, s.toString());
                    listener.onChildEditTextChanged(groupName, childName, s.toString());
                }
            };
            holder.edit.addTextChangedListener(holder.watcher);
        } else {
            holder.edit.setVisibility(View.GONE);
            holder.watcher = null;
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Views of one child row plus the watcher currently attached to its field.
     */
    private static class ChildHolder {
        CheckBox check;
        EditText edit;
        TextWatcher watcher;
    }

    /**
     * Leaves only afterTextChanged for the rows to supply.
     */
    private abstract static class TextChangedWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
