package jp.co.velralio.ssdk.sample.function.common;

/**
 * ActionConfirmCommon class: Confirmation on behavior to determine whether to
 * execute the operation on the screen or,and perform operations directly
 */
public class ActionConfirmCommon {
    private static ActionConfirmCommon mActionConfirmCommon = null;
    private int mActionMode = 0;

    /**
     * The class implements the singleton pattern, the private constructor
     */
    private ActionConfirmCommon() {
        super();
    }

    /**
     * Get ActionConfirmCommon instance.
     *
     * @return ActionConfirmCommon instance
     */
    public static ActionConfirmCommon getInstance() {
        // Lazy creation without synchronization; calls from more than one thread could build two
        // instances.
        if (mActionConfirmCommon == null) {
            mActionConfirmCommon = new ActionConfirmCommon();
        }
        return mActionConfirmCommon;
    }

    /**
     * get event mode
     *
     * @return event mode
     */
    public int getActionMode() {
        return mActionMode;
    }

    /**
     * set event mode
     *
     * @param actionMode event mode
     */
    public void setActionMode(int actionMode) {
        this.mActionMode = actionMode;
    }

    /**
     * get user operation event mode
     *
     * @param actionMode event mode
     * @return user operation event mode
     */
    public int getCurrentActionMode(int actionMode) {
        // An explicitly valid mode always wins, for example 2 returns 2.
        if (actionMode == ActionMode.USER_OPERATE_ACTION
                || actionMode == ActionMode.DIRECT_ACTION) {
            return actionMode;
        }
        // Any other argument, such as 0, falls back to the stored mode; with the default of 0
        // stored as well, the result is USER_OPERATE_ACTION.
        if (mActionMode == ActionMode.USER_OPERATE_ACTION
                || mActionMode == ActionMode.DIRECT_ACTION) {
            return mActionMode;
        }
        return ActionMode.USER_OPERATE_ACTION;
    }

    /**
     * The class represents the type of event constants
     */
    public class ActionMode {
        /**
         * user operation by the screen
         */
        public static final int USER_OPERATE_ACTION = 1;
        /**
         * directly perform the operation
         */
        public static final int DIRECT_ACTION = 2;

        private ActionMode() {
            super();
        }
    }
}
