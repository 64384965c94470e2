package jp.co.velralio.dsdk.auth.external;

/**
 * Stand-in for the printer SDK's DuplexModeName: one charged face (simplex) or two (duplex).
 */
public enum DuplexModeName { CHARGE_FACE_1, CHARGE_FACE_2 }
