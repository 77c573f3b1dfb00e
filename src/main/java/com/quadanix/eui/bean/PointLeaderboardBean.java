package com.quadanix.eui.bean;

import java.util.List;

/**
 * Points leaderboard (Gson bean): the member's own rank and the ranked list.
 */
public class PointLeaderboardBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 我的排名 (從 1 起算)
         */
        private String myRank;

        private List<RankListBean> rankList;

        public String getMyRank() {
            return myRank;
        }

        public List<RankListBean> getRankList() {
            return rankList;
        }

        public static class RankListBean {
            /**
             * 名稱
             */
            private String name;

            /**
             * 積分
             */
            private int point;

            public String getName() {
                return name;
            }

            public int getPoint() {
                return point;
            }
        }
    }
}
