/*
 * Keeps one lazily created instance; getInstance is synchronized on the class, so concurrent first
 * calls still create only one.
 */
package com.lordavia.analyze;

/**
 * 分析管理器
 */
public class AnalyzeManager implements AnalyzeListener {
    private static AnalyzeManager instance;
    private AnalyzeManager() {}

    public synchronized static AnalyzeManager getInstance() {
        if(instance == null) {
            instance = new AnalyzeManager();
        }

        return instance;
    }

    public synchronized void addListener(AnalyzeListener analyzeListener) {

    }
}
