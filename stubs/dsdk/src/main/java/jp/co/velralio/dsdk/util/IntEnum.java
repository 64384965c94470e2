package jp.co.velralio.dsdk.util;

/**
 * Stand-in for the printer SDK's IntEnum: an enumerated SDK value with an int code.
 */
public interface IntEnum {

    int getValue();
}
