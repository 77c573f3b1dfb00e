package com.quadanix.eui.home;

import com.google.gson.JsonObject;

/** Records as the send-money calls leave them in state.remittances, with the keys the app reads. */
final class HomeFixtures {

    static JsonObject remittance(String phone, String remitNo, String status) {
        JsonObject remit = new JsonObject();
        remit.addProperty("phone", phone.startsWith("0") ? phone.substring(1) : phone);
        remit.addProperty("remitNo", remitNo);
        remit.addProperty("tradingStatus", status);
        remit.addProperty("country", "ID");
        remit.addProperty("bank", "BCA");
        remit.addProperty("bankName", "Bank Central Asia");
        remit.addProperty("payeeAccountName", "Sari Dewi");
        remit.addProperty("nickName", "Mom");
        remit.addProperty("payeeNickName", "Mom");
        remit.addProperty("payeeCellphone", "081234567890");
        remit.addProperty("payeeAccountNumber", "1234567890");
        remit.addProperty("userName", "Rina Putri");
        remit.addProperty("resudeNum", "AE00000001");
        remit.addProperty("store", "7-11");
        remit.addProperty("orderTime", "2026/01/20 10:00");
        remit.addProperty("transferTime", "");
        remit.addProperty("barcodeStartDate", "2026/01/20 10:00");
        remit.addProperty("barcodeEndDate", "2099/01/23 10:00");
        remit.addProperty("amount", 5000);
        remit.addProperty("fee", 150);
        remit.addProperty("minusFee", 0);
        remit.addProperty("foreignAmount", 2651250);
        remit.addProperty("rate", 530.25);
        remit.addProperty("isoCode", "IDR");
        remit.addProperty("paymentNo", "PN" + remitNo);
        remit.addProperty("rated", false);
        return remit;
    }

    private HomeFixtures() {
    }
}
