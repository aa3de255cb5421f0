package rtsf.root.com.rtmaster.util;

import java.util.List;

/**
 * Reply of /mobile/workSheet/getMechanicAbstract:
 * {"status":1,"data":[{"cate":[{"name":"…","hasChild":true,"isNeedEdit":false,
 * "child":[{"name":"…","isNeedEdit":false}]}]}, …]}. data holds the four categories in the order
 * 按摩椅类, 经销商, 客户, 健身器材类; each cate item is a fault group, and a group with hasChild lists
 * its faults in child (the same shape; a child with isNeedEdit takes a typed description).
 */
public class FaultBeans {
    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One category together with its fault groups.
     */
    public static class DataBean {
        private List<CateBean> cate;
        /**
         * -1 when nothing is selected.
         */
        private int selectedType = -1;

        public List<CateBean> getCate() {
            return cate;
        }

        public void setSelectedType(int selectedType) {
            this.selectedType = selectedType;
        }

        /**
         * The same type is used for a fault group and for a fault within it.
         */
        public static class CateBean {
            private String name;
            private boolean hasChild;
            private boolean isNeedEdit;
            private List<CateBean> child;
            /**
             * Not part of the reply; it holds the check mark set in the list.
             */
            private boolean selected;

            public String getName() {
                return name;
            }

            public boolean isHasChild() {
                return hasChild;
            }

            public boolean isIsNeedEdit() {
                return isNeedEdit;
            }

            public List<CateBean> getChild() {
                return child;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
