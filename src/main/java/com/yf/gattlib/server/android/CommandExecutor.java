/*
 * Routes an intent to the Command registered under the intent's "code" string extra, using a
 * HashMap that register fills. Commands must be registered before dispatch can find them. A null
 * intent is ignored, and an unknown or absent code only logs a message. The boolean returned by
 * execute is not used.
 */
package com.yf.gattlib.server.android;

import android.content.Intent;

import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 命令调度
 */
public class CommandExecutor {
    //内部命令集
    private Map<String, Command> commands = new HashMap<String, Command>();

    /**
     * 执行命令
     *
     * @param intent intent carrying the command code
     */
    public void dispatch(Intent intent) {
        if (intent == null) {
            return;
        }
        String code = intent.getStringExtra("code");
        Command executeCmd = commands.get(code);
        LogUtils.logDefault("CommandExcutor 5. CommandExcutor excute code = " + code);
        LogDispatcher.logIfEnabled("CommandExcutor 5. CommandExcutor excute code = " + code);
        if (executeCmd != null) {
            executeCmd.execute(intent);
        } else {
            LogUtils.logInfo("CommandExcutor", "Cannot find command " + code);
        }
    }

    /**
     * 注册新命令
     *
     * @param cmd 命令
     */
    public void register(Command cmd) {
        // The command's own getCode value is the key, so registering a second command with the
        // same code replaces the earlier one.
        commands.put(cmd.getCode(), cmd);
    }
}
