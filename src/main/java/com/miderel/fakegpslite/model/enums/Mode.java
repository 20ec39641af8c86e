/*
 * Screen modes. UiUtils.applyTheme picks a style for MAIN and FIXED only.
 */
package com.miderel.fakegpslite.model.enums;

public enum Mode {
    MAIN, FIXED, ROUTE, JOYSTICK,
}
