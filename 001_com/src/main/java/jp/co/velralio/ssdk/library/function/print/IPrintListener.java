package jp.co.velralio.ssdk.library.function.print;

/**
 * Callback contract for one print job: finish, error and progress are reported through separate
 * methods, and the error path carries the same result type as the finished path.
 */
public interface IPrintListener {

  /**
   * Gets the result when printing is finished.
   *
   * @param result Print result
   */
  void onPrintFinished(PrintResult result);

  /**
   * Called when an error occurs at the time of printing.
   *
   * @param result Print result
   */
  void onPrintError(PrintResult result);

  /**
   * Gets the progress of printing operation.
   *
   * @param job_status Execution status of printing
   */
  void onPrintProgress(String job_status);
}
