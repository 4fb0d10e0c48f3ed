package com.galsanor.CommandExecuter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its commands in order on one ResultObject and stops at the first that throws.
 */
public class MultiCommand extends Command {

    private List<Command> commands = new ArrayList<>();

    public MultiCommand(Invoker invoker) {
        super(invoker);
    }

    public void addCommand(Command command) {
        commands.add(command);
    }

    @Override
    protected void execute(ResultObject result) throws Exception {
        for (Command command : commands) {
            command.execute(result);
        }
    }
}
