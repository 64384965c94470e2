package jp.co.velralio.dsdk.xlet;

/**
 * Stand-in for the printer SDK's SaveEnergyMode: the energy-saving callbacks the Xlet container
 * calls on an Xlet that implements it.
 */
public interface SaveEnergyMode {

    void suspend(XletSubStateEnum subState);

    void resumeActive(XletSubStateEnum subState);

    void resumePause(XletSubStateEnum subState);
}
