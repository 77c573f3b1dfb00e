package com.quadanix.eui.bean;

import java.util.List;

/**
 * Coupons the member can exchange points for (Gson bean of the couponExchangeable reply).
 */
public class CouponFragmentExchangeableListBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 兌換項目編號
         */
        private String exchangeListID;

        /**
         * 名稱
         */
        private String name;

        /**
         * 所需積分
         */
        private String exchangePoint;

        /**
         * 折抵金額
         */
        private String discount;

        /**
         * 使用期限，"" 表示無期限
         */
        private String availableDate;

        public String getExchangeListID() {
            return exchangeListID;
        }

        public String getName() {
            return name;
        }

        public String getExchangePoint() {
            return exchangePoint;
        }

        public String getDiscount() {
            return discount;
        }

        public String getAvailableDate() {
            return availableDate;
        }
    }
}
