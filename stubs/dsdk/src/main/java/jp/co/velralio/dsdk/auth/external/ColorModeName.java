package jp.co.velralio.dsdk.auth.external;

/**
 * Stand-in for the printer SDK's ColorModeName.
 */
public enum ColorModeName { MONOCHROME, FULL_COLOR }
