/*
 * Checks both ways a command runs: a MultiCommand executed synchronously stops at its first
 * failing step, and CommandExecuter runs a command on a background thread and delivers its result
 * on the main looper's thread.
 */
package com.galsanor.CommandExecuter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandExecuterTest {

    /**
     * Records the thread of each run; a nonzero code is stored as the result code and then thrown
     * as "failed with <code>".
     */
    static class Step extends Command {
        final List<Thread> ran = new ArrayList<>();
        final int code;

        Step(Invoker invoker, int code) {
            super(invoker);
            this.code = code;
        }

        @Override
        protected void execute(ResultObject result) throws Exception {
            ran.add(Thread.currentThread());
            if (code != 0) {
                result.setResultCode(code);
                throw new Exception("failed with " + code);
            }
        }
    }

    @Test
    public void multiCommandStopsAtTheFirstFailureWithItsMessageAndCode() {
        // The middle step fails with 403, so the first step should run and the chain should stop
        // before the third.
        Step ok = new Step(Command.DUMMY_CALLER, 0), denied = new Step(Command.DUMMY_CALLER, 403),
                after = new Step(Command.DUMMY_CALLER, 0);
        MultiCommand multi = new MultiCommand(Command.DUMMY_CALLER);
        multi.addCommand(ok);
        multi.addCommand(denied);
        multi.addCommand(after);

        ResultObject result = multi.execute();

        // Command.execute turns the thrown exception into a failed result with its message, and
        // the code set before the throw survives.
        assertFalse(result.isCommandExecutionSuccess());
        assertEquals("failed with 403", result.getErrorMessage());
        assertEquals(403, result.getResultCode());
        assertEquals(1, ok.ran.size());
        assertEquals(0, after.ran.size());
    }

    @Test
    public void executerRunsOffTheMainThreadAndNotifiesOnIt() throws Exception {
        final List<Thread> notified = new ArrayList<>();
        Invoker invoker = new Invoker() {
            public void ProgressUpdate(ProgressInfo progressInfo) { }

            public void NotifyCommandExecuted(ResultObject resultObject) {
                notified.add(Thread.currentThread());
            }
        };
        Step step = new Step(invoker, 0);
        new CommandExecuter().execute(step);
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so
        // the posted notification runs on this thread.
        for (int i = 0; i < 500 && notified.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(step.ran.get(0));
        // The command ran off the main thread while the callback ran on it.
        assertNotSame(Looper.getMainLooper().getThread(), step.ran.get(0));
        assertSame(Looper.getMainLooper().getThread(), notified.get(0));
    }
}
