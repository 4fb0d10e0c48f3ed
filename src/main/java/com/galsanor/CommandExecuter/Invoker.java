package com.galsanor.CommandExecuter;

/**
 * The caller of a command: told of its progress and, on the main thread, of its result.
 */
public interface Invoker {

    void ProgressUpdate(ProgressInfo progressInfo);

    void NotifyCommandExecuted(ResultObject resultObject);
}
