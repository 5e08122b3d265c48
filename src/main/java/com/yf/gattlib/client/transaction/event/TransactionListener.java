package com.yf.gattlib.client.transaction.event;

/**
 * The queue sends msg 1 on start and msg 2 on exit.
 */
public interface TransactionListener {
    /**
     * 事务启动、退出
     *
     * @param msg
     *            消息类型
     * @param event
     *            事件类型
     * @param param
     *            不同事件的不同参数数据
     * @param params
     *            变长参数数据
     */
    void onEvent(int msg, int event, int param, Object... params);
}
