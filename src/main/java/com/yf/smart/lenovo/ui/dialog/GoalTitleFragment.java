package com.yf.smart.lenovo.ui.dialog;

public class GoalTitleFragment extends PrepareDialogFragment {
    /**
     * 默认的构造方法
     */
    public GoalTitleFragment() {
    }

    /**
     * The title is shown as the dialog's message text.
     */
    public void setTitle2(String title) {
        setMessage(title);
    }
}
