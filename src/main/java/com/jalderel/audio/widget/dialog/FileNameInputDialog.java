/*
 * Wraps an AlertDialog around one text field. Cancel reports onNo. Confirm reports onYes with the
 * trimmed name, and only after the dialog has been dismissed.
 */
package com.jalderel.audio.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.viterbi.common.utils.ToastUtils;

/** Asks for a new file name; an empty one is refused and the dialog stays. */
public class FileNameInputDialog {
    public interface Callback {
        void onYes(String name);

        void onNo();
    }

    private final AlertDialog dialog;

    public FileNameInputDialog(Context context, Callback callback) {
        EditText input = new EditText(context);
        input.setHint("请输入新的文件名");
        dialog = new AlertDialog.Builder(context)
                .setTitle("重命名")
                .setView(input)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", (d, w) -> callback.onNo())
                .create();
        // getButton gives the button only after the dialog is shown, which is why the handler is
        // attached in the show listener.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = input.getText().toString().trim();
            if (name.isEmpty()) {
                ToastUtils.showShort("文件名不能为空");
                return;
            }
            dialog.dismiss();
            callback.onYes(name);
        }));
    }

    public void show() {
        dialog.show();
    }
}
