/*
 * Holds the two protocol values a connected drone may use.
 */
package com.sj.baselibrary.model;

/**
 * The link protocol the connected drone speaks.
 */
public enum ProtocolEnum {
    SJ,
    HACK_FLY
}
