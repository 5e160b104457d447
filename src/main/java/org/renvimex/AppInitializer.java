/*
 * Unpacks the bundled DEMO.zip asset into a DEMO folder under the settings root dir, and keeps
 * small helpers for reading, writing, copying streams and deleting trees. initDemoProject compares
 * a version number kept in default shared preferences with demoProjectVersion. An existing folder
 * with another stored version is deleted. A missing folder is filled by copying the asset to the
 * cache dir and extracting it. The stored number is what stops the extraction from repeating on
 * each start.
 */
package org.renvimex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.renvimex.app.MyApplication;
import org.renvimex.util.ZipExtractor;
import org.renvimex.datamodule.EditorPaths;

public class AppInitializer {

    /**
     * Čte celý soubor, každý řádek zakončený znakem nového řádku
     *
     * @param file vstupní soubor
     * @return obsah souboru nebo prázdný string v případě problémů
     */
    public static String readFile(File file) {
        String str = "";
        try {
            FileReader fstream = new FileReader(file);
            BufferedReader in = new BufferedReader(fstream);
            StringBuffer buff = new StringBuffer();
            String line;
            while ((line = in.readLine()) != null) {
                buff.append(line).append("\n");
            }
            fstream.close();
            str = buff.toString();
        } catch (IOException ex) {
        }
        return str;
    }
    /**
     * Raising this number makes the next initDemoProject call replace the DEMO folder: with 6
     * stored and 7 here, the folder is deleted and extracted again.
     */
    public static int demoProjectVersion = 7;
    
    public static void initDemoProject(Context context){

        File root = MyApplication.settings.getRootDir();
        File extractDir = new File(root, "DEMO");
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads 0 when nothing was ever stored, so a DEMO folder present before any stored version
        // counts as outdated.
        int demoProjectLoadedVersion = settings.getInt("DEMO_PROJECT_VERSION", 0);
        
        if(extractDir.exists()
                && demoProjectLoadedVersion != demoProjectVersion){
            
            //project exists, but is old version!!!
            SharedPreferences.Editor editor = settings.edit();
            editor.apply();
            editor.putInt("DEMO_PROJECT_VERSION", demoProjectVersion);
            editor.commit();
            
            try {
                // exists() was just checked, so the not-found exception is ignored here.
                deleteRecursive(extractDir);
            } catch (FileNotFoundException ex) {
            }
        }   
        // Also reached right after the deletion above, so an outdated copy is replaced within the
        // same call.
        if(!extractDir.exists()){
            
            AssetManager assetManager = context.getAssets();
            try {
                InputStream inputStream = assetManager.open("DEMO.zip");
                // The asset can only be read as a stream, so it is first copied to a cache file
                // that extractZip can take as a File.
                File demoZip = new File(context.getCacheDir()+File.separator+"DEMO.zip");
                
                OutputStream outputStream = new FileOutputStream(demoZip);
                
                // Both streams are closed even when copying fails; the exception then reaches the
                // outer catch and is only logged.
                try {
                    copyStream(inputStream, outputStream);
                } finally {
                    outputStream.close();
                    inputStream.close();
                }
                
                // Stored once the project is unpacked, so the next start does not unpack it again.
                if (ZipExtractor.extractZip(demoZip, extractDir)) {
                    settings.edit().putInt("DEMO_PROJECT_VERSION", demoProjectVersion).commit();
                }
            } catch (Exception ex) {
                EditorPaths.logException(ex);
            }
        }
    }
    
    /**
     * Writes str as UTF-8, replacing any existing content; failures are logged rather than thrown,
     * so callers cannot tell whether the write happened.
     */
    public static void writeFile(File file, String str) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            writer.write(str);
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            EditorPaths.logException(ex);
            // Closed also when writing fails.
            try {
                if (writer != null) writer.close();
            } catch (IOException e) {
            }
        }
    }
    /**
     * Copies in 1024-byte chunks until read returns -1, and leaves both streams open for the
     * caller to close.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int length;
        while( (length = is.read(buffer)) != -1){
            os.write(buffer, 0, length);
        }
    }

    public static void saveToAppDir(String saveFileName, String content) {
        
        // The file goes into the projects root, not into the root dir that holds DEMO.
        String dataDir = MyApplication.settings.getProjectsRoot();
        AppInitializer.writeFile(
                new File(dataDir, saveFileName),
                content);
    }
    
    /**
     * Deletes children before their parent and throws only when the starting path is missing. Once
     * any child fails, && skips the remaining children and the directory itself, and false is
     * returned.
     */
    public static boolean deleteRecursive(File fileOrDirectory)
            throws FileNotFoundException {

        if (!fileOrDirectory.exists()) {
            throw new FileNotFoundException(fileOrDirectory.getAbsolutePath());
        }

        boolean res = true;
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                res = res && deleteRecursive(child);
            }
        }
        if (res) {
            res = fileOrDirectory.delete();
        }
        return res;

    }
}
