package com.galsanor.CommandExecuter;

/**
 * The outcome of a command: success until an exception ends it, with that exception's message,
 * and a result code that a command may set, such as 403 for bad credentials.
 */
public class ResultObject {

    private boolean success = true;
    private String errorMessage;
    private int resultCode;

    public boolean isCommandExecutionSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    void setError(String errorMessage) {
        this.success = false;
        this.errorMessage = errorMessage;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }
}
