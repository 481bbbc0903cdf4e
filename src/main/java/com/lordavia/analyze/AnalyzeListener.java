package com.lordavia.analyze;

/**
 * 回调接口
 */
public interface AnalyzeListener {
}
