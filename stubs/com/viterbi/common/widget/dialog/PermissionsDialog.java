package com.viterbi.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the maker's base library (not served): the first-start consent dialog, with links
 * to the privacy policy and the service agreement.
 */
public class PermissionsDialog {
    public interface Callback {
        void onYes();

        void onNo();

        void onYinsi();

        void onXieyi();
    }

    private final AlertDialog dialog;

    public PermissionsDialog(Context context, Callback callback) {
        LinearLayout links = new LinearLayout(context);
        links.setOrientation(LinearLayout.VERTICAL);
        links.setPadding(48, 24, 48, 0);
        TextView message = new TextView(context);
        message.setText("欢迎使用！请阅读并同意《隐私政策》和《用户协议》后开始使用。");
        links.addView(message);
        links.addView(link(context, "《隐私政策》", callback::onYinsi));
        links.addView(link(context, "《用户协议》", callback::onXieyi));
        dialog = new AlertDialog.Builder(context)
                .setTitle("用户隐私与协议")
                .setView(links)
                .setCancelable(false)
                .setPositiveButton("同意", (d, w) -> callback.onYes())
                .setNegativeButton("不同意", (d, w) -> callback.onNo())
                .create();
    }

    private static TextView link(Context context, String text, Runnable onClick) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFF1E6FD9);
        view.setPadding(0, 16, 0, 16);
        view.setOnClickListener(v -> onClick.run());
        return view;
    }

    public void show() {
        dialog.show();
    }
}
