/*
 * Room listing response whose data nests building, floor and floor sub-area levels down to lists
 * of Poi.
 */
package com.garsarel.yunjingnavi.bean;

import java.io.Serializable;
import java.util.List;

public class NetworkRoomResponse implements Serializable {

    public int errcode;

    public String errmsg;

    /**
     * 房间信息，按楼宇（bd）、楼层（fl）、楼层子区域（fls）分级
     */
    public List<Bd> data;

    public class Bd {

        public String bd_id;

        public List<Fl> data_bd;

        /**
         * Fl sits inside Bd and Fls sits inside Fl, all as inner classes, so each instance needs
         * an enclosing instance of the level above.
         */
        public class Fl {

            public String fl_id;

            /**
             * Signed floor number kept as a plain int alongside fl_id, with no check that the two
             * agree.
             */
            public int fl_num;

            public List<Fls> data_fls;

            public class Fls {

                public String fls_id;

                public List<Poi> rooms;
            }
        }
    }
}
