/*
 * Runs the login defined in HSMCommand and nothing else, so its outcome and errors are exactly
 * those of doLogin.
 */
package com.galsanor.ourapartment.commands;

import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.ResultObject;

public class LoginCommand extends HSMCommand {

    public LoginCommand(Invoker invoker) {
        super(invoker);
    }

    @Override
    protected void execute(ResultObject resultObject) throws Exception {

        // Do login
        doLogin(resultObject);
    }
}
