/*
 * Runs the launch screen: a countdown of about two seconds ends in a privacy consent check, and
 * setup moves toward the main screen only after consent. The countdown's onComplete calls
 * permissionsCheck, which either shows the consent dialog or goes straight to the presenter's
 * initWithPermissions. The view-contract method toMain initialises the core SDK, and its callback
 * runs start, which shows the splash event in the container and then opens MainActivity and
 * finishes. The countdown's Disposable is the one piece of state kept across these callbacks, and
 * it is held so onDestroy can stop the countdown.
 */
package com.jalderel.audio.ui.mime.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.viterbi.basecore.VTBCore;
import com.viterbi.basecore.VTBEventMgr;
import com.viterbi.common.base.BaseActivity;
import com.viterbi.common.baseUi.UserPrivacyOrAgreementActivity;
import com.viterbi.common.utils.SharedPreferencesUtil;
import com.viterbi.common.widget.dialog.PermissionsDialog;
import com.jalderel.audio.R;
import com.jalderel.audio.common.App;
import com.jalderel.audio.databinding.ActivityLauncherBinding;
import com.jalderel.audio.ui.mime.main.MainActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LauncherActivity extends BaseActivity<ActivityLauncherBinding, LauncherContract.Presenter> implements LauncherContract.View {
    private Disposable timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout binding has to exist before the presenter and the timer are set up, because
        // start later draws into binding.container.
        setDataBindingLayout(R.layout.activity_launcher);
        createPresenter(new LauncherPresenter(this));

        // Emits 0, 1 and 2 at 0 s, 1 s and 2 s, and take(3) then completes, so onComplete fires
        // about two seconds after creation. The map turns the values into 2, 1, 0, but onNext
        // ignores them.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long increaseTime) throws Exception {
                        return 2 - increaseTime.intValue();
                    }
                }).take(3).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDestroy can dispose the countdown.
                timer = d;
            }

            @Override
            public void onNext(Integer integer) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Runs on the main thread because of the observeOn above, so the consent dialog
                // can be shown from here.
                permissionsCheck();
            }
        });
    }

    private void start() {
        VTBEventMgr.getInstance().statEventSplash(this, binding.container, new VTBEventMgr.EventCallback() {
            @Override
            public void eventFinish() {
                // Finishing after the start means Back from the main screen does not return to the
                // splash.
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void permissionsCheck() {
        // Once the user has accepted, the stored flag skips the dialog on later launches.
        if (!SharedPreferencesUtil.getArgeePrivacy(this)) {
            showPermissionsDialog();
        } else {
            presenter.initWithPermissions();
        }
    }

    /**
     * 权限申请弹窗
     */
    private void showPermissionsDialog() {
        new PermissionsDialog(this, new PermissionsDialog.Callback() {
            @Override
            public void onYes() {
                // Third-party SDKs are initialised before the presenter work, and the agreement
                // flag is saved last, so the dialog returns on the next launch until the user
                // accepts.
                App.getInstance().initThirdSdk();
                presenter.initWithPermissions();
                SharedPreferencesUtil.setArgeePrivacy(LauncherActivity.this, true);
            }

            @Override
            public void onNo() {
                // Declining exits the app, so nothing goes further without consent.
                App.getInstance().exit();
            }

            /**
             * 用户隐私
             */
            @Override
            public void onYinsi() {
                Intent intent = new Intent(LauncherActivity.this, UserPrivacyOrAgreementActivity.class);
                intent.putExtra("type", UserPrivacyOrAgreementActivity.PRIVACY.privacy.name());
                intent.putExtra("replayCompanyName", "示例工作室");
                intent.putExtra("replayAppName", "极简音乐剪辑");
                // Only the privacy page gets the channel type; the agreement page below does not.
                intent.putExtra("channelType", App.viterbi_app_channel);
                startActivity(intent);
            }

            /**
             * 服务协议
             */
            @Override
            public void onXieyi() {
                Intent intent = new Intent(LauncherActivity.this, UserPrivacyOrAgreementActivity.class);
                intent.putExtra("type", UserPrivacyOrAgreementActivity.PRIVACY.agreement.name());
                intent.putExtra("replayCompanyName", "示例工作室");
                intent.putExtra("replayAppName", "极简音乐剪辑");
                startActivity(intent);
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early stops the countdown, so no consent dialog follows.
        timer.dispose();
    }

    @Override
    public void initView() {

    }

    @Override
    public void toMain() {
        // The splash event in start is shown only after the core SDK reports that its init has
        // finished.
        VTBCore.init(this, App.viterbi_app_channel, new VTBCore.VTBCoreInitCallback() {
            @Override
            public void initFinish() {
                start();
            }
        });
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void bindEvent() {
    }

    @Override
    public void onClickCallback(View v) {

    }
}
