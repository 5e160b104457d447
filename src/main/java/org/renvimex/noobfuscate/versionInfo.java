/*
 * Fields serialized by Gson into lic.txt, with defaults for unset values.
 */
package org.renvimex.noobfuscate;

public class versionInfo {
    public String VERZE   = "5";
    public String FINGERPRINT   = "65D9-2CFE";
    public String V  = "6.2.24";
    public Integer REG = 0;
}
