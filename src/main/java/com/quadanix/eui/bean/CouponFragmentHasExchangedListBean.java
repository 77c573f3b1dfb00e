package com.quadanix.eui.bean;

import java.util.List;

/**
 * The member's own coupons, split into usable and no longer usable ones (Gson bean of the
 * couponMine reply).
 */
public class CouponFragmentHasExchangedListBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 可使用
         */
        private List<CouponBean> available;

        /**
         * 已失效
         */
        private List<CouponBean> unavailable;

        public List<CouponBean> getAvailable() {
            return available;
        }

        public List<CouponBean> getUnavailable() {
            return unavailable;
        }
    }

    public static class CouponBean {
        /**
         * 名稱
         */
        private String name;

        /**
         * 折抵金額
         */
        private String discount;

        /**
         * 使用期限，"" 表示無期限
         */
        private String availableDate;

        /**
         * "1" 表示已使用
         */
        private String isUsed;

        public String getName() {
            return name;
        }

        public String getDiscount() {
            return discount;
        }

        public String getAvailableDate() {
            return availableDate;
        }

        public String getIsUsed() {
            return isUsed;
        }
    }
}
