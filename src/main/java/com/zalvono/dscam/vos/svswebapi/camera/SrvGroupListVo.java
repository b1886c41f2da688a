/*
 * Response listing camera groups as cameraGroups together with offset and total counts. Each
 * GroupVo holds a group's id, name, description and the ids of its cameras.
 */
package com.zalvono.dscam.vos.svswebapi.camera;

import com.zalvono.dscam.vos.BasicVo;

public class SrvGroupListVo extends BasicVo {
    private SrvCameraGroupsVo data;

    public SrvCameraGroupsVo getData() {
        return data;
    }

    @SuppressWarnings("unused")
    public class SrvCameraGroupsVo {
        private GroupVo[] cameraGroups;
        private int offset;
        private int total;

        /**
         * The array is returned as held, so changes a caller makes to it show through in this
         * object; it is null until filled.
         */
        public GroupVo[] getCameraGroups() {
            return cameraGroups;
        }

        public int getOffset() {
            return offset;
        }

        public int getTotal() {
            return total;
        }
    }

    @SuppressWarnings("unused")
    public class GroupVo {
        private int id;
        private String description;
        private String name;
        private int[] cameraIds;

        public int getId() { return id; }
        public String getName() { return name; }
        /**
         * Returns the held id array itself, or null when no ids were filled.
         */
        public int[] getCameraIds() { return cameraIds; }
        public String getDescription() { return description; }
    }
}
