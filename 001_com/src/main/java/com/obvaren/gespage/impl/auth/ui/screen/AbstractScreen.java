package com.obvaren.gespage.impl.auth.ui.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.R;
import com.obvaren.gespage.impl.auth.AuthScreen;
import com.obvaren.gespage.impl.auth.logic.LogicHomeWatcher;
import com.obvaren.gespage.impl.auth.logic.OnHomePressedListener;
import com.obvaren.gespage.impl.auth.ui.ScreenKind;
import com.obvaren.gespage.impl.data.DataAccessCenter;

/**
 * This is the auth screen extended by Gespage default screens.
 * This permit my application to have some surcharge on default behavior of Gespage.
 *
 */
public abstract class AbstractScreen extends AuthScreen {

    /************************
     *       Constants
     ************************/

    /**
     * get the GESPAGE_DATA parameter transmitted by intent Extra
     */
    protected static String GESPAGE_DATA = "GESPAGE_DATA";

    /**
     * get the IS_PRINT_CODE parameter transmitted by intent Extra
     */
    protected static String IS_PRINT_CODE = "IS_PRINT_CODE";

    /*************************
     *       VARIABLES
     *************************/

    protected String className;
    /**
     * Root view built once per instance; subclasses place their own layout inside it through
     * attachSubView.
     */
    protected View mBaseView;

    /**
     * we want to count the number of clicks on the header and the footer to open the setup screen
     */
    private short clickOnHeader;
    /**
     * Both counters only ever grow until onStart resets them, so clicks made in any order count
     * toward the setup shortcut.
     */
    private short clickOnFooter;

    private LogicHomeWatcher logicHomeWatcher;

    /**
     * Pressing the home key closes every auth screen, not only this one, while the watcher is
     * started.
     */
    private OnHomePressedListener onHomePressedListener = new OnHomePressedListener() {
        @Override
        public void onHomePressed() {
            // Close all the auth screens.
            AuthScreen.closeAll();
        }
    };

    public AbstractScreen(Context context) {
        this.className = getClass().getSimpleName();
        clickOnHeader = 0;
        clickOnFooter = 0;
        // This is always true here because fields are not yet assigned, so each new screen
        // inflates its own base view.
        if (mBaseView == null) {
            Logs.info(className, "constructor", "abstract screen -- new screen");
            mBaseView = createBaseView(context);
        }
        // The shared data center is pointed at the context of the most recently built screen.
        DataAccessCenter.getInstance().setContext(context);
        // The application context is used so the watcher does not keep this screen's context
        // alive.
        logicHomeWatcher = new LogicHomeWatcher(context.getApplicationContext());
        logicHomeWatcher.setOnHomePressedListener(onHomePressedListener);
    }

    /**
     * we need to build an onClickListener on the header and the footer
     * to switch to the setup screen when we click twice on each
     *
     * @param headerText view on top
     * @param footerText view on bottom
     */
    protected void setHeaderFooterListener(TextView headerText, TextView footerText) {
        // Each view gets its own listener, but both update the same pair of counters shared by
        // this screen.
        buildZClickListeners(headerText, headerText.getContext());
        buildZClickListeners(footerText, footerText.getContext());
    }

    /**
     * Subclasses that override onStart must call super, or the home watcher never starts and the
     * click counts carry over from the previous display.
     */
    @Override
    protected void onStart() {
        logicHomeWatcher.startWatch();
        clickOnHeader = 0;
        clickOnFooter = 0;
    }

    /**
     * Pairs with onStart; overriding subclasses must call super, or the home watcher keeps running
     * after the screen stops.
     */
    @Override
    protected void onStop() {
        logicHomeWatcher.stopWatch();
    }

    public void clear() {

    }

    /**
     * Display child view
     */
    protected View attachSubView(View subView) {
        // Any previous child is removed first, so calling this again replaces the sub screen
        // rather than stacking views.
        FrameLayout subViewHolder = (FrameLayout) mBaseView.findViewById(R.id.sub_screen_view);
        subViewHolder.removeAllViews();
        subViewHolder.addView(subView);
        return mBaseView;
    }

    /**
     * Create base view to encapsulate child view.
     */
    @SuppressLint("InflateParams")
    private View createBaseView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so the layout's root layout parameters are not applied until
        // the view is attached.
        View returnValue = inflater.inflate(R.layout.login_base, null);
        returnValue.setFocusable(true);
        return returnValue;
    }

    protected void applyLogo(View currentView) {

        ImageView imageView = (ImageView) currentView.findViewById(R.id.banner);

        Logs.info(className, "applyLogo", "applyLogo");
        if (imageView == null) {
            Logs.warning(className, "applyLogo", "Current screen " + currentView + " has no banner to show.");
            return;
        }

        DataAccessCenter dc = DataAccessCenter.getInstance();
        // The return value is ignored here.
        dc.getDevParam();

        // When no icon is available, the banner keeps whatever image its layout defines.
        if (dc.getIcon() != null) {
            imageView.setImageBitmap(dc.getIcon());
            imageView.setCropToPadding(true);
        }
    }

    /**
     * this will listen to see if we have double clicked on the header and the footer
     *
     * @param view      view we sant to make a listener
     * @param myContext used to switch to the setup screen
     */
    protected void buildZClickListeners(View view, final Context myContext) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view is identified by its id, so this only counts views whose ids
                // are headerId or versionTextViewID; any other view gets the listener but changes
                // nothing.
                if (v.getId() == R.id.headerId) {
                    clickOnHeader++;
                    Logs.error(className, "buildZClickListeners", "number of clicks on header :" + clickOnHeader);
                } else if (v.getId() == R.id.versionTextViewID) {
                    clickOnFooter++;
                    Logs.error(className, "buildZClickListeners", "number of clicks on footer :" + clickOnFooter);
                }
                // The setup screen needs at least two clicks on each of header and footer.
                // Counters are not reset here, so every later click also posts another switch
                // until onStart resets them.
                if (clickOnHeader >= 2 && clickOnFooter >= 2) {
                    Logs.error(className, "buildZClickListeners", "we want to display SetupScreen");
                    // The switch is posted rather than run inline, so the click handler returns
                    // before the screen changes.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            myContext.sendBroadcast(new Intent("com.obvaren.gespage.app.ACTION_REQ_SHOW_SCREEN").putExtra("SCREEN_KIND", ScreenKind.SETUP));
                        }
                    });
                }
            }
        });
    }

    @Override
    protected View createView(Object object) {
        return null;
    }

    @Override
    protected void onHide() {
    }

    @Override
    protected void onShow() {
    }

}
