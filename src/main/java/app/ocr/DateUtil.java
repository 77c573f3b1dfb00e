/*
 * Produces dates as yyyy/MM/dd strings for today or an earlier day, and compares two such strings
 * by parsing them back into Date values. Each method builds its own SimpleDateFormat, so no
 * formatter instance is shared between calls or threads.
 */
package app.ocr;

import com.quadanix.euicv.widget.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /**
     * 오늘날짜
     * @return 오늘날짜 String으로 반환 (yyyy/MM/dd) 형태
     */
    public static String today() {
        // The formatter uses the device's default locale and time zone, so the day changes at
        // local midnight.
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd");
        String time = sdfNow.format(new java.util.Date(System.currentTimeMillis()));
        return time;
    }


    public static String daysAgo(long daysAgo) {
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy/MM/dd");
        long day = daysAgo * 86400 * 365 * 1000;
        String time = sdfNow.format(new java.util.Date(System.currentTimeMillis() - day));
        return time;
    }

    /**
     * 두 날짜를 비교한다.
     * @param compare 비교할 날짜 문자열 (yyyy/MM/dd) 형태
     * @param pDate 기준 날짜 문자열 (yyyy/MM/dd) 형태
     * @return compare가 pDate보다 이후이면 true
     */
    public static boolean isDateAfter(String compare, String pDate) {
        boolean isOver = false;
        try {
            // 날짜 형식 만들기
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
            // Date 만들기
            Date compareDate = null;
            Date dateNow = null;
            try {
                compareDate = dateFormat.parse(compare);
                dateNow = dateFormat.parse(pDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // If either string failed to parse, its Date is still null here and getTime throws
            // NullPointerException, which the outer catch logs, leaving the result false.
            long compareTime = compareDate.getTime();
            long dateNowTime = dateNow.getTime();
            // compare
            if (compareTime > dateNowTime) {
                isOver = true;
            } else if (compareTime < dateNowTime) {
                isOver = false;
            } else if (compareTime == dateNowTime) {
                isOver = false;
            }
        } catch (Exception er) {
            Logger.logError(er.toString());
        }
        return isOver;
    }
}
