package com.quadanix.eui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quadanix.eui.R;
import com.quadanix.eui.util.AppConstants;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.util.LanguageUtil;
import com.quadanix.eui.widgets.BaseScreenActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Lets the user pick the app language among the SETUP_LANGUAGES that LanguageUtil can apply
 * (SUPPORTED_LANGUAGES; Chinese only where "isSupportChinese" is set). The choice is saved as its
 * SETUP_LANGUAGES index in "language_setup", and the app restarts into MainAty. Picking the
 * current language just goes back.
 */
public class MemberLanguageAty extends BaseScreenActivity {
    private Activity activity;
    private ListView languageList;
    /** SETUP_LANGUAGES indexes shown, in list order. */
    private ArrayList<Integer> languageIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_language);
        activity = this;
        languageList = findViewById(R.id.lv_member_language);
        showLanguages();
    }

    private void showLanguages() {
        String current = LanguageUtil.getCurrentLanguage(activity);
        boolean chinese = AppUtils.getBooleanPreference(activity, "isSupportChinese");
        ArrayList<String> names = new ArrayList<>();
        int checked = -1;
        for (int i = 0; i < AppConstants.SETUP_LANGUAGES.length; i++) {
            String language = AppConstants.SETUP_LANGUAGES[i];
            if (!Arrays.asList(AppConstants.SUPPORTED_LANGUAGES).contains(language)) continue;
            if (language.equals("zh") && !chinese) continue;
            // Each language is named in itself, e.g. "中文 (台灣)", so it can be found whatever
            // the current language is.
            Locale locale = new Locale(language, AppConstants.LOCALE_COUNTRIES[i]);
            if (language.equals(current)) checked = names.size();
            names.add(locale.getDisplayName(locale));
            languageIds.add(i);
        }
        languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        languageList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, names));
        if (checked >= 0) languageList.setItemChecked(checked, true);
        final String currentLanguage = current;
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int langId = languageIds.get(position);
                if (AppConstants.SETUP_LANGUAGES[langId].equals(currentLanguage)) {
                    finish();
                    overridePendingTransition(0, R.anim.slide_out_right);
                    return;
                }
                AppUtils.savePreference(activity, "language_setup", String.valueOf(langId));
                LanguageUtil.applyLocale(activity.getApplicationContext(), AppConstants.SETUP_LANGUAGES[langId]);
                // Every open screen is dropped so they are all built again in the new language.
                Intent intent = new Intent(activity, MainAty.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_member_language_back:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }
}
