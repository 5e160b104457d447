/*
 * Holds a position, sequence, tag and flag for an svgActivity, starting at -1, -1, a fixed tag and
 * false.
 */
package org.renvimex;

class SvgState  {
    final svgActivity activity;
    public int position;    
    public int sequence;    
    public String tag;    
    public boolean flag;

    SvgState(svgActivity svgActivity) {
        this.activity = svgActivity;
        this.position = -1;
        this.sequence = -1;
        this.tag = "abc";
        this.flag = false;
    }
}
