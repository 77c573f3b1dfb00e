/*
 * Shows one news or event item fetched by id and lets the user share it or open its link.
 * resetState reads the NEWS_ID extra, and initContent at once posts a NewsDetailRequest carrying
 * that id. A successful response fills the title, date and content views and stores newsTitle,
 * newsContent and newsUrl. The share and send buttons in onClick read those stored fields later.
 */
package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadanix.eui.R;
import com.quadanix.eui.request.NewsDetailRequest;
import com.quadanix.eui.util.Logger;
import com.quadanix.eui.net.ApiCallback;
import com.quadanix.eui.net.HttpApi;
import com.quadanix.eui.widgets.BaseScreenActivity;

import okhttp3.Call;

import org.json.JSONObject;

public class HomeUpComingInfoAty extends BaseScreenActivity {
    private TextView titleText;
    private TextView dateText;
    private TextView contentText;
    private Activity activity;
    private Button sendButton;

    private NewsDetailRequest newsRequest;
    /**
     * Starts empty, but resetState overwrites it with the NEWS_ID extra, which is null if the
     * launching intent did not supply it.
     */
    private String newsId = "";
    private String newsTitle, newsContent, newsUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_upcoming_event_info);

        resetState();
        bindViews(savedInstanceState);
        initContent();
    }

    protected void bindViews(Bundle savedInstanceState) {
        titleText = (TextView) findViewById(R.id.tv_upcoming_info_title);
        dateText = (TextView) findViewById(R.id.tv_upcoming_info_date);
        contentText = (TextView) findViewById(R.id.tv_upcoming_info_content);
        sendButton = (Button) findViewById(R.id.btn_upcoming_info_send);
    }

    protected void resetState() {
        activity = this;

        String pageTitle = getIntent().getStringExtra("NEWS_CONTENT");
        newsId = getIntent().getStringExtra("NEWS_ID");
    }

    protected void initContent() {
        loadNewsInfo();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_upcoming_info_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
            case R.id.iv_upcoming_info_share:
                String text;

                // The share text is the content alone when the link is empty, or the content, a
                // newline and the link otherwise. Both fields come from a successful loadNewsInfo
                // response.
                if (newsUrl.equals("")) {
                    text = newsContent;
                } else {
                    text = newsContent + "\n" + newsUrl;
                }

                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, newsTitle);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // Wrapping the intent in a chooser makes the system show an app picker titled with
                // alert_share every time.
                intent = Intent.createChooser(intent, getResources().getString(R.string.alert_share));
                startActivity(intent);

                break;

            case R.id.btn_upcoming_info_send:
                // Opens the stored link in an app that handles ACTION_VIEW for that URI; the
                // button is hidden whenever the link is empty.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newsUrl));
                startActivity(intent);

                break;
        }
    }

    /**
     * 加載詳細內容
     */
    private void loadNewsInfo() {
        showProgress(activity);

        // request server
        newsRequest = new NewsDetailRequest(activity);
        // The id read from the intent in resetState selects which item the server returns.
        newsRequest.setNewsId(newsId);
        HttpApi.post(newsRequest.getEndpoint(), newsRequest.toPayload(), new ApiCallback.StringCallback() {

            @Override
            public void onSuccess(String data) {
                try {
                    dismissProgress();
                    JSONObject json = new JSONObject(data);
                    int status = json.getInt("status");
                    switch (status) {
                        case 0:
                            showNoticeWithOptions(activity, json.getString("alertMsg"), true, true);
                            break;

                        case 1:
                            try {
                                // Here data is read directly as a JSON object rather than parsed
                                // from text. If it is absent, optJSONObject gives null and the
                                // next line throws into the catch below.
                                JSONObject objData = json.optJSONObject("data");

                                newsTitle = objData.getString("newsTitle");
                                newsContent = objData.getString("newsContent");
                                newsUrl = objData.getString("newsUrl");

                                titleText.setText(newsTitle);

                                // optString yields "" when newsTimeStart is missing, so the date
                                // view shows "start - end" only when a start exists and falls back
                                // to created_at otherwise. With start S and end E, the text reads
                                // "S - E".
                                if (!objData.optString("newsTimeStart").equals("")) {
                                    dateText.setText(objData.optString("newsTimeStart") + " - " + objData.getString("newsTimeEnd"));
                                } else {
                                    dateText.setText(objData.optString("created_at"));
                                }

                                contentText.setText(newsContent);

                                if (newsUrl.equals("")) {
                                    sendButton.setVisibility(View.GONE);
                                }

                                sendButton.setText(activity.getResources().getString(R.string.home_upcoming_event_send));
                            } catch (Exception e) {
                                Logger.logError(e.toString());
                                // Title, content and url are assigned before the views are
                                // updated, so a failure later in this block can leave them set
                                // even though this dialog appears.
                                showDataErrorDialog(activity, "001", true);
                            }

                            break;
                    }
                } catch (Exception e) {
                    Logger.logError(e.toString());
                    showDataErrorDialog(activity, "002", true);
                }
            }

            @Override
            public void onFailure(Call call, Exception e) {
                dismissProgress();
                // Unlike the other screens' failure paths, this dialog is not given the exception.
                showInternetErrorDialog(activity, true);
            }
        });
    }
}
