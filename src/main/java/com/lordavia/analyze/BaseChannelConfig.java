/*
 * Works out a distribution channel string from the device model and brand, the app-store packages
 * installed, and a channel code passed in by a subclass. getInstalledMarketApps turns installed
 * packages into short store codes, and resolveChannel combines them with Build.MODEL and
 * Build.BRAND in a fixed order of checks. getChannel is final and returns getDefaultChannel, so a
 * subclass decides when, or whether, resolveChannel runs.
 */
package com.lordavia.analyze;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析配置类
 */
public abstract class BaseChannelConfig {
    private String tag = "BaseChannelConfig";

    private final Context context;

    public BaseChannelConfig(Context context) {
        this.context = context;
    }

    /**
     * 根据机型、品牌和已安装的应用商店获取渠道
     */
    protected String resolveChannel(String channel) {
        // Model and brand are lowercased so the vendor checks below match regardless of case; each
        // check is a substring test on either field.
        String model = Build.MODEL.toLowerCase();
        String brand = Build.BRAND.toLowerCase();
        List<String> installMarketApps = getInstalledMarketApps();
        Log.i(tag, "AnalyzeService model:" + model + ",brand:" + brand);
        Log.i(tag, "AnalyzeService installMarketApps:" + installMarketApps);
        // google play渠道
        if (installMarketApps.contains("google")) {
            if (channel.equals("google_free")) {
                return "google_free";
            } else if (channel.equals("google_pro")) {
                return "google_pro";
            }
        }

        if (model.contains("oppo") || brand.contains("oppo")) { // OPPO市场定义，Model或Brand字段包含oppo
            // oppo渠道
            if (channel.equals("tencent") && installMarketApps.contains("tencent")) {
                return "tencent";
            }
            if (channel.equals("v_360") && installMarketApps.contains("v_360")) {
                return "v_360";
            }
            if (channel.equals("oppo")) {
                return "oppo";
            }
            if (channel.equals("oppo_intl")) {
                return "oppo_intl";
            }
            // Devices matching this first vendor block always return here; an unmatched channel
            // falls back to this block's own code, so they never reach the general rules.
            return "oppo";
        }
        // The next two vendor blocks are separate ifs with no fallback, so a matching device with
        // no matching channel continues to the later checks.
        if (model.contains("xiaomi") || brand.contains("xiaomi")) { // XIAOMI市场定义，Model或Brand字段包含xiaomi
            // 小米渠道
            if (channel.equals("tencent") && installMarketApps.contains("tencent")) {
                return "tencent";
            }
            if (channel.equals("v_360") && installMarketApps.contains("v_360")) {
                return "v_360";
            }
            if (channel.equals("mi")) {
                return "mi";
            }
        }
        if (model.contains("vivo") || brand.contains("vivo")) { // VIVO市场定义，Model或Brand字段包含vivo
            // vivo渠道
            if (channel.equals("tencent") && installMarketApps.contains("tencent")) {
                return "tencent";
            }
            if (channel.equals("v_360") && installMarketApps.contains("v_360")) {
                return "v_360";
            }
            if (channel.equals("vivo")) {
                return "vivo";
            }
        }
        // These four vendor checks form one else-if chain: only the first matching vendor is
        // tested, it returns only on an exact channel match, and otherwise control drops to the
        // general rules.
        if (model.contains("huawei") || brand.contains("huawei") || model.contains("honor") || brand.contains("honor")) { // HUAWEI，Model或Brand字段包含honor/huawei
            //华为渠道
            if (channel.equals("huawei")) {
                return "huawei";
            }
            if (channel.equals("huawei_intl")) {
                return "huawei_intl";
            }
        } else if (model.contains("flyme") || brand.contains("flyme")) { // 魅族市场定义，Model或Brand字段包含flyme
            // flyme渠道
            if (channel.equals("flyme")) {
                return "flyme";
            }
        } else if (model.contains("lenovo") || brand.contains("lenovo")) { // 联想市场定义，Model或Brand字段包含lenovo
            // lenovo渠道
            if (channel.equals("lenovo")) {
                return "lenovo";
            }
        } else if (model.contains("samsung") || brand.contains("samsung")) { // 三星市场定义，Model或Brand字段包含samsung
            // 三星渠道
            if (channel.equals("samsung")) {
                return "samsung";
            }
            if (channel.equals("samsung_intl")) {
                return "samsung_intl";
            }
        }

        // The general rules accept a store channel only when that store is installed: channel
        // "tencent" on a device without that store's package ends as "unknown".
        if (channel.equals("tencent") && installMarketApps.contains("tencent")) {
            return "tencent";
        }
        if (channel.equals("v_360") && installMarketApps.contains("v_360")) {
            return "v_360";
        }
        if (channel.equals("sogou") && installMarketApps.contains("sogou")) {
            return "sogou";
        }
        // For channel "ali" the installed stores pick the result, with wandoujia preferred: both
        // installed gives "wandoujia", only pp gives "pp", neither gives "unknown".
        if (channel.equals("ali")) {
            // 已安装豌豆荚的安卓用户，将其下载渠道设置为豌豆荚，渠道代码为wandoujia；否则若已安装PP助手，设置为PP助手，渠道代码为pp
            if (installMarketApps.contains("wandoujia")) {
                return "wandoujia";
            }
            if (installMarketApps.contains("pp")) {
                return "pp";
            }
        }
        return "unknown";
    }


    /**
     * 获取默认渠道，子类实现
     */
    protected abstract String getDefaultChannel();

    /**
     * 根据已安装的应用商店，判定下载来源；
     */
    protected List<String> getInstalledMarketApps() {
        try {
            List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
            List<String> list = new ArrayList();
            for (PackageInfo pi : installedPackages) {
                String pname = pi.packageName;
                // 已安装腾讯应用宝、应用宝开发者版的安卓用户，将其下载渠道设置为TencentYYB，渠道代码为tencent
                if (pname.equals("com.tencent.android.qqdownloader") || pname.equals("com.tencent.qqappmarket.hd")) {
                    list.add("tencent");
                }
                // 已安装360助手、360市场的安卓用户，将其下载渠道设置为360手机助手，渠道代码为v_360
                else if (pname.equals("com.qihoo.appstore")) {
                    list.add("v_360");
                }
                // 已安装搜狗手机助手的安卓用户，将其下载渠道改为搜狗助手，渠道代码为sogou
                else if (pname.equals("com.sogou.androidtoo")) {
                    list.add("sogou");
                }
                // 已安装google play的安卓用户，将其下载渠道改为googleplay，渠道代码为google
                else if (pname.equals("com.android.vending")) {
                    list.add("google");
                }
                // 已安装豌豆荚的安卓用户，渠道代码为wandoujia；已安装PP助手的安卓用户，渠道代码为pp
                else if (pname.equals("com.wandoujia.phoenix2")) {
                    list.add("wandoujia");
                } else if (pname.equals("com.pp.assistant")) {
                    list.add("pp");
                }
            }
            return list;
        } catch (Exception e) {
            // Any failure while listing packages is logged, and the empty list returned below
            // makes every store-dependent check in resolveChannel fail.
            Log.e(tag, "AnalyzeService getInstallMarketApp error.", e);
        }
        // Returns an empty list when the package query throws.
        return new ArrayList<String>();
    }

    public final String getChannel() {
        return getDefaultChannel();
    }
}
