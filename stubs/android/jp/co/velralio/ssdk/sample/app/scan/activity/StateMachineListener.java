/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.app.scan.activity;

/** Told when the sample scan screen is ready. */
public interface StateMachineListener {
    void onReady();
}
