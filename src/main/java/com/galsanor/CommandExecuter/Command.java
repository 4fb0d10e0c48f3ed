package com.galsanor.CommandExecuter;

/**
 * A unit of work that tells its Invoker of the result. Subclasses do the work in
 * execute(ResultObject) and throw to fail.
 */
public abstract class Command {

    /**
     * An Invoker for commands whose caller wants no report.
     */
    public static final Invoker DUMMY_CALLER = new Invoker() {
        @Override
        public void ProgressUpdate(ProgressInfo progressInfo) { }

        @Override
        public void NotifyCommandExecuted(ResultObject resultObject) { }
    };

    Invoker invoker;

    public Command(Invoker invoker) {
        this.invoker = invoker;
    }

    protected abstract void execute(ResultObject result) throws Exception;

    /**
     * Runs the command on the calling thread; an exception becomes a failed result carrying its
     * message.
     */
    public ResultObject execute() {
        ResultObject result = new ResultObject();
        try {
            execute(result);
        } catch (Exception e) {
            result.setError(e.getMessage());
        }
        return result;
    }
}
