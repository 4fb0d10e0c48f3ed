package com.galsanor.CommandExecuter;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a command off the main thread, then hands its result to the command's Invoker on the
 * main thread.
 */
public class CommandExecuter {

    public void execute(final Command command) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResultObject result = command.execute();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        command.invoker.NotifyCommandExecuted(result);
                    }
                });
            }
        }).start();
    }
}
