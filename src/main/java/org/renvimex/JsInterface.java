package org.renvimex;

/**
 * What the page's bridge reads for trend components: init.conf, a component's trend
 * configuration and its trend data, which is pushed to the page (jQuery.getTrendData).
 */
public interface JsInterface {

    String readInitConf();

    String getComponentJson(String name);

    /**
     * @param range the unit part of the page's range, e.g. "min" of "10min"
     * @param count its number part, e.g. 10
     */
    void loadOnlineData(String range, int count);

    void loadHistoData(String range, int count);
}
