/*
 * Getter/setter model for a three-level department tree: CheckInBean holds a list of GroupBean,
 * and each GroupBean holds a list of ChildBean. Every level has an id and a name. A data list
 * stays null until set, so code walking the tree must check it before iterating.
 */
package net.welvalix.sifa.aclient.ui.check_in.bean;

import java.util.List;

/**
 * 三级部门树：CheckInBean 为第一级，GroupBean 为第二级，ChildBean 为第三级。
 */
public class CheckInBean {
    private String id;
    private String name;
    private List<GroupBean> data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GroupBean> getData() {
        return data;
    }

    public void setData(List<GroupBean> data) {
        this.data = data;
    }

    public static class GroupBean {
        private String id;
        private String name;
        private List<ChildBean> data;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ChildBean> getData() {
            return data;
        }

        public void setData(List<ChildBean> data) {
            this.data = data;
        }

        /**
         * Leaf level with no data list, which fixes the tree at exactly three levels.
         */
        public static class ChildBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
