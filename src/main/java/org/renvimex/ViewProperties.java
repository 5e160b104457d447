package org.renvimex;

/**
 * What the page is told about each view (as JSON): its access levels, visibility and path.
 */
class ViewProperties {

    public Integer viewAccess;
    public Integer writeAccess;
    public boolean visible;
    public String path;

    ViewProperties(svgActivity svgActivity) {
    }
}
