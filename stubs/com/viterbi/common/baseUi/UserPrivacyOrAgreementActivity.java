package com.viterbi.common.baseUi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the maker's base library (not served): shows the privacy policy or the service
 * agreement, filled with the company and app names that the caller sends.
 */
public class UserPrivacyOrAgreementActivity extends Activity {
    public enum PRIVACY {
        privacy, agreement
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String company = getIntent().getStringExtra("replayCompanyName");
        String app = getIntent().getStringExtra("replayAppName");
        boolean privacy = PRIVACY.privacy.name().equals(getIntent().getStringExtra("type"));
        setTitle(privacy ? "隐私政策" : "用户协议");
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText(privacy
                ? "《" + app + "》隐私政策\n\n" + company + "（以下简称“我们”）重视您的隐私。本应用只在您的设备上处理您选择的音频和视频文件，"
                + "所需的存储、相机和麦克风权限仅用于读取、录制和保存这些文件。我们不会收集、出售或向第三方提供您的个人信息。"
                : "《" + app + "》用户协议\n\n欢迎使用" + company + "提供的《" + app + "》。使用本应用即表示您同意：仅对您有权使用的文件进行编辑，"
                + "不得利用本应用从事违法活动；因您编辑或分享的内容产生的责任由您自行承担。");
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
