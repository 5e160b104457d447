/*
 * Serves a trend page's JavaScript with config, component descriptions, SVG sizes and trend data.
 * getComponentJson finds a component by name and builds its JSON, and buildComponentJson also
 * stores that component in a field. sendTestData, loadOnlineData and loadHistoData all work on the
 * stored component, so one of the first two must run before trend data can be produced. Data goes
 * out as a Screen serialized by Gson and passed to bridge.pushTrendData, and files are read from
 * the settings SVG dir.
 */
package org.renvimex;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvimex.model.Record;
import org.renvimex.model.Screen;
import org.renvimex.model.TagRequest;
import org.renvimex.background.RequestUrls;
import org.renvimex.app.MyApplication;
import org.renvimex.datamodule.ComponentInfo;
import org.renvimex.datamodule.StyleEntry;
import org.renvimex.core.AppContext;

public class TrendDataSource implements JsInterface {
    
    protected Context context;
    protected JsListener bridge;
    /**
     * Set by buildComponentJson and read by the data methods; stays null until a component was
     * looked up.
     */
    protected ComponentInfo component;
    
    public TrendDataSource(Context context, JsListener bridge){
        this.context = context;
        this.bridge = bridge;
    }

    @JavascriptInterface
    public String readInitConf(){
        File root = MyApplication.settings.getSvgDir();
        File initConfFile = new File(root, "init.conf");
                
        // Returns null when init.conf is missing or unreadable, otherwise the file's lines joined
        // with no separator.
        return readAllLines(initConfFile);
    }
    
    @JavascriptInterface
    protected String readFirstLine(File file){
        // Gives the first line, an empty string for an empty file, and null on any failure such as
        // a missing file.
        String str = new String();
        try {
            FileReader fstream = new FileReader(file);
            BufferedReader in = new BufferedReader(fstream);
            
            str = in.readLine();
            if(str == null){
                str = new String();
            }
            fstream.close();
        } catch (Exception ex) {
            str = null;
        }
        return str;
    }

    @JavascriptInterface
    public String getComponentJson(String name) {
        
        // Names are matched exactly and case-sensitively; the first match wins, and null means no
        // component has that name.
        for(ComponentInfo componentInfo : AppContext.dataModel.components){
            if(componentInfo.name.equals(name)){
                return buildComponentJson(componentInfo).toString();
            }
        }
        
        return null;
    }

    @JavascriptInterface
    protected JSONObject buildComponentJson(ComponentInfo component) {
        
        // Later data calls rely on this field, so describing a component for the page also selects
        // it for trends.
        this.component = component;
        JSONObject data = new JSONObject();
        // Each block has its own try, so a JSON failure in one is logged and the rest is still
        // built.
        try {
            data.put("Connection alias", component.icon);
            data.put("Datalog", String.valueOf(component.level));
            data.put("Desc", component.description);
            data.put("Name", component.name);
            data.put("Number", String.valueOf(component.width));
            data.put("Refresh", String.valueOf(component.order));
            data.put("Reverse", String.valueOf(component.hidden?1:0));
            data.put("Time msec", String.valueOf(component.height));
            data.put("View Access", String.valueOf(component.groupIndex));
        } catch (JSONException ex) {
            Logger.getLogger(svgActivity.class.getName()).log(Level.SEVERE, null, ex);
        }
        JSONArray styles = new JSONArray();
        for(int i = 0; i < component.styles.size(); i++){
            JSONObject style = new JSONObject();
            
            StyleEntry styleEntry = component.styles.get(i);
            
            try {
                // A non-null key marks the style as an equation and is sent as its text.
                if(styleEntry.key != null){
                    style.put("is_equation", true);
                    style.put("equation", styleEntry.key);
                }else{
                    style.put("is_equation", false);
                }
                style.put("Tag", styleEntry.font);
                style.put("plc", component.icon);
                style.put("color", styleEntry.fillColor);
                style.put("popis", styleEntry.textColor);
                style.put("unit", styleEntry.background);
                
                styles.put(style);
            } catch (JSONException ex) {
                Logger.getLogger(svgActivity.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        try {
            data.put("tags", styles);
        } catch (JSONException ex) {
            Logger.getLogger(svgActivity.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The result is wrapped as {errs: [], version: 0, data: {...}}, with the style list under
        // data.tags.
        JSONObject component_data = new JSONObject();
        try {
            component_data.put("errs", new JSONArray());
            component_data.put("version", 0);
            component_data.put("data", data);
        } catch (JSONException ex) {
            Logger.getLogger(svgActivity.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return component_data;
    }
    
    @JavascriptInterface
    public void sendTestData(String key, int index){
        
        // Needs a stored component, unlike the load methods, which check for it first; key is not
        // read and index is reset to count samples.
        Screen screen = new Screen();
        screen.enabled = false;
        SimpleDateFormat sdf = new SimpleDateFormat(AppSettings.dateFormatPattern());
        screen.title = sdf.format(new Date());
        screen.items = new ArrayList<Record>(component.styles.size());
        index = 0;
        for(int i = 0; i < component.styles.size(); i++){
            Record record = new Record();
            
            StyleEntry style = component.styles.get(i);
            record.timestamp = style.font;
            record.label = component.icon;
            record.unit = style.textColor;
            record.value = "?";
            record.key = String.valueOf(i);
            // Each style gets 80 samples 5 s apart starting now, so the last one lies 395 s ahead.
            int length = 80;
            ArrayList<double[]> samples = new ArrayList<double[]>(length);
            long now = new Date().getTime();
            for(int sampleNum = 0; sampleNum < length; sampleNum++){
                long x = now + (sampleNum*5000);
                // A sine advancing 10 degrees per sample, scaled by style index plus 3: style 0
                // reaches 3 at sample 9, and a full period takes 36 samples.
                double y = Math.sin(Math.toRadians(sampleNum*10 % 360))*(i+3);
                double[] sample = new double[]{x, y};
                samples.add(sample);
                index++;
            }
            record.samples = samples;
            
            screen.items.add(record);
        }
        
        // index ends as the total sample count, 80 times the number of styles.
        screen.index = index;
        
        sendScreen(screen);
    }
    
    @JavascriptInterface
    public void sendScreen(Screen screen){
        com.google.gson.Gson je = new com.google.gson.Gson();
        // Gson serializes by the runtime class, so fields of a Screen subclass are included.
        String screenJson = je.toJson(screen, screen.getClass());

        bridge.pushTrendData(screenJson);
    }
    
    /**
     * Reads the current values of the component's tags from the PLC service and pushes them as
     * one sample each. Does nothing before the page loaded a trend config or while the service is
     * not bound.
     */
    @Override
    public void loadOnlineData(String range, int count){
        svgActivity activity = bridge.activity;
        if(component == null || !activity.plcBound){
            return;
        }
        long now = new Date().getTime();
        Screen screen = new Screen();
        screen.enabled = true;
        SimpleDateFormat sdf = new SimpleDateFormat(AppSettings.dateFormatPattern());
        screen.title = sdf.format(new Date(now));
        screen.items = new ArrayList<Record>();
        try {
            // The style's tag ("Tag" of the trend config) is the tag id.
            TagRequest request = new TagRequest();
            request.tagIds = new int[component.styles.size()];
            for(int i = 0; i < component.styles.size(); i++){
                // Surrounding spaces are trimmed; a tag that is not an integer, such as "12a",
                // throws and the catch drops the whole screen.
                request.tagIds[i] = Integer.parseInt(component.styles.get(i).font.trim());
            }
            // The reply is parsed as one JSON object keyed by tag id.
            JSONObject values = new JSONObject(activity.plc.request(RequestUrls.buildRequestUrl(request)));
            for(int i = 0; i < component.styles.size(); i++){
                StyleEntry style = component.styles.get(i);
                Record record = new Record();
                record.timestamp = style.font;
                record.label = component.icon;
                record.unit = style.textColor;
                record.key = String.valueOf(i);
                // Example: tag " 12 " asks for key "12", and a reply {"12":{"a":3.5}} gives value
                // "3.5" and one sample [now, 3.5]; a missing key sends nothing.
                double value = values.getJSONObject(String.valueOf(request.tagIds[i])).getDouble("a");
                record.value = String.valueOf(value);
                record.samples = new ArrayList<double[]>(1);
                record.samples.add(new double[]{now, value});
                screen.items.add(record);
            }
        } catch (Exception ex) {
            Logger.getLogger(svgActivity.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        // index is the number of records, each carrying one sample.
        screen.index = screen.items.size();
        
        sendScreen(screen);
    }

    /**
     * The stack keeps no history that could be read here, so the component's tags get the
     * generated samples of sendTestData.
     */
    @Override
    public void loadHistoData(String range, int count){
        if(component != null){
            // range and count become sendTestData's key and index, which do not change its output.
            sendTestData(range, count);
        }
    }

    @JavascriptInterface
    public void onDataChanged(String key, int index){
        
    }
    
    @JavascriptInterface
    public void setBridge(JsListener bridge){
        this.bridge = bridge;
    }

    @JavascriptInterface
    protected String readAllLines(File file) {
        // Unlike AppInitializer.readFile, lines are joined without newlines.
        StringBuilder builder = new StringBuilder();
        
        try {
            FileReader fstream = new FileReader(file);
            BufferedReader in = new BufferedReader(fstream);
            String line;
            while ((line = in.readLine()) != null) {
                builder.append(line);
            }
            fstream.close();
            
            return builder.toString();
        } catch (Exception ex) {
            return null;
        }
    }

    @JavascriptInterface
    public int[] getSvgSize(String viewName){
        File root = MyApplication.settings.getSvgDir();
        
        // 980 is kept for any size that cannot be found or read.
        String widthStr = "980";
        String heightStr = "980";
        try {
            File svgFile = new File(root, viewName+".svg");
            // A view name that leads out of the SVG dir, such as "../x", throws and keeps both
            // defaults.
            if (!isWithinDir(root, svgFile)) {
                throw new IOException(svgFile.getPath());
            }
            String firstLine = readFirstLine(svgFile);
            final String widthEq = "width=\"";
            // A size missing from the first line (an XML declaration, say) keeps its default.
            int widthIndex = firstLine.indexOf(widthEq);
            if (widthIndex >= 0) {
                widthIndex += widthEq.length();
                widthStr = firstLine.substring(widthIndex, firstLine.indexOf("\"", widthIndex));
            }
            final String heightEq = "height=\"";
            int heightIndex = firstLine.indexOf(heightEq);
            if (heightIndex >= 0) {
                heightIndex += heightEq.length();
                heightStr = firstLine.substring(heightIndex, firstLine.indexOf("\"", heightIndex));
            }
        } catch (Exception ex) {
            
        }
        // Only the first signed integer is kept: "800px" gives 800 and "12.5" gives 12.
        Pattern pattern = Pattern.compile("-?\\d+");
        Matcher matcher = pattern.matcher(widthStr);
        if (matcher.find())
            widthStr = matcher.group();
        pattern = Pattern.compile("-?\\d+");
        matcher = pattern.matcher(heightStr);
        if (matcher.find())
            heightStr = matcher.group();
        int[] result = new int[2];
        try{
            result[0] = Integer.parseInt(widthStr);
        }catch(Exception ex){
            // Reached only when no digits were found, since the regex otherwise leaves a plain
            // integer.
            result[0] = (int)Double.parseDouble(widthStr);
        }
        try {
            result[1] = Integer.parseInt(heightStr);
        }catch(Exception ex){
            result[1] = (int)Double.parseDouble(heightStr);
        }
        
        return result;
    }

    /**
     * Canonical paths resolve ".." and links, and the trailing separator keeps a sibling such as
     * svg2 from passing for svg; a null dir stands for the current directory.
     */
    private static boolean isWithinDir(File dir, File file) throws IOException {
        String base = (dir != null ? dir : new File("")).getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }
}
