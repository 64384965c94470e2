/*
 * Builds the server setup screen, prefilling host, port and SSL from the CocadClientService held
 * by DataAccessCenter. The error panel is shown only when ErrorManager reports a setup error.
 * Cancel returns to the login screen through ShowLoginRequestCommand. Apply sends the entered
 * values in a SetupRequestCommand, or asks for the setup screen again when the host field is
 * empty.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;
import com.obvaren.gespage.impl.web.CocadClientService;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.SetupRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.command.ShowLoginRequestCommand;
import com.obvaren.gespage.impl.wrapper.auth.custom.ui.data.SetupRequestInput;
import com.obvaren.gespage.manager.ErrorManager;

import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

public class SetupScreen extends AbstractScreen {

    private final Context mContext;
    private String className = getClass().getSimpleName();

    public SetupScreen(Context mContext) {
        super(mContext);
        this.mContext = mContext;

    }

    @Override
    public View createView(Object object) {

        Logs.info(className, "createView", getClass().getSimpleName() + "#createView");

        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View subView = inflater.inflate(R.layout.setup, null);
        EditText server = (EditText) subView.findViewById(R.id.serverIPEditText);
        CheckBox ssl = (CheckBox) subView.findViewById(R.id.sslCheckBoxID);


        DataAccessCenter dac = DataAccessCenter.getInstance();

        CocadClientService cocadClientService = dac.getCocadClientService();

        server.setText(cocadClientService.getServer());
        ssl.setChecked(cocadClientService.isIsSsl());

        EditText port = (EditText) subView.findViewById(R.id.serverPortEditText);
        port.setText(cocadClientService.getPort());


        LinearLayout errorLayout = (LinearLayout) subView.findViewById(R.id.errorLayoutID);
        // The error panel is INVISIBLE rather than GONE, so the layout keeps its space.
        if (!ErrorManager.getInstance().isErrorOnSetup()) {
            errorLayout.setVisibility(View.INVISIBLE);
        }

        Button cancelButton = (Button) subView.findViewById(R.id.cancelButtonID);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // new Handler() binds to the calling thread's looper; posting defers the login
                // command until the click callback has returned.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        new ShowLoginRequestCommand().execute(mContext);
                    }
                });
            }
        });

        final Button applyButton = (Button) subView.findViewById(R.id.applyButtonID);

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logs.info(className, "onClick", "button pressed");
                Buzzer.getInstance().play(0);

                // Stays disabled until the setup result arrives; the result callback re-enables
                // it.
                applyButton.setEnabled(false);

                EditText serverIpField = (EditText) subView.findViewById(R.id.serverIPEditText);
                EditText portField = (EditText) subView.findViewById(R.id.serverPortEditText);
                CheckBox sslCheckbox = (CheckBox) subView.findViewById(R.id.sslCheckBoxID);
                String server = serverIpField.getText().toString();
                String port = portField.getText().toString();
                boolean isSsl = sslCheckbox.isChecked();

                // Only the host is required; port and SSL are passed on exactly as entered.
                if (!server.isEmpty()) {
                    Logs.info(className, "onClick", "create new SetupRequestCommand in OnClickListener");
                    final SetupRequestInput setupRequestInput = new SetupRequestInput(server,
                            port, isSsl);

                    new SetupRequestCommand(setupRequestInput,
                            new SetupRequestCommand.ResultReceiver() {
                                @Override
                                public void onReceiveResult(boolean success) {
                                    Logs.info(className, "onReceiveResult", "Setup request result: " + success);
                                    applyButton.setEnabled(true);
                                }
                            }).execute(mContext);
                } else {
                    // An empty host re-broadcasts a request for the setup screen instead of
                    // sending a setup request.
                    Intent intent = new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN");
                    intent.putExtra("SCREEN_KIND", ScreenKind.SETUP);
                    Logs.info(className, "onClick", "send (" + intent.getAction() + ") kind: " + ScreenKind.SETUP.toString());
                    mContext.sendBroadcast(intent);
                }
            }
        });

        return attachSubView(subView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logs.info(className, "onStart", getClass().getSimpleName() + "#onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logs.info(className, "onStop", getClass().getSimpleName() + "#onStop");
    }

}
