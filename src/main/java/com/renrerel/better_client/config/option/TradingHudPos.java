/*
 * Four screen corners plus a custom spot, as bare constants.
 */
package com.renrerel.better_client.config.option;

public enum TradingHudPos {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    CUSTOM
}
