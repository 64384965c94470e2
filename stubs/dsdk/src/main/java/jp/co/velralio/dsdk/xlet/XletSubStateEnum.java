package jp.co.velralio.dsdk.xlet;

import jp.co.velralio.dsdk.util.IntEnum;

/**
 * Stand-in for the printer SDK's XletSubStateEnum: the energy-saving states of the device.
 */
public enum XletSubStateEnum implements IntEnum {
    PWD_ENERGY(1), PWD_LOW(2), PWD_NIGHT(3), PWD_STANDBY(4);

    private final int value;

    XletSubStateEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
