package com.quadanix.eui.bean;

/**
 * Head of the coupon page: the member's points, number of own coupons and the advert image
 * (Gson bean of the couponHome reply).
 */
public class CouponFragmentHomepageInformationBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * 目前積分
         */
        private String point;

        /**
         * 已兌換數量
         */
        private String myNum;

        /**
         * 廣告圖片網址
         */
        private String advertiseImgUrl;

        public String getPoint() {
            return point;
        }

        public String getMyNum() {
            return myNum;
        }

        public String getAdvertiseImgUrl() {
            return advertiseImgUrl;
        }
    }
}
