package com.obvaren.gespage.log;

import com.obvaren.gespage.tools.UtilsDate;

/**
 *
 * This class is for printing errors, information and messages.
 */
public class Logs {

    /**
     * Whether debug messages are printed.
     */
    private static boolean debugMode = false;
    /**
     * These prefixes and separators are only read here. All output goes to standard output, not to
     * a log file.
     */
    private static String DEBUG = "[DEBUG] ";
    private static String ERROR = "[ERROR] ";
    private static String INFO = "[INFO] ";
    private static String WARNING = "[WARNING] ";
    private static String STAR_SEPARATOR = "************************************************************************";
    private static String DIEZ_SEPARATOR = "########################################################################";
    private static String LINE_SEPARATOR = "------------------------------------------------------------------------";

    /**
     * Method that prints messages in the debug mode.
     * @param className Class where the message occurred.
     * @param function Function where the message occurred.
     * @param message Message to be printed.
     */
    public static void debug(String className, String function, Object message) {
        // debug prints nothing unless setDebugMode(true) was called, while info, warning and error
        // always print.
        if (isDebugMode()) {
            System.out.println("[" + UtilsDate.getCurrentTime() + "]" + DEBUG + className + " - [" + function + "] " + message);
        }
    }

    /**
     * Method that prints errors showing where occurred, an also prints a diez separator
     * @param className Class where the message occurred.
     * @param function Function where the message occurred.
     * @param message Message to be printed.
     */
    public static void error(String className, String function, Object message) {
        // Error lines are framed by a "#" separator above and below, so they stand out in the
        // console.
        separatorDiez();
        System.out.println("[" + UtilsDate.getCurrentTime() + "]" + ERROR + className + " - [" + function + "] " + message);
        separatorDiez();
    }

    /**
     * Method that prints information of the program.
     * @param className Class where the message occurred.
     * @param function Function where the message occurred.
     * @param message Message to be printed.
     */
    public static void info(String className, String function, Object message) {
        // The message is concatenated as an Object, so null prints as "null" rather than throwing.
        System.out.println("[" + UtilsDate.getCurrentTime() + "]" + INFO + className + " - [" + function + "] " + message);
    }

    /**
     * Method that prints Warnings of the program.
     * @param className Class where the message occurred.
     * @param function Function where the message occurred.
     * @param message Message to be printed.
     */
    public static void warning(String className, String function, Object message) {
        System.out.println("[" + UtilsDate.getCurrentTime() + "]" + WARNING + className + " - [" + function + "] " + message);
    }

    /**
     * Method that prints a separator.
     */
    public static void separatorLine() {
        System.out.println(LINE_SEPARATOR);
    }

    /**
     * Method that prints a separator.
     */
    public static void separatorDiez() {
        System.out.println(DIEZ_SEPARATOR);
    }

    /**
     * Method that prints a separator.
     */
    public static void separatorStar() {
        System.out.println(STAR_SEPARATOR);
    }

    /**
     * return if the class is in debug mode.
     * @return true if is in debug mode, false otherwise.
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * set the parameter debugMode.
     * @param aDebugMode true if want to show debug information.
     */
    public static void setDebugMode(boolean aDebugMode) {
        debugMode = aDebugMode;
    }
}
