/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.function.print.attribute.standard;

/** Why the printer stopped; only named by the print/scan results of the library (its Printer and Scanner stay out of the build). */
public enum PrinterStateReason {
}
