/*
 * Six callbacks in three groups: select and unselect for a group, select and unselect for a child,
 * and two text-change events. Group events carry the position and the CateBean. Child events carry
 * the group and child names; onChildSelected also says whether the child needs text input.
 */
package rtsf.root.com.rtmaster.listen;

import rtsf.root.com.rtmaster.util.FaultBeans;

/**
 * Selection events of FaultAdapter.
 */
public interface FaultSelectListener {
    void onGroupSelected(int position, FaultBeans.DataBean.CateBean cb);

    void onUnGroupSelected(int position, FaultBeans.DataBean.CateBean cb);

    void onChildSelected(String groupName, String childName, boolean isNeedEdit);

    void onUnChildSelected(String groupName, String childName);

    void onEditTextChanged(String groupName, String editText);

    void onChildEditTextChanged(String groupName, String childName, String text);
}
