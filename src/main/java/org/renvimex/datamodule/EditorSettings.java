package org.renvimex.datamodule;

import java.util.Random;

/**
 * Editor preferences and connection defaults as public fields with starting values, so a freshly
 * built instance is the default configuration.
 */
public class EditorSettings
{
	public boolean autoSave = true;
	public boolean debugMode = false;
	public boolean darkTheme = false;
	public int zoomLevel = 0;
	public boolean showGrid = false;
	public String lastProjectPath = "";
	public long refreshInterval = 1000;
	public boolean logEnabled = false;
	public long timeout = 1000;
	/**
	 * Both last-used IDs start at -1 until a device or component is recorded.
	 */
	public Integer lastDeviceId = -1;
	public Integer lastComponentId = -1;
	public boolean showToolbar = true;
	public String theme = "light";
	public String language = "0";
	public boolean readOnly = false;
	public boolean compactMode = false;
	public boolean snapToGrid = false;
	public boolean showRulers = true;
	public boolean autoConnect = false;
	public boolean fullscreen = false;

	public String workspaceName = "";
	public Integer columns = 1;
	public Integer rows = 0;
	public Float scale = 1.0f;
	public boolean hideLabels = false;
	public boolean antialias = true;

	public boolean confirmExit = true;
	public boolean showTooltips = true;
	public String userName = "";
	public boolean checkUpdates = false;

	public boolean exportSvg = false;
	public boolean exportPdf = false;
	/**
	 * SVG-style string of semicolon-separated property:value pairs; fill-opacity 0.0 leaves the
	 * fill invisible by default.
	 */
	public String defaultStyle = "stroke:#ff0000;stroke-width:3.0;stroke-opacity:1.0;fill:#999999;fill-opacity:0.0;rx:0;ry:0";

	/**
	 * A random number from 0 to 999998, zero-padded to six digits, so 42 becomes "000042"; each
	 * instance draws its own value.
	 */
	public String sessionId = String.format("%06d", new Random().nextInt(999999));
	public Integer httpPort = 1000;
	public Integer tcpPort = 10000;
	public Integer udpPort = 30000;
	public String serverAddress = "127.0.0.1";
	public Integer retryCount = 10;
	public Integer maxConnections = 10;
	public Integer logRetentionSeconds = 31536000;
	public Integer sessionExpirySeconds = 31536000;
	public String defaultScriptType = "script";
	public String defaultScriptName = "script";
	/**
	 * All six pin mappings start as the same four semicolon-separated fields.
	 */
	public String pinMapping1 = "m;0;m;0";
	public String pinMapping2 = "m;0;m;0";
	public String pinMapping3 = "m;0;m;0";
	public String pinMapping4 = "m;0;m;0";
	public String pinMapping5 = "m;0;m;0";
	public String pinMapping6 = "m;0;m;0";
	// Serial port settings, one entry per port
	public String[] serialPorts = {"19200;No;1;8;Off;Off","19200;No;1;8;Off;Off","19200;No;1;8;Off;Off","19200;No;1;8;Off;Off","19200;No;1;8;Off;Off","19200;No;1;8;Off;Off"};
	/**
	 * Starts at -1, which is not a valid index into the six serialPorts entries, so readers must
	 * check it before indexing.
	 */
	public Integer selectedPort = -1;
}
