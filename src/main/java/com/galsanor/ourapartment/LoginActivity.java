/*
 * Signs the user in. Any stored user name and password are pre-filled from app options.
 * performLogin saves the entered values with addParameter, shows a progress dialog and runs a
 * LoginCommand in the background. The executer then calls NotifyCommandExecuted, which dismisses
 * the dialog and either finishes with RESULT_OK or shows an error and stays open for another try.
 * The forgot-password button opens a reset page in the browser, based on the "AppURL" option.
 */
package com.galsanor.ourapartment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanor.CommandExecuter.CommandExecuter;
import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.ProgressInfo;
import com.galsanor.CommandExecuter.ResultObject;
import com.galsanor.ourapartment.app.OurApartmentApp;
import com.galsanor.ourapartment.commands.LoginCommand;

public class LoginActivity extends AppCompatActivity
						   implements View.OnClickListener, Invoker {
	private OurApartmentApp app;
	private ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_login);

            Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);

            setTitle("Sign In...");
            app = OurApartmentApp.getApplicationInstance();
            setupUI();
	}
	
	public void setupUI() {
        // Either stored value may be missing, and then its field is left as the layout defines it.
        String un = app.getOptions().get("user_name");
        String pwd = app.getOptions().get("password");

        if (un != null)
            ((TextView) findViewById(R.id.username)).setText(un);

        if (pwd != null)
            ((TextView) findViewById(R.id.password)).setText(pwd);


		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.fp).setOnClickListener(this);
		
		TextView help = findViewById(R.id.login_help);
		help.setText("Login with your user / email and password. \n\n" +
				"If you have forgotten the user / password, reset your password. " +
				"\n\nAn password reset link will be sent to your email. " +
				"\nPlease check your SPAM folder also and please mark the emails from " +
				"OurApartment as not spam");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login :
				performLogin();
				break;
			case R.id.fp :
                String baseURL = app.getOptions().get("AppURL");
                baseURL += "/account/forgot-password";
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(baseURL)));
				break;
		}
	}
	
	private void performLogin() {
		EditText username = findViewById(R.id.username); 
		EditText password = findViewById(R.id.password); 
		
		// The credentials are stored on the app object before the command runs, since this call
		// passes them nowhere else.
		app.addParameter("user_name", username.getText().toString());
		app.addParameter("password", password.getText().toString());

		// pd is assigned before the command starts, because the completion callback dismisses it.
		pd = ProgressDialog.show(this, "Loging in...", "Loging in... please wait...");
		
		LoginCommand loginCommand = new LoginCommand(this);
		CommandExecuter commandExecuter = new CommandExecuter();
		commandExecuter.execute(loginCommand);
		
	}

	@Override
	public void NotifyCommandExecuted(ResultObject resultObject) {
		pd.dismiss();
		
		if (resultObject.isCommandExecutionSuccess()) {
			Toast.makeText(this, "Login success",  Toast.LENGTH_LONG).show();
			// On success the caller receives RESULT_OK. On failure no result is set, and the
			// screen stays open.
			setResult(RESULT_OK);
			finish();
		}
		else
			Toast.makeText(this, "Error while login... Please verify your username / password",  Toast.LENGTH_LONG).show();
	}

	@Override
	public void ProgressUpdate(ProgressInfo progressInfo) {
		// Do Nothing...
	}
}
