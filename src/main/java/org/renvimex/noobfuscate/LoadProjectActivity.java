/*
 * Waits for a project to arrive over FTP and then loads it. onResume starts polling each second
 * for a "project.downloaded" marker in the root dir, starts the FTP server with a Wi-Fi lock,
 * advertises it over mDNS, and stops the background stack. When the marker appears, Timer_Tick
 * shows the unpacking state on the UI thread and hands off to loadNewProject on a timer thread.
 * loadNewProject replaces the project dir with the contents of project.zip, reinitializes the app
 * context and refreshes the screen. onPause undoes the server, mDNS and polling, and onStop also
 * restarts the background stack.
 */
package org.renvimex.noobfuscate;

import com.google.gson.Gson;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

import org.renvimex.BaseActivity;
import org.renvimex.AppInitializer;
import org.renvimex.R;
import org.renvimex.app.MyApplication;
import org.renvimex.background.NativeLib;
import org.renvimex.util.ZipExtractor;
import org.renvimex.core.AppContext;
import org.renvimex.loader.UiThreadRunner;
import org.renvimex.ftp.FtpServerHolder;
import org.swiftp.FTPServerService;

public class LoadProjectActivity extends BaseActivity {
    /**
     * Intent for FTPServerService, created once by startServerOLD and reused by stopServerOLD.
     */
    private Intent serverService = null;
    private Context context;
    protected WifiManager.WifiLock wifiLock;
    /**
     * Guards lockWifi and unlockWifi, so a lock is acquired only once and released only if it was
     * acquired.
     */
    protected boolean wifiLocked = false;
    private TextView tvIP;
    private NsdManager mNsdManager;
    private NsdManager.RegistrationListener mRegistrationListener;
    /**
     * Null while no server runs; stopServer resets it, so the next startServer builds a fresh
     * holder.
     */
    private FtpServerHolder ftp=null;


    ProgressBar pb;
    TextView tv;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loadproject);
        context = getApplicationContext();
        tv = (TextView) findViewById(R.id.loadingprojectpleasewait);
        pb = (ProgressBar) findViewById(R.id.waitloop);
        tv.setText(getString(R.string.readytoloadyourproject));
        // Stays hidden until a downloaded project is detected.
        pb.setVisibility(View.INVISIBLE);
        tvIP = (TextView) findViewById(R.id.myip);
        WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        showActualIP(wm);
        // Shows zero views and trends when no data model is loaded yet.
        showProjectInfo();
    }


    @Override
    public void onPause() {
        stopServer();
        unregisterService();
        // Stops polling so no marker check runs while paused; myTimer is still null if no onResume
        // has run yet.
        if (myTimer != null) {myTimer.cancel();}
        super.onPause();
    }

    @Override
    public void onResume() {

        // stop the background stack shortly after resuming
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyApplication.lifecycleTracker.stopPlcService();
            }
        }, 100);
        startCheckingProject();
        // start the ftp server and announce it over mdns
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startServer();
                // NsdManager needs API level 16 (Jelly Bean).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    registerService(); //register mdns service
                }
            }
        }, 50);
        super.onResume();
    }

    @Override
    protected void onStop() {
        unregisterService();
        stopServer();
        // onPause has already stopped the server and mDNS, and both calls tolerate running a
        // second time; only the stack restart is new here.
        startStack();
        super.onStop();
    }


    public void registerService(){
        // Create the NsdServiceInfo object, and populate it.
        NsdServiceInfo serviceInfo  = new NsdServiceInfo();

      	// The name is subject to change based on conflicts
      	// with other services advertised on the same network.
        String llid=NativeLib.getID(this);
        // Fallback ID used in the service name when NativeLib returns null.
        if (llid==null) {llid = "000000";}
        // Fields are separated by ';', for example "2;000000;android;renviMex".
        serviceInfo.setServiceName("2;" + llid + ";" + "android" + ";" + "renviMex");
        serviceInfo.setServiceType("_scd._tcp.");

        // The advertised port is a constant here, not read from the FTP server holder.
        serviceInfo.setPort(2121);
        // The callbacks do nothing, but unregisterService must pass this same listener instance
        // back to NsdManager.
        mRegistrationListener = new NsdManager.RegistrationListener() {

	        @Override
	        public void onServiceRegistered(NsdServiceInfo serviceInfo) {
	        }

	        @Override
	        public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        	}

			@Override
			public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        			// Service has been unregistered.  This only happens when you call
        			// NsdManager.unregisterService() and pass in this listener.
	        }

	        @Override
	        public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        	}
    	};
    	mNsdManager= (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    	mNsdManager.registerService(
    	        serviceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
    }

    public void unregisterService() {
        if (mNsdManager != null) {
            // Any exception from unregistering is ignored, so a repeat call from onStop after
            // onPause cannot crash the lifecycle.
            try {mNsdManager.unregisterService(mRegistrationListener);
            }   catch (Exception e) {}
            mNsdManager= null;
        }
        mRegistrationListener= null;
    }
    Timer myTimer = null;

    private void startCheckingProject() {
        // A new Timer is created on every resume; onPause cancels the previous one.
        myTimer = new Timer();
        // Delay 0, period 1000 ms: the marker is checked at once and then each second on the
        // Timer's own thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	TimerMethod();
            }
        }, 0, 1000);
    }

    /**
     * Runs on the timer thread. The marker's first line is taken as the project name, and deleting
     * the marker keeps the next tick from loading it again.
     */
    final void TimerMethod() {
        File projectDir = MyApplication.settings.getRootDir();
        File marker = new File(projectDir, "project.downloaded");
        if (marker.exists()) {
        	String projectName = readFile(marker);
            MyApplication.settings.setActiveProject(projectName);
            marker.delete();
            // Timer_Tick touches views, so it must run on the UI thread.
            runOnUiThread(Timer_Tick);
        }
    }

    /**
     * Created during field initialization on the main thread, so posted runnables run on the UI
     * thread.
     */
    Handler handler = new Handler();

    /**
    * shows the unpacking state and loads the new project from a timer thread
    */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
       	 	tv.setText(getText(R.string.unpackingproject));
       	 	pb.setVisibility(View.VISIBLE);
    		// Works as a one-shot: the task cancels its own timer on its first run (delay 0), so
    		// loadNewProject runs once, off the UI thread.
    		Timer t = new Timer();
    		t.schedule(new TimerTask() {

		        @Override
		        public void run() {
			        t.cancel();
	  			    loadNewProject();
		        }
	         }, 0, 1000);
        }
    };

    /**
     * Wipes and recreates the project dir, extracts project.zip, resets and reinitializes the app
     * state, then updates the UI. The status text reports an error if extraction failed.
     */
    final void loadNewProject() {
        File rootDir = MyApplication.settings.getRootDir();
        File extractdir=MyApplication.settings.getProjectDirFile();
        if (extractdir.exists()) {
            try {
				// Deletion failures are ignored; the exception only arises if the dir vanished
				// after the exists check.
				deleteRecursive(extractdir);
			} catch (FileNotFoundException e) {}
        }
        // deleteRecursive removes the directory itself, so it must be recreated before extraction.
        if (!extractdir.exists()) {
            extractdir.mkdirs();
        }

        final boolean unpacked = ZipExtractor.extractZip(new File(rootDir, "project.zip"), extractdir);//unzip new project
        // Nulled before initialize(); showProjectInfo counts a null model as zero views and
        // trends.
        AppContext.dataModel = null;
        // The extract dir's name replaces the name set from the marker in TimerMethod.
        MyApplication.settings.setActiveProject(extractdir.getName());
        AppContext.initialize();
        UiThreadRunner.initProject(this);
        MyApplication.settings.refresh();
        final String name=extractdir.getName();

        runOnUiThread(new Runnable() {
			public void run() {
				showProjectInfo();
                rereadMenu();
    		    tv.setText("");
    		    pb.setVisibility(View.INVISIBLE);
                // A project that failed to unpack is not reported as loaded.
                tv.setText(getText(R.string.project) + " " + name + " "+getText(unpacked ? R.string.loaded : R.string.error)+".");
			}
		});
    }

    /**
     * Returns only the file's first line. It returns "default" if the file is missing or empty,
     * because nextLine throws on an empty file and that exception is swallowed.
     */
    private String readFile(File fl) {
      String result="default";

      StringBuilder text = new StringBuilder((int) fl.length());

      try {
        Scanner scanner = new Scanner(fl);
        String NL = System.getProperty("line.separator");
        try {
          result = text.append(scanner.nextLine()).toString();
        }
        catch (Exception e) {
        }
        finally{
          scanner.close();
        }
      }
      catch (FileNotFoundException e) {
      }
      return result;
    }



    final void showProjectInfo() {
      int noviews=0, notrends=0;
      if (AppContext.dataModel != null) {
        noviews=AppContext.dataModel.views.size();
        notrends=AppContext.dataModel.trends.size();
      }
      TextView tw=(TextView) findViewById(R.id.project_infoid);
      tw.setText(MyApplication.settings.getProjectInfo());
    	tw=(TextView) findViewById(R.id.noviews);
    	tw.setText(getString(R.string.views)+": "+noviews);
	    tw=(TextView) findViewById(R.id.notrends);
	    tw.setText(getString(R.string.trends)+": "+notrends);
    }



    final void startServer() {
    	// lic.txt is written and Wi-Fi locked before the server starts.
    	createLicInfoFile();
    	lockWifi();
    	if (ftp == null) ftp = new FtpServerHolder();
    	ftp.startServer();
    }

    private void startServerOLD() {
        Context context = getApplicationContext();
        //start server only if it isn't started
        if (serverService == null) {
           serverService = new Intent(context, org.swiftp.FTPServerService.class);
        }
        // A service that is already running is left alone and the Wi-Fi is not locked again.
        if (!FTPServerService.isRunning()) {
           startService(serverService);
           lockWifi();
        }
    }

    private void startStack() {
        MyApplication.lifecycleTracker.startPlcService();
    }

    private void stopServer() {
    	unlockWifi();
    	if (ftp != null) ftp.stopServer();
    	ftp = null;
    }

    private void stopServerOLD() {
        Context context = getApplicationContext();
        stopService(serverService);
        unlockWifi();
    }
    private void stopStack() {
        MyApplication.lifecycleTracker.stopPlcService();
    }

    /**
     * Deletes depth-first and stops trying after the first failure. For example, if child a fails,
     * child b is never attempted, f itself is kept, and the result is false. A missing f throws
     * instead.
     */
    public boolean deleteRecursive(File f) throws FileNotFoundException {
        if (!f.exists()) {
            throw new FileNotFoundException(f.getAbsolutePath());
        }

        boolean result = true;
        if (f.isDirectory()) {
            for (File child : f.listFiles()) {
                result = result && deleteRecursive(child);
            }
        }
        return result && f.delete();
    }




    /**
     * Writes a versionInfo as JSON to lic.txt. REG is 0 with no key and 1 with any key, whatever
     * checkCode returns. VERZE takes checkCode's result only if it is >= 0: a result of 3 gives
     * "3", while -1 or no key keeps the default "5".
     */
    private void createLicInfoFile() {
      versionInfo vers=new versionInfo();

      String locid = NativeLib.getID(this);
      if (locid != null) vers.FINGERPRINT=locid;
      Integer ok=-1;
      String regcode=MyApplication.settings.getKey();
      if (regcode==null || regcode.isEmpty()) {
    	  vers.REG=0;
      }
      else {
	      ok = NativeLib.checkCode(regcode);
	      vers.REG=1;
      }
      if (ok >= 0) vers.VERZE = ok + "";
      AppInitializer.saveToAppDir("lic.txt", new Gson().toJson(vers));
    }

    @SuppressLint("NewApi")
    protected void lockWifi() {
        if (!wifiLocked) {
            WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            // Wi-Fi is switched on before the lock is taken, and the IP text is refreshed
            // afterwards.
            wm.setWifiEnabled(true);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "MyWifiLock");
            wifiLock.acquire();
            showActualIP(wm);
            wifiLocked = true;
        }
    }

    //show actual wifi ip address
    protected void showActualIP(WifiManager wm) {
        try{
            int ip = wm.getConnectionInfo().getIpAddress();
            String ipString = String.valueOf((ip & 0xFF)) + "." +
                    String.valueOf((ip >> 8 & 0xFF)) + "." +
                    String.valueOf((ip >> 16 & 0xFF)) + "." +
                    String.valueOf(( ip >> 24 & 0xFF));
            // On any exception the IP line is left as it was.
            tvIP.setText("\n"+getResources().getString(R.string.load_project_connect_at, ipString));
        }catch(Exception e){
        }

    }

    protected void unlockWifi() {
        if (wifiLocked) {
            wifiLock.release();
            wifiLocked = false;
        }
    }

}
