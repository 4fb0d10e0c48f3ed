package com.galsanor.CommandExecuter;

/**
 * The progress of a running command, as handed to Invoker.ProgressUpdate.
 */
public class ProgressInfo {
}
