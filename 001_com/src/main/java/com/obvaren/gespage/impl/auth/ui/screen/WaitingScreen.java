/*
 * Inflates the waiting layout, applies the logo and wires header and version text views to the
 * shared header/footer listener, then hands the view to the base class to attach; the start and
 * stop callbacks only log around the base class calls.
 */
package com.obvaren.gespage.impl.auth.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;

public class WaitingScreen extends AbstractScreen {
    private final Context mContext;
    /**
     * Simple class name used as the log tag for every log call here.
     */
    private String className = getClass().getSimpleName();

    public WaitingScreen(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public View createView(Object inData) {
        Logs.info(className, "createView", getClass().getSimpleName() + "#createView("+inData+")");
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent, so the layout's root layout parameters are not applied until
        // attachSubView places it.
        View subView = inflater.inflate(R.layout.waiting, null);
        TextView headerTextView = (TextView) subView.findViewById(R.id.headerId);
        applyLogo(subView);
        TextView versionTextView = (TextView) subView.findViewById(R.id.versionTextViewID);
        setHeaderFooterListener(headerTextView, versionTextView);
        return attachSubView(subView);
    }

    @Override
	public void onStart() {
        Logs.debug(className, "onStart", getClass().getSimpleName() + "#onStart");
        super.onStart();
        // The call hierarchy is logged after the base class has started, so the trace covers what
        // led to this start.
        String strHierarchy = Logs.showCallHierarchy(this.className);
        Logs.debug(className, "onStart", strHierarchy);
	}

    @Override
	public void onStop() {
        Logs.debug(className, "onStop", getClass().getSimpleName() + "#onStop");
        super.onStop();
        String strHierarchy = Logs.showCallHierarchy(this.className);
        Logs.debug(className, "onStop", strHierarchy);
	}
}
