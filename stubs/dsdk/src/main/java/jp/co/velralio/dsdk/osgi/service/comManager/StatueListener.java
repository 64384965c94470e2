package jp.co.velralio.dsdk.osgi.service.comManager;

/**
 * Stand-in for the printer SDK's status listener: told when the application it watches becomes
 * reachable (activeProcess) or goes away (stopProcess).
 */
public interface StatueListener {

    void activeProcess();

    void stopProcess();
}
