/*
 * Holds an integer analysis type and a channel config whose getChannel result it passes through.
 * setChannelConfig must run before getChannel, which otherwise throws NullPointerException.
 */
package com.lordavia.analyze;

/**
 * 单项分析器类
 */

public abstract class BaseAnalyzer implements AnalyzeListener {
    private BaseChannelConfig channelConfig;
    private int type;

    public BaseAnalyzer() {
    }

    public void setChannelConfig(BaseChannelConfig channelConfig) {
        this.channelConfig = channelConfig;
    }

    public final String getChannel() {
        return channelConfig.getChannel();
    }

    /**
     * 设置分析类型
     * @param type 类型
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 获取分析类型
     * @return 类型
     */
    public int getType() {
        return type;
    }

    /**
     * 设置调试模式
     */
    public void setDebug(boolean isDebug) {
    }

}
