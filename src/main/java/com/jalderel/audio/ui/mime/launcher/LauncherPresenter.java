package com.jalderel.audio.ui.mime.launcher;

public class LauncherPresenter implements LauncherContract.Presenter {
    /**
     * Held for the presenter's whole life. Only toMain is called on it.
     */
    private final LauncherContract.View view;

    public LauncherPresenter(LauncherContract.View view) {
        this.view = view;
    }

    /** Runs once consent is given: nothing more is needed before the main screen. */
    @Override
    public void initWithPermissions() {
        view.toMain();
    }
}
