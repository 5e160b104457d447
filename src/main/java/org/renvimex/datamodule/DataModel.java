package org.renvimex.datamodule;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;

import org.renvimex.AppInitializer;
import org.renvimex.datamodule.noobfuscate.datalogView;
import org.renvimex.datamodule.noobfuscate.helper;
import org.renvimex.datamodule.trends.trendAdv;

/**
 * The project loaded from projectDir: views (the SVG drawings), trends, datalogs, datalog views,
 * components, accounts, alarms and the project settings. A file that is missing or unparsable
 * leaves its part at the default, mostly an empty list.
 */
public class DataModel
{
	public static boolean debug = false;
	public static Root root = new Root();

	public File projectDir;

	public ArrayList<ViewItem> views = new ArrayList<ViewItem>();
	public List<trendAdv> trends = new ArrayList<trendAdv>();
	public List<Datalog> datalogs = new ArrayList<Datalog>();
	public List<datalogView> datalogViews = new ArrayList<datalogView>();
	public List<ComponentInfo> components = new ArrayList<ComponentInfo>();
	public Accounts accounts = new Accounts();
	public Alarms alarms = new Alarms();
	public AlarmConfig alarmConfig = new AlarmConfig();
	public Config config = new Config();
	public ProjectConfig projectConfig = new ProjectConfig();

	public static class Root
	{
		public Integer id = 0;
	}

	public static class Accounts
	{
		public List<Account> items = new ArrayList<Account>();
	}

	/**
	 * Alarm definitions of alarms.json as parsed. The PLC stack reads the same file.
	 */
	public static class Alarms
	{
		public List<Object> items = new ArrayList<Object>();
	}

	public static class AlarmConfig
	{
		// Milliseconds between alarm list refreshes
		public long refreshInterval = 1000;
	}

	public static class Config
	{
		// "v;<view>" opens that view at start, empty does nothing
		public String startAction = "";
	}

	public static class ProjectConfig
	{
		public boolean allowWrite = false;
		public String path = "";
		public String projectName = "";
	}

	// Content of project.json
	static class ProjectFile
	{
		ProjectConfig projectConfig;
		Config config;
		AlarmConfig alarmConfig;
	}

	public void load()
	{
		Gson gson = new Gson();

		ProjectFile project = read(gson, "project.json", ProjectFile.class);
		if (project != null)
		{
			if (project.projectConfig != null)
			{
				projectConfig = project.projectConfig;
			}
			if (project.config != null)
			{
				config = project.config;
			}
			if (project.alarmConfig != null)
			{
				alarmConfig = project.alarmConfig;
			}
		}

		views = loadViews(gson);
		ProjectFiles.loadViewTrq(projectDir, views);
		trends = readList(gson, "trends.json", trendAdv[].class);
		datalogs = ProjectFiles.loadDatalogs();
		// Reads projectDir of AppContext.dataModel and sets its datalogViews
		helper.readDatalogViews();
		components = readList(gson, "components.json", ComponentInfo[].class);
		accounts.items = readList(gson, "accounts.json", Account[].class);
		alarms.items = readList(gson, "alarms.json", Object[].class);
	}

	/**
	 * One view per SVG file of the project folder, in name order. The entry of views.json with the
	 * same name gives the view's properties.
	 */
	private ArrayList<ViewItem> loadViews(Gson gson)
	{
		ArrayList<ViewItem> list = new ArrayList<ViewItem>();
		ViewItem[] properties = read(gson, "views.json", ViewItem[].class);

		String[] svgFiles = projectDir.list(new SvgNameFilter(this));
		if (svgFiles == null)
		{
			return list;
		}
		Arrays.sort(svgFiles);

		for (String fileName : svgFiles)
		{
			String name = fileName.substring(0, fileName.length() - ".svg".length());

			ViewItem view = null;
			if (properties != null)
			{
				for (ViewItem item : properties)
				{
					if (name.equals(item.name))
					{
						view = item;
						break;
					}
				}
			}
			if (view == null)
			{
				view = new ViewItem();
				view.name = name;
			}

			view.path = fileName;
			if (view.type == null)
			{
				view.type = "view";
			}
			// Refresh period in ms; the view screen polls at half of it
			if (view.order == null)
			{
				view.order = 1000;
			}
			if (view.visible == null)
			{
				view.visible = true;
			}
			list.add(view);
		}

		return list;
	}

	private <T> List<T> readList(Gson gson, String fileName, Class<T[]> type)
	{
		T[] items = read(gson, fileName, type);
		if (items == null)
		{
			return new ArrayList<T>();
		}
		return new ArrayList<T>(Arrays.asList(items));
	}

	private <T> T read(Gson gson, String fileName, Class<T> type)
	{
		try
		{
			// A missing file reads as empty text, which Gson turns into null
			return gson.fromJson(AppInitializer.readFile(new File(projectDir, fileName)), type);
		}
		catch (Exception e)
		{
			EditorPaths.logException(e);
			return null;
		}
	}
}
