/*
 * Two environment codes: 0 for formal and 1 for test.
 */
package com.tencent.adsdk.tool;

/**
 * 定义环境
 */
public class NetWorkType {
    public final static int FORMAL_ENV = 0x00;
    public final static int TEST_ENV = 0x01;
}
