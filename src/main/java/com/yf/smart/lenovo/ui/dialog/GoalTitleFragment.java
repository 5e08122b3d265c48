package com.yf.smart.lenovo.ui.dialog;

public class GoalTitleFragment extends PrepareDialogFragment {
    /**
     * 默认的构造方法
     */
    public GoalTitleFragment() {
    }

    /**
     * The loading text is shown as the dialog's message text.
     */
    public void setLoadingText(String text) {
        setMessage(text);
    }
}
