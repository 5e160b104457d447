package org.renvimex.datamodule;

import java.io.File;
import java.util.ArrayList;
import java.util.ResourceBundle;

import org.renvimex.datamodule.item.DataItem;

public class EditorPaths
{
	public static DataItem[] nodes = new DataItem[0];
	public static ArrayList<data.library> 		libraries = new ArrayList<data.library>();
	public static ArrayList<data.icon> 			icons = new ArrayList<data.icon>();
	
	private static ArrayList<data.DataSelectSvg> svgCache = new ArrayList<data.DataSelectSvg>();
	
	public static ArrayList<SerialBase> cacheEntries = new ArrayList<SerialBase>();
	public static ArrayList<SerialBase> savedEntries = new ArrayList<SerialBase>();	
	/**
	 * These folders are built when the class loads. A missing bundle or key throws
	 * MissingResourceException and fails class initialization.
	 */
	public static DataItem componentsFolder = new DataItem( ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("COMPONENTS"), "", 0x0001);
	public static DataItem iconsFolder = new DataItem( ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("ICONS"), "", 0x0003);
	public static DataItem devicesFolder = new DataItem( ResourceBundle.getBundle("org/renvimex/datamodule/Bundle").getString("DEVICES"), "", 0x0002);
	
	public static final Object lock = new Object();

	/**
	 * Returns ~/.renviMex/renviMexEditor as an absolute path and tries to create it. mkdirs reports
	 * failure by returning false, which is ignored, so the directory may not exist.
	 */
	public static String getEditorDir()
	{
		String userHome = System.getProperty("user.home");
		File scadaDir = new File(userHome, ".renviMex");
		File editorDir = new File(scadaDir,"renviMexEditor");
		
		
		try
		{
			editorDir.mkdirs();
		}
		catch(Exception e)
		{
		}
		
		return editorDir.getAbsolutePath();
	}
	
	// Inserts a space between consecutive semicolons and after a trailing one.
    public static String cleanSemicolons(String script)
	{
	    // A single replace pass is not enough. ";;;" becomes "; ;;" after one pass and "; ; ;"
	    // after the second.
	    while( script.contains(";;") )
		{	
			script = script.replace(";;", "; ;" );
		}
		
	    // For example, "a;b;" becomes "a;b; ".
	    if( script.endsWith(";") )
		{	
			script = script + " ";
		}
		
		return script;
    }
	
	// Replaces a standalone variable x with adr(address).
	public static String substituteAddress(String expression, String address)
	{
        // Pattern:
		//	- first symbol is: ( OR + - * / % ! ° & | ^ ~ < > = ¬
		//	- OR start of string
		//	- x
		//	- ) 
		//	- OR + - * / % ! ° & | ^ ~ < > = ¬
		//	- OR end of string
		
		String addressEscaped = address.replace("$", "\\$");
		// x is replaced only when it sits next to an operator, a parenthesis or the edge of the
		// string. So with address "5", "x+1" becomes "adr(5)+1", but "max" is untouched. The $ in
		// the address is escaped so that replaceAll inserts it literally.
		return expression.replaceAll("([\\("+"\\+\\-\\*/%!°&\\|\\^~<>=¬"+ "]|^)x(?=[\\)"+"\\+\\-\\*/%!°&\\|\\^~<>=¬"+ "]|$)", "$1adr("+ addressEscaped +")");
	}
	
	public static void logException(Exception e)
	{
	    // Outside debug mode the exception is dropped without output.
	    if (DataModel.debug)
		{
			e.printStackTrace();
		}
	}
	
	public static String getScriptSamplesDir()
	{
		// Same creation rule as getEditorDir: a failure to create the directory is ignored.
		File scriptSamplesDir = new File(getEditorDir(), "scriptSamples");

		try
		{
			scriptSamplesDir.mkdirs();
		}
		catch(Exception e)
		{
		}
		
		return scriptSamplesDir.getAbsolutePath();
	}
}
