package jp.co.velralio.ssdk.library.function.print;

import jp.co.velralio.ssdk.library.function.print.attribute.standard.PrinterStateReason;

/**
 * Presents print result.
 */
public class PrintResult {
  /**
   * Holds the printer state reason as given, so a result may carry null if the caller passed it.
   */
  private final PrinterStateReason printResult;

  public PrintResult(PrinterStateReason printResult) {
    this.printResult = printResult;
  }

  /**
   * Returns the exact reason passed to the constructor; it is never replaced after construction.
   */
  public PrinterStateReason getResult() {
    return printResult;
  }

  /**
   * This enum is not used by the holder, whose result is a printer state reason instead of one of
   * these values.
   */
  public enum Result {
    /**
     * Printing is successfully finished.
     */
    Success,
    /**
     * Printing is canceled.
     */
    Cancelled,
    /**
     * An error occured when printing.
     */
    Error,
    /**
     * Printing is aborted by the printer.
     */
    Aborted,
    /**
     * Cover-open is occurred.
     */
    OpenCover,
    /**
     * Paper jam is occurred.
     */
    PaperJam,
    /**
     * Failed to detect original size.
     */
    CannotDetectOriginalSize,
    /**
     * The size of original bigger than specified size by value of drawing capacity in switching scan direction.
     */
    TooLargeSize,
    /**
     * The size of original smaller than specified size by value of measuring sheet capacity in switching scan direction.
     */
    TooSmallSize,
    /**
     * Original is not appropriately set.
     */
    OriginalSetError,
    /**
     * To detect non-suitable orientation.
     */
    NotSuitableOrientation,
    /**
     * To exceeded max page count.
     */
    ExceededMaxPageCount
  }
}
