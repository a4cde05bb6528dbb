/*
 * Shows a list of drawing lessons and opens PaintActivity for the chosen one. The lesson list is
 * read from an XML file that is extracted into external storage from XOR-masked zip resources, on
 * the first launch of each app version. onCreate loads preferences, stores the current version and
 * starts UnzipAsyncTask, whose onPostExecute calls buildInterface on the UI thread; buildInterface
 * parses listdata.xml, builds sorted row maps and wires the adapter and click handler. Each row's
 * lock code decides whether a click opens the lesson, asks for a rating, offers a promoted app or
 * opens the more-apps screen. The launch counter, rate lock and per-lesson lock map persist in the
 * activity's private preferences through LoadSettings and SaveSettings, and subclasses supply the
 * ad hooks.
 */
package org.torvinia.wllrq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract because a subclass must provide setAdView, showAdFullscreen and destroyAd; everything
 * else about the list, locks and extraction lives here.
 */
public abstract class LessonListActivity extends Activity {

	/**
	 * Assigned in buildInterface to the instance that last built its list; being static, it is
	 * shared by all instances.
	 */
	static LessonListActivity activity;
	
    /**
     * Lock codes come from each lesson's lock element and are switched on by the click handler and
     * by SimplestAdapter.getView. As final fields with constant initializers they are constant
     * variables, which is what lets them serve as case labels.
     */
    final int LOCK_NO = 0;
    double lockNoScale = lockNoScale(88);
    final int LOCK_RATE = 1;
    int lockRateScale = lockRateScale(57);
    final int LOCK_BUY = 2;
    double lockBuyScale = lockBuyScale(54);
    final int LOCK_POLL = 3;
    int lockPollScale = lockPollScale(57);
    final int LOCK_VIDEO = 4;
    int lockVideoScale = lockVideoScale(54);
    final int LOCK_PROMOTE = 5;
    int lockPromoteScale = lockPromoteScale(33);
    final int LOCK_MOREAPPS = 100;
    int lockMoreAppsScale = lockMoreAppsScale(59);
    
    /**
     * Keys of each row map built in buildInterface; getView and the click handler read the same
     * keys back, so all three places must agree.
     */
    final String ATTRIBUTE_NAME_TEXT = "text";
    double textNameScale = textNameScale(34);
	final String ATTRIBUTE_NAME_TEXT2 = "text2";
    double text2NameScale = text2NameScale(96);
	final String ATTRIBUTE_NAME_IMAGE = "image";
	int imageNameScale = imageNameScale(44);
	final String ATTRIBUTE_NAME_RATE = "rate";
	double rateNameScale = rateNameScale(94);
	final String ATTRIBUTE_NAME_RATE2 = "ratedescr";
	int rate2NameScale = rate2NameScale(26);
	final String ATTRIBUTE_NAME_LOCK = "lock";
	int lockNameScale = lockNameScale(32);
	final String ATTRIBUTE_NAME_ORDER = "order";
	int orderNameScale = orderNameScale(83);
	final String ATTRIBUTE_NAME_ID = "id";
	int idNameScale = idNameScale(111);
	final String ATTRIBUTE_NAME_STEPS = "steps";
	int stepsNameScale = stepsNameScale(90);
	final String LOG_TAG = "myLogs";
	int logTagScale = logTagScale(98);
	/**
	 * Drawable names indexed by rate minus one, so a lesson's rate must be 1 to 5: rate 3 picks
	 * rate3, while 0 or 6 throws ArrayIndexOutOfBoundsException in buildInterface.
	 */
	String RateImage[] = new String[]{"rate1", "rate2", "rate3", "rate4", "rate5"};
	int rateImageScale = rateImageScale(80);

	ListView lstMain;

	/**
	 * Parallel arrays filled per lesson element in document order, so index i in each refers to
	 * the i-th lesson node; the row maps built from them are sorted separately afterwards.
	 */
	int []arID;
	String []arTitle;
	int []arSteps;
	int []arRate;
	int []arLock;
	int []arOrder;
	String[] arImg;
	
	
	/**
	 * buildInterface shows the rate dialog only when the persisted launch counter equals this
	 * value while still locked; with 3, that is the third list build.
	 */
	private int nMaxLaunchCounter = 3;
	private long LaunchCounter = 0;
	/**
	 * Stays true until the user is sent to rate the app; persisted as ItemsLock, and LoadSettings
	 * clears it when there is no market URI.
	 */
	private boolean isLocked = true;
	private AppRateHelper mtools;
	/**
	 * When not locked, two back presses within PERIOD milliseconds exit; lastPressedTime holds the
	 * event time of the earlier press.
	 */
	private long lastPressedTime;
	private static final int  PERIOD = 2000;
	ResourceHelper resources;
	int appStoreID;
	int scaleA = computeA(87);
	/**
	 * lastVersion comes from preferences in LoadSettings and is 0 on a first run; extraction
	 * happens only while it is below currentVersion.
	 */
	int currentVersion;
	int lastVersion;
	double scaleB = computeB(76);
	int scaleC = computeC(43);
	String appID;
	int scaleD = computeD(93);
	/**
	 * Maps lesson ID to lock code; it is restored from map_ preference keys, merged with the
	 * file's codes in buildInterface and written back by SaveSettings.
	 */
	Map<Integer, Integer> mapLocks = new HashMap<Integer, Integer>();
	/**
	 * promoteText and promotePackage are filled by PromoteAsyncTask on its worker thread; the
	 * click handler uses them only after onPostExecute has set promoteReady.
	 */
	String promoteText;
	String promotePackage;
	int scaleE = computeE(129);
	boolean isDebuggable = false;
	int scaleF = computeF(93);
	protected boolean amazonVersion = false;
	double scaleG = computeG(86);
	int scaleH = computeH(82);
	int scaleI = computeI(15);
	double scaleJ = computeJ(97);
	boolean promoteReady = false;
	double scaleK = computeK(32);
	int scaleL = computeL(99);
	double scaleM = computeM(77);
	double scaleN = computeN(49);
	double scaleO = computeO(96);
	/**
	 * When true, a header row sits at list position 0, so every lesson's list position is one more
	 * than its data index.
	 */
	boolean bShowMoreApps = false;
	int scaleP = computeP(43);
	/**
	 * lessonShowCounter counts lessons actually opened from the list, while the static
	 * nViewLessons counts every non-header click across all instances.
	 */
	int lessonShowCounter = 0;
	int scaleQ = computeQ(96);
    static int nViewLessons = 0;
	/**
	 * Cleared when the list was built offline; onResume then calls setAdView whenever this is
	 * false and the device is online.
	 */
	boolean hasAd = true;
	int scaleR = computeR(114);
	/**
	 * Holds one SKU string and a set containing just that string; the constructor is private, so
	 * only code inside LessonListActivity can create one.
	 */
	public class MySKU {
		private String sku;
		private Set<String> SKUS;
		
		private MySKU(String sku) {
			this.SKUS = new HashSet<String>();
			this.SKUS.clear();
			this.sku = sku;
			this.SKUS.add(sku);
		}
		public String getSku(){
			return sku;
		}
		public Set<String> getAll(){
			return SKUS;
		}
	}
	
	public MySKU sku;


    protected void onPause() {
        super.onPause();
    }

    /**
     * mtools is created in onCreate, which runs before any onResume, so the online check here can
     * rely on it.
     */
    public void onResume() {
        super.onResume();
        if (!hasAd && mtools.isOnline()){
            LinearLayout list = (LinearLayout)findViewById(R.id.bglist);
            setAdView(list);
        }
    }

	/**
	 * Persists the launch counter, lock flag and lock map each time the activity stops being
	 * visible.
	 */
	protected void onStop() {
		super.onStop();

		SaveSettings();
	}
    
	/**
	 * Consumes Back on ACTION_DOWN. While locked, a dialog offers to exit, to rate or to stay;
	 * otherwise a second press within PERIOD is needed. ACTION_UP returns false, and other keys
	 * fall through to false rather than to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	   if (keyCode == KeyEvent.KEYCODE_BACK) {
		switch (event.getAction()) {
		  case KeyEvent.ACTION_DOWN:
			if (isLocked) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(resources.getString("dlg_exit_title"));
				alert.setMessage(resources.getString("dlg_exit_msg"));
				alert.setIcon(R.drawable.ic_launcher);
				alert.setCancelable(false);
				alert.setPositiveButton(resources.getString("dlg_btn_yes"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
                            finish();
                            showAdFullscreen();
						}
				    });
				alert.setNeutralButton(resources.getString("dlg_btn_rate"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							mtools.openRateApp();
							// Rating from the exit dialog unlocks at once and saves it, so later
							// launches skip both the rate prompts and this dialog.
							isLocked = false;
							SaveSettings();
						}
					});
				alert.setNegativeButton(resources.getString("dlg_btn_no"),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
				alert.show();
			}
			else {
				// Compares this press's down time with the event time saved from the previous
				// press. With a first press at 10000 ms saved, a second at 11500 gives 1500 < 2000
				// and exits; one at 12500 only shows the toast again and saves the new time.
				if ((event.getDownTime()
						- lastPressedTime) < PERIOD) {
		                finish();
		                showAdFullscreen();
				} else {
					Toast.makeText(getApplicationContext(),
									resources.getString("back_text"),
									Toast.LENGTH_SHORT).show();
					lastPressedTime = event.getEventTime();
				}
			}
		    return true;
		  case KeyEvent.ACTION_UP:
		    return false;
		}
	   }
	   return false;
	}	
	
    double lockNoScale(int auto) {
    	double punk = auto * Math.cos(177.0) + auto * Math.sin(177.0);
    	return punk;
    }
	int lockRateScale(int auto) {
    	int punk = auto * 57 + auto * 78 - 57;
    	return punk;
    }
	double lockBuyScale(int auto) {
    	double punk = auto * Math.cos(74.0) + auto * Math.sin(74.0);
    	return punk;
    }
	int lockPollScale(int auto) {
    	int punk = auto * 47 - auto * 10 + 10;
    	return punk;
    }
	int lockVideoScale(int auto) {
    	int punk = auto * 54 + auto * 25 - 81;
    	return punk;
    }
	int lockPromoteScale(int auto) {
    	int punk = auto * 8 - auto * 25 + 61;
    	return punk;
    }
	int lockMoreAppsScale(int auto) {
    	int punk = auto * 42 - auto * 17 + 88;
    	return punk;
    }
	double textNameScale(int auto) {
    	double punk = auto * Math.cos(350.0) + auto * Math.sin(350.0);
    	return punk;
    }
	double text2NameScale(int auto) {
    	double punk = auto * Math.cos(225.0) + auto * Math.sin(225.0);
    	return punk;
    }
	int imageNameScale(int auto) {
    	int punk = auto * 44 + auto * 9 - 85;
    	return punk;
    }
	double rateNameScale(int auto) {
    	double punk = auto * Math.cos(124.0) + auto * Math.sin(124.0);
    	return punk;
    }
	int rate2NameScale(int auto) {
    	int punk = auto * 26 + auto * 52 - 58;
    	return punk;
    }
	int lockNameScale(int auto) {
    	int punk = auto * 32 + auto * 17 - 87;
    	return punk;
    }
	int orderNameScale(int auto) {
    	int punk = auto * 79 - auto * 4 + 5;
    	return punk;
    }
	int idNameScale(int auto) {
    	int punk = auto * 35 - auto * 76 + 13;
    	return punk;
    }
	int stepsNameScale(int auto) {
    	int punk = auto * 90 + auto * 29 - 19;
    	return punk;
    }
	int logTagScale(int auto) {
    	int punk = auto * 98 + auto * 39 + 0;
    	return punk;
    }
	int rateImageScale(int auto) {
    	int punk = auto * 80 + auto * 22 - 53;
    	return punk;
    }
	int computeA(int auto) {
    	int punk = auto * 34 - auto * 53 + 42;
    	return punk;
    }
	double computeB(int auto) {
    	double punk = auto * Math.cos(54.0) + auto * Math.sin(54.0);
    	return punk;
    }
	int computeC(int auto) {
    	int punk = auto * 39 - auto * 4 + 42;
    	return punk;
    }
	int computeD(int auto) {
    	int punk = auto * 44 - auto * 49 + 62;
    	return punk;
    }
	int computeE(int auto) {
    	int punk = auto * 96 - auto * 33 + 54;
    	return punk;
    }
	int computeF(int auto) {
    	int punk = auto * 93 + auto * 17 - 8;
    	return punk;
    }
	double computeG(int auto) {
    	double punk = auto * Math.cos(334.0) + auto * Math.sin(334.0);
    	return punk;
    }
	int computeH(int auto) {
    	int punk = auto * 82 + auto * 34 - 22;
    	return punk;
    }
	int computeI(int auto) {
    	int punk = auto * 15 + auto * 52 - 3;
    	return punk;
    }
	double computeJ(int auto) {
    	double punk = auto * Math.cos(86.0) + auto * Math.sin(86.0);
    	return punk;
    }
	double computeK(int auto) {
    	double punk = auto * Math.cos(289.0) + auto * Math.sin(289.0);
    	return punk;
    }
	int computeL(int auto) {
    	int punk = auto * 1 - auto * 98 + 64;
    	return punk;
    }
	double computeM(int auto) {
    	double punk = auto * Math.cos(172.0) + auto * Math.sin(172.0);
    	return punk;
    }
	double computeN(int auto) {
    	double punk = auto * Math.cos(283.0) + auto * Math.sin(283.0);
    	return punk;
    }
	double computeO(int auto) {
    	double punk = auto * Math.cos(348.0) + auto * Math.sin(348.0);
    	return punk;
    }
	int computeP(int auto) {
    	int punk = auto * 43 + auto * 29 - 95;
    	return punk;
    }
	int computeQ(int auto) {
    	int punk = auto * 96 + auto * 19 - 84;
    	return punk;
    }
	int computeR(int auto) {
    	int punk = auto * 96 - auto * 18 + 6;
    	return punk;
    }
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Both helpers are created before LoadSettings because it calls mtools.getMarketURI, and
		// the unzip task later uses resources.extStore.
		resources = new ResourceHelper(this);
		mtools = new AppRateHelper(this);

    	// Sets lastVersion, which UnzipAsyncTask compares with currentVersion to decide whether to
    	// extract.
    	LoadSettings();
    	
		//define current version
		try {
			currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// With the package lookup failing, version 1 is used, so a first run with lastVersion
			// 0 still extracts.
			currentVersion = 1;
		}

    	// onPreExecute runs inside execute, but onPostExecute is posted to the main thread and so
    	// runs after this method has called setContentView; buildInterface can therefore find its
    	// views.
    	new UnzipAsyncTask(this).execute();
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
		// The current version is stored right away. The running task already holds the older value
		// in its field, and the next launch will see the versions as equal and skip extraction,
		// unless the extraction failed and stored the older value again.
		ed.putInt("LastVersion", currentVersion);
        ed.commit();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
   }

	/**
	 * Runs once extraction has finished or been skipped. It counts the launch and may prompt for a
	 * rating, adds the ad and starts the promotion download when online, parses listdata.xml into
	 * row maps sorted by order, merges lock codes into mapLocks and installs the adapter and the
	 * click handler.
	 */
	protected void buildInterface() {
		appID = getPackageName();
		activity = this;
		appStoreID = mtools.getAppStoreID();
		
		// The counter is persisted, so it counts list builds across launches. At 3 with the lock
		// still set, the dialog shows: a positive result unlocks, a negative one steps back to 2
		// so the next build asks again, and zero leaves it at 3, after which later builds pass the
		// value without asking.
		LaunchCounter++;
		if (LaunchCounter == nMaxLaunchCounter && isLocked){
			int retval = mtools.showRateDialog();
			if (retval > 0) {
				if (isLocked) {
					isLocked = false;
					SaveSettings();
				}
			}
			if (retval < 0) {
				LaunchCounter--;
			}
		}
		
		LinearLayout list = (LinearLayout)findViewById(R.id.bglist);
		if (mtools.isOnline()) {
			setAdView(list);
			PromoteAsyncTask task = new PromoteAsyncTask();
			// The promotion XML URL comes from a string resource; the task's results feed the
			// LOCK_PROMOTE case of the click handler.
			task.execute(new String[]{ getResources().getString(R.string.url_promo_xml)	});
		}
		else {
			hasAd = false;
		}
		lstMain = (ListView) findViewById(R.id.list);
		Document doc = null;
		try {
			// When opening the extracted file throws an IOException, the activity finishes and the
			// method returns before anything touches the null document.
			doc = AppRateHelper.getXMLDocument(new FileInputStream(resources.extStore.getAbsolutePath()+"/assets/"+"listdata.xml"));
        } catch (IOException e1) {
            e1.printStackTrace();
            finish();
            return;
        }

		Element root = doc.getDocumentElement();
		NodeList Nodes = root.getElementsByTagName("lesson");
		int cntList = Nodes.getLength();
		// With exactly one lesson, its PaintActivity starts at once as lessonID 1 with oneLesson
		// true, and the list is still built underneath. counter is steps plus one, so 12 steps
		// gives 13.
		if (cntList == 1) {
			Node node = Nodes.item(0);
			Element eElement = (Element) node;
			Intent intent = new Intent(this, PaintActivity.class);
			intent.putExtra("title", eElement.getElementsByTagName("name").item(0).getTextContent().toString());
			intent.putExtra("lessonID", 1);
			intent.putExtra("counter", Integer.parseInt(eElement.getElementsByTagName("steps").item(0).getTextContent())+1);
			intent.putExtra("oneLesson", true);
			startActivity(intent);
		}
		Log.v(LOG_TAG, "Tuts count: "+cntList);
		arID = new int[cntList];
		arTitle = new String[cntList];
		arSteps = new int[cntList];
		arLock = new int[cntList];
		arRate = new int[cntList];
		arOrder = new int[cntList];
		for (int i=0;i<Nodes.getLength();i++){
			Node node = Nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) node;
	            // A lesson may give its id as a child element or as an attribute; without an id
	            // element, item(0) is null and the NullPointerException falls back to the
	            // attribute.
	            try {
					arID[i] = Integer.parseInt(eElement.getElementsByTagName("id").item(0).getTextContent());
	            } catch(NullPointerException e) {
	                arID[i] = Integer.parseInt(eElement.getAttribute("id"));
	            }
	            // A name element suffixed with the locale's uppercase country code, such as
	            // name_DE, is preferred; without one, the plain name element is used.
	            try {
					arTitle[i] = eElement.getElementsByTagName("name_"+resources.locale.getCountry()).item(0).getTextContent().toString();
	            } catch(NullPointerException e) {
                    arTitle[i] = eElement.getElementsByTagName("name").item(0).getTextContent().toString();
	            }
				// Turns the two-character sequence backslash and n in the XML text into a real
				// line break.
				arTitle[i] = arTitle[i].replace("\\n", System.getProperty("line.separator"));
				arSteps[i] = Integer.parseInt(eElement.getElementsByTagName("steps").item(0).getTextContent());
				arRate[i] = Integer.parseInt(eElement.getElementsByTagName("rate").item(0).getTextContent());
				arLock[i] = Integer.parseInt(eElement.getElementsByTagName("lock").item(0).getTextContent());
				arOrder[i] = Integer.parseInt(eElement.getElementsByTagName("order").item(0).getTextContent());
			}
		}

		lstMain = (ListView) findViewById(R.id.list);
		lstMain.setBackgroundDrawable(resources.getDrawable("bg"));
		// Icon paths of the lessons
		String []arImg = new String[cntList];
		for (int i=0;i<cntList;i++){
			// Icon path relative to the extracted assets folder, with the id padded to two digits:
			// id 7 gives lesson07/icon.png and id 123 gives lesson123/icon.png.
			arImg[i] = String.format("lesson%02d/icon.png", arID[i]);
		}

		String sSeries = resources.getString("app_series");
		String sName = resources.getString("app_category");
		Nodes = root.getElementsByTagName("name");
		// The root's own name child becomes the title only when the first name element in document
		// order sits directly under the root; when that first hit belongs to a lesson,
		// app_category stays.
		if (Nodes.getLength() > 0 && Nodes.item(0).getParentNode() == root){
			sName = Nodes.item(0).getFirstChild().getNodeValue();
		}
		setTitle(sSeries+": "+sName);

		String[] RateDescr = resources.getStringArray("diflevels");
		String []arRatesText = new String[cntList];
		for (int i=0;i<cntList;i++){
			// Ratings are 1-based: rate 2 selects diflevels[1] here and rate2 in the next loop.
			arRatesText[i] = RateDescr[arRate[i]-1];
		}
		String []arRatesImg = new String[cntList];
		for (int i=0;i<cntList;i++){
			arRatesImg[i] = RateImage[arRate[i]-1];
		}
		// создаем коллекцию для элементов
	    ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>(
	    		cntList);
	    Map<String, Object> m;
	    for (int i = 0; i < cntList; i++) {
	      m = new HashMap<String, Object>();
		  m.put(ATTRIBUTE_NAME_TEXT, arTitle[i]);
		  m.put(ATTRIBUTE_NAME_TEXT2, arSteps[i]+" "+resources.getString("steps"));
		  m.put(ATTRIBUTE_NAME_IMAGE, arImg[i]);
		  m.put(ATTRIBUTE_NAME_RATE, arRatesImg[i]);
		  m.put(ATTRIBUTE_NAME_RATE2, arRatesText[i]);
		  m.put(ATTRIBUTE_NAME_LOCK, arLock[i]);
		  m.put(ATTRIBUTE_NAME_ORDER, arOrder[i]);
		  m.put(ATTRIBUTE_NAME_ID, arID[i]);
		  m.put(ATTRIBUTE_NAME_STEPS, arSteps[i]);
		  // добавляем в коллекцию
		  data.add(m);
		}
		// Sorts rows by ascending order value; Collections.sort is stable, so lessons with equal
		// order keep their document order.
		Collections.sort(data, new Comparator<Map<String, Object>>() {

			public int compare(Map<String, Object> arg0,
					Map<String, Object> arg1) {
				return Integer.parseInt(arg0.get(ATTRIBUTE_NAME_ORDER).toString()) -
				Integer.parseInt(arg1.get(ATTRIBUTE_NAME_ORDER).toString()); 
				}
			});
        // An ID missing from mapLocks takes the file's code. A stored LOCK_NO is replaced by a
        // nonzero file code, and any other stored code is kept. For an ID that appears twice in
        // the file, the same rule applies in sorted order.
        for (int i = 0;i<data.size(); i++){
        	int LockID  =  Integer.parseInt(data.get(i).get(ATTRIBUTE_NAME_LOCK).toString());
        	int ID  =  Integer.parseInt(data.get(i).get(ATTRIBUTE_NAME_ID).toString());
        	if (!mapLocks.containsKey(ID)){
            	mapLocks.put(ID, LockID);
        	}
        	else if (mapLocks.get(ID) == LOCK_NO && LockID != LOCK_NO) {
            	mapLocks.remove(ID);
            	mapLocks.put(ID, LockID);
        	}
        }
        
		// массив имен атрибутов, из которых будут читаться данные
		String[] from = new String[] { ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_TEXT2, ATTRIBUTE_NAME_IMAGE, ATTRIBUTE_NAME_RATE, ATTRIBUTE_NAME_RATE2,
				ATTRIBUTE_NAME_LOCK, ATTRIBUTE_NAME_ORDER, ATTRIBUTE_NAME_ID, };
		// массив ID View-компонентов, в которые будут вставлять данные
		int[] to = new int[] { };

		// создаем адаптер
		SimplestAdapter sAdapter = new SimplestAdapter(this, data, R.layout.li,
				from, to);
		// The header appears only outside the Amazon store, in a non-Amazon build, and with a
		// nonempty more-apps URL.
		bShowMoreApps = (appStoreID != AppRateHelper.APPSTORE_AMAZON) & !amazonVersion &&
				getResources().getString(R.string.url_moreapps).length() > 0;
		if (bShowMoreApps) {
			// Added before setAdapter, as older Android versions require for header views.
			lstMain.addHeaderView(getMoreAppsView(this));
		}

		// определяем список и присваиваем ему адаптер
		lstMain.setAdapter(sAdapter);
		// присвоим обработчик нажатий
		lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The header row opens the more-apps screen; any other row is mapped back to its row
			// map and handled by its lock code.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (bShowMoreApps && position==0){
					Log.v(LOG_TAG, "LOCK_MOREAPPS CLick");
					showMoreApps();
				}
				else {
					// With the header shown, list position 3 maps to data index 2; without it,
					// positions and indexes match.
					nViewLessons++;
					int Shift = 0;
					if (bShowMoreApps){
						Shift = 1;
					}
					int LockID = Integer.parseInt(data.get(position-Shift).get(ATTRIBUTE_NAME_LOCK).toString());
					int ID = Integer.parseInt(data.get(position-Shift).get(ATTRIBUTE_NAME_ID).toString());
					int counter = Integer.parseInt(data.get(position-Shift).get(ATTRIBUTE_NAME_STEPS).toString());
					String Title = data.get(position-Shift).get(ATTRIBUTE_NAME_TEXT).toString();
					boolean bShowLesson = false;
					switch (LockID) {
					// While locked, the user is asked to unlock by rating. A false answer still
					// opens the lesson outside the Amazon store. A true answer unlocks and saves,
					// opens the store page instead of the lesson, and redraws the rows so their
					// lock icons update.
					case LOCK_RATE:
						if (isLocked){
							String dlg_title = resources.getString("dlg_unlock_title");
							String dlg_msg = resources.getString("dlg_unlock_msg");
							bShowLesson = mtools.getYesNoWithExecutionStop(dlg_title, dlg_msg);
							if (!bShowLesson){
								if (appStoreID != AppRateHelper.APPSTORE_AMAZON){
									bShowLesson = true;
								}
							}
							else {
								if (isLocked) {
									isLocked = false;
									SaveSettings();
								}
								bShowLesson = false;
								mtools.openRateApp();
								lstMain.invalidateViews();
							}
						}
						else {
							bShowLesson = true;
						}
					break;
					case LOCK_POLL:
						bShowLesson = true;
						break;
					case LOCK_MOREAPPS:
						Log.v(LOG_TAG, "LOCK_MOREAPPS CLick");
						bShowLesson = false;
						showMoreApps();
						break;
					// The offer appears only when online, when PromoteAsyncTask has finished, and
					// when it found a text. A true answer reports statistics and opens the
					// promoted app's Play Store page instead of the lesson, then clears
					// promoteReady; otherwise the lesson opens.
					case LOCK_PROMOTE:
						Log.v(LOG_TAG, "LOCK_PROMOTE CLick");
						bShowLesson = true;
						boolean bInet = mtools.isOnline();
						bInet = bInet & promoteReady;
						if (promoteText != null & bInet){
							bShowLesson = !mtools.getYesNoWithExecutionStop("", promoteText);
							if (!bShowLesson)
							{
							   mtools.sendStatistic(getPackageName());
							   String url = "https://play.google.com/store/apps/details?id=" + promotePackage;
							   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							   promoteReady = false;
							}
						}
						break;
					case LOCK_BUY:
						String dlg_title = resources.getString("dlg_buypro_title");
						String dlg_msg = resources.getString("dlg_buypro_msg");
						bShowLesson = true;
						break;
					case LOCK_VIDEO:
						bShowLesson = true;
						break;
					// LOCK_BUY, LOCK_VIDEO, LOCK_POLL and LOCK_NO all open the lesson without a
					// dialog.
					case LOCK_NO:
						bShowLesson = true;
						break;
					// An unknown lock code leaves bShowLesson false, so the click opens nothing.
					default:
						break;
					}//switch
					if (bShowLesson) {	 
						lessonShowCounter++;
   						Intent intent = new Intent(LessonListActivity.this, PaintActivity.class);
   						intent.putExtra("title", Title);
   						intent.putExtra("lessonID", ID);
   						// Passes steps plus one, matching the single-lesson path in
   						// buildInterface.
   						intent.putExtra("counter", counter+1);
   						intent.putExtra("oneLesson", false);
   					    startActivity(intent);
            		}
				}
			}
		});
		
		// присвоим обработчик выделения
		lstMain.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Selection events are only logged; clicks go through the item-click listener above.
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(LOG_TAG, "itemSelect: position = " + position + ", id = "
						+ id);
			}

			public void onNothingSelected(AdapterView<?> parent) {
				Log.d(LOG_TAG, "itemSelect: nothing");
			}
		});

	}
	
	/**
	 * Keeps a row's child views on the row through setTag, so a recycled row skips findViewById
	 * and the one-time sizing and styling.
	 */
	static class ViewHolder {
	    FrameLayout icoFrame;
	    LinearLayout textLayout;
	    LinearLayout rateLayout;
	    ImageView imageView;
	    ImageView imageLock;
	    TextView txtTitle;
	    TextView txtDescr;
	    ImageView imageRate;
	    TextView txtRate;
		double padA = Math.log(5.0) + 69.0 * Math.sin(25.0);
		int padB = -50;
	    int padC = 5393;
		double padD = Math.cos(210.0) + 58.0;
	    int padE = 4818;
		double padF = Math.log(93.0) + 7.0 * Math.sin(44.0);
	    int padG = 6344;
	    int padH = 249;
	} 
	
	/**
	 * Renders every row itself: buildInterface passes an empty target-ID array, so SimpleAdapter
	 * binds nothing. mData is the sorted list the click handler indexes; when a header exists,
	 * ListView wraps this adapter, so the position seen here already excludes the header.
	 */
	public class SimplestAdapter extends SimpleAdapter {
	    private List<? extends Map<String, ?>> mData;
		double padA = Math.cos(35.0) + 92.0;
		
		public SimplestAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
	        mData = data;
		}

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ViewHolder holder;
			int LockID = Integer.parseInt(mData.get(position).get(ATTRIBUTE_NAME_LOCK).toString());
			int ID = Integer.parseInt(mData.get(position).get(ATTRIBUTE_NAME_ID).toString());
			
			// Margins, icon sizes, fonts and colours from ResourceHelper are applied only when a
			// row is inflated; recycled rows keep them and get only new text, images and lock
			// state below.
			if (convertView == null){
				holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.li, parent, false);
                holder.icoFrame = (FrameLayout) convertView.findViewById(R.id.icoFrame);
                holder.textLayout = (LinearLayout) convertView.findViewById(R.id.textLayout);
                holder.rateLayout = (LinearLayout) convertView.findViewById(R.id.rateLayout);
	            holder.imageView = (ImageView) convertView.findViewById(R.id.imgIco);
	            holder.imageLock = (ImageView) convertView.findViewById(R.id.imgLock);
	            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
	            holder.txtDescr = (TextView) convertView.findViewById(R.id.txtDescr);
	            holder.imageRate = (ImageView) convertView.findViewById(R.id.imgRate);
	            holder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);
				((ViewGroup.MarginLayoutParams) holder.icoFrame.getLayoutParams())
						.setMargins(resources.getDimensPx("layout_margin_left"),
								0,
								0,
								0);
				((ViewGroup.MarginLayoutParams) holder.textLayout.getLayoutParams())
				.setMargins(resources.getDimensPx("layout_margin_left"),
						0,
						0,
						0);
				((ViewGroup.MarginLayoutParams) holder.rateLayout.getLayoutParams())
				.setMargins(0, 
						0,
						resources.getDimensPx("layout_margin_right"),
						0);

				holder.imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
				holder.imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
				holder.imageLock.getLayoutParams().height = resources.getDimensPx("icosize_lock");
				holder.imageLock.getLayoutParams().width = resources.getDimensPx("icosize_lock");
				
				holder.txtTitle.setTextSize(resources.getDimens("fontsize_title"));
				holder.txtTitle.setTextColor(resources.getColor("liTitle"));
				holder.txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
				holder.txtDescr.setTextColor(resources.getColor("liDescr"));
				holder.txtRate.setTextSize(resources.getDimens("fontsize_descr"));
				holder.txtRate.setTextColor(resources.getColor("liDescr"));
				holder.imageRate.getLayoutParams().height = resources.getDimensPx("icosize_rate");

				convertView.setTag(holder);
			}	
			else {
				holder = (ViewHolder)convertView.getTag();
			}

			holder.txtTitle.setText(mData.get(position).get(ATTRIBUTE_NAME_TEXT).toString());
			holder.txtDescr.setText(mData.get(position).get(ATTRIBUTE_NAME_TEXT2).toString());
			holder.imageRate.setImageDrawable(resources.getDrawable(mData.get(position).get(ATTRIBUTE_NAME_RATE).toString()));
		    holder.txtRate.setText(mData.get(position).get(ATTRIBUTE_NAME_RATE2).toString());
			// Icons use GLOBAL.alfaOff unless the row shows a lock icon, which switches to
			// GLOBAL.alfaOn.
			int alpha = GLOBAL.alfaOff;
			switch (LockID) {
			case LOCK_NO:
				holder.imageLock.setVisibility(View.GONE);
				break;
			case LOCK_RATE:
				// The rate lock icon appears only when the store is Amazon and the app is still
				// locked; in every other case the row shows no lock.
				if (appStoreID == AppRateHelper.APPSTORE_AMAZON & isLocked) {
					holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_rate"));
					holder.imageLock.setVisibility(View.VISIBLE);
					alpha = GLOBAL.alfaOn;
				}
				else {
					holder.imageLock.setVisibility(View.GONE);
				}
				break;
			case LOCK_BUY:
				holder.imageLock.setImageDrawable(resources.getDrawable("ico_lock_buy"));
				holder.imageLock.setVisibility(View.VISIBLE);
				alpha = GLOBAL.alfaOn;
				break;
			case LOCK_POLL:
				holder.imageLock.setVisibility(View.GONE);
				break;
			case LOCK_VIDEO:
				holder.imageLock.setVisibility(View.GONE);
				break;
				default:
				holder.imageLock.setVisibility(View.GONE);
				break;
			}
			try {
	            // Decodes the icon from the extracted assets on every bind; decodeFile returns
	            // null for a missing or unreadable file, and the default icon is used instead.
	            Bitmap icon = BitmapFactory.decodeFile(resources.extStore.getAbsolutePath() + "/assets/"
	                    + mData.get(position).get(ATTRIBUTE_NAME_IMAGE).toString());
	            if (icon != null) holder.imageView.setImageBitmap(icon);
	            else holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
				holder.imageView.setAlpha(alpha);
	        }
	        catch (NullPointerException e) {
	            e.printStackTrace();
	            Log.d(LOG_TAG, "File not found: " + mData.get(position).get(ATTRIBUTE_NAME_IMAGE).toString());
				holder.imageView.setImageDrawable(resources.getDrawable("icon_default"));
	        }

			return convertView;
	    }
	}

	/**
	 * setAdView receives the list's root layout and is called from buildInterface and onResume;
	 * showAdFullscreen runs right after finish on both exit paths of onKeyDown.
	 */
	public abstract void setAdView(LinearLayout layout);

	public abstract void showAdFullscreen();
	
	public abstract void destroyAd();
	
	/**
	 * Downloads the promotion XML and picks one app to offer: the first entry, starting from an
	 * index set by this app's ad entry, that is not installed on the device.
	 */
	public class PromoteAsyncTask extends AsyncTask<String, String, Void> {
		NodeList Nodes;
		int promoteID = 0;
		int spareIndex = 1013;
		@Override
		protected Void doInBackground(String... params) {
			Document doc = mtools.getXMLDocument(params[0]);
			if (doc != null) {
					doc.getDocumentElement().normalize();
					double p4 = Math.sin(348.0);
					Element root = doc.getDocumentElement();
					Locale current = getResources().getConfiguration().locale;
					double p6 = Math.sin(4.0) * Math.cos(4.0) + 69.0;
					double p7 = p6 + 49.0 + Math.tan(4.0);
					Log.w("Locale", current.getCountry().toLowerCase());
					Nodes = root.getElementsByTagName("ad");
					// appID is set in buildInterface before this task starts. The ad entry whose
					// packageid equals it sets promoteID, where the app search begins; with
					// several matches the last wins, and with none the search starts at 0.
					for (int i=0; i<Nodes.getLength();i++){
						Node ad = Nodes.item(i);
						if (ad.getNodeType() == Node.ELEMENT_NODE) {
						    Element eElement = (Element) ad;
							String ID = eElement.getElementsByTagName("packageid").item(0).getTextContent();
							double p8 = Math.sin(49.0) * Math.cos(49.0) + 65.0;
							double p9 = p8 + 72.0 + Math.tan(49.0);
						    if (ID.equals(appID)){
						    	promoteID = Integer.parseInt(eElement.getElementsByTagName("idapp").item(0).getTextContent());
						    }
						}
					}
					Nodes = root.getElementsByTagName("app");
					// promoteID 2 skips the first two app entries. The first entry that is not
					// installed supplies promotePackage and promoteText, preferring text_ plus the
					// lowercase country code, such as text_de, and the task then stops.
					for (int i=promoteID;i<Nodes.getLength();i++){
						Node app = Nodes.item(i);
						if (app.getNodeType() == Node.ELEMENT_NODE) {
						    Element eElement = (Element) app;
							String ID = eElement.getElementsByTagName("packageid").item(0).getTextContent();
							double p12 = Math.cos(130.0) + 56.0;
							double p13 = p12 + 49.0 + Math.sin(130.0);
						    if (!isInstalled(ID)){
						    	try {
						    		promoteText = eElement.getElementsByTagName("text_"+current.getCountry().toLowerCase()).item(0).getTextContent();
						    	}
						    catch(NullPointerException e) {
						    		promoteText = eElement.getElementsByTagName("text").item(0).getTextContent();
						    }
						    	promotePackage = ID;
								double p14 = Math.sin(277.0);
								double p15 = p14 + Math.tan(277.0);
						    	return null;
						    }
						}					
					}
			}//document
			return null;
		}
	    /**
	     * A package counts as installed when getPackageInfo finds it; NameNotFoundException is the
	     * only way to get false.
	     */
	    private boolean isInstalled(String uri) {
	        PackageManager pm = getPackageManager();
	        boolean installed = true;
	        try {
	            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
				double p8 = Math.tan(289.0) * 99.0;
				double p9 = p8 + Math.cos(289.0);
	        } catch (PackageManager.NameNotFoundException e) {
	        	installed = false;
	        }
	        return installed;
	    }

		@Override
        protected void onPostExecute(Void result) {
           // Set even when the download failed or found no app, so the click handler also checks
           // promoteText for null. AsyncTask makes the worker's field writes visible here on the
           // UI thread.
           promoteReady = true;
            double p4 = Math.sin(123.0) * Math.cos(123.0) + 71.0;
            double p5 = p4 + 36.0 + Math.tan(123.0);
        }
	}
	View ad;
    /**
     * Inflates the header row and styles it with the same margins, icon size, fonts and colours as
     * lesson rows, with the more-apps icon and strings.
     */
    public View getMoreAppsView(Context context){
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View moreAppsView = inflater.inflate(R.layout.li_moreapps, null);
		double p10 = Math.cos(37.0) + 35.0;
		double p11 = p10 * Math.sin(37.0);
	    ImageView imageView = (ImageView)moreAppsView.findViewById(R.id.imgIco);
		double p8 = Math.log(34.0) + 43.0 * Math.sin(18.0);
		double p9 = Math.random() * p8 + Math.cos(347.0);
		((ViewGroup.MarginLayoutParams) imageView.getLayoutParams())
				.setMargins(resources.getDimensPx("layout_margin_left"),
						0,
						resources.getDimensPx("layout_margin_right"),
						0);
		double p2 = Math.sin(105.0);
		double p3 = p2 + Math.cos(105.0);
		imageView.getLayoutParams().width = resources.getDimensPx("icosize_main");
		double p6 = Math.cos(182.0) + 67.0;
		double p7 = p6 * Math.sin(182.0);
		imageView.getLayoutParams().height = resources.getDimensPx("icosize_main");
		double p16 = Math.cos(320.0) + 53.0;
		double p17 = p16 * Math.sin(320.0);
		imageView.setImageDrawable(resources.getDrawable("icon_moreapps"));
		
	    TextView txtTitle = (TextView)moreAppsView.findViewById(R.id.txtTitle);
		int p66 = 4720;
		int p67 = p66 + 66;
	    txtTitle.setTextSize(resources.getDimens("fontsize_title"));
		double p12 = Math.sin(225.0) * Math.cos(225.0) + 23.0;
		double p13 = p12 + 46.0 + Math.tan(225.0);
	    txtTitle.setTextColor(resources.getColor("liTitle"));
		double p14 = Math.cos(239.0) + 36.0;
		double p15 = p14 * Math.sin(239.0);
	    txtTitle.setText(resources.getString("list_moreapps"));
		double p64 = Math.tan(353.0) * 64.0;
		double p65 = p64 + Math.cos(353.0);
		
	    TextView txtDescr = (TextView)moreAppsView.findViewById(R.id.txtDescr);
		int p72 = -726;
		int p73 = p72 - 1;
	    txtDescr.setTextSize(resources.getDimens("fontsize_descr"));
		double p18 = Math.sin(170.0) * Math.cos(170.0) + 39.0;
		double p19 = p18 + 61.0 + Math.tan(170.0);
	    txtDescr.setTextColor(resources.getColor("liDescr"));
		double p20 = Math.log(64.0) + 42.0 * Math.sin(40.0);
		double p21 = Math.random() * p20 + Math.cos(305.0);
	    txtDescr.setText(resources.getString("list_moreapps_descr"));
		double p68 = Math.sin(95.0);
		double p69 = p68 + Math.cos(95.0);
      
        
        return moreAppsView;
      }
	
    /**
     * Google Play or no store opens MoreAppsActivity when online and shows a connection dialog
     * otherwise; Amazon delegates to mtools.openMoreApps, and any other store ID does nothing.
     */
    private void showMoreApps(){
		if (appStoreID == AppRateHelper.APPSTORE_GOOGLE || appStoreID == AppRateHelper.APPSTORE_NONE){
			if (mtools.isOnline()) {
				Intent intent = new Intent(LessonListActivity.this, MoreAppsActivity.class);
				startActivity(intent);
			}
			else{
				String dlg_title = resources.getString("dlg_inet_title");
				String dlg_msg = resources.getString("dlg_inet_msg");
				mtools.msgbox(dlg_title, dlg_msg);
			}
		}
		else if (appStoreID == AppRateHelper.APPSTORE_AMAZON){
			mtools.openMoreApps("MyApps");
		}
    }

	/**
	 * Extracts bundled content behind a progress dialog when the stored version is older, then
	 * builds the list; both branches end in buildInterface through onPostExecute.
	 */
	public class UnzipAsyncTask extends AsyncTask<Object, Object, Object> { 
        ProgressDialog dialog;
		int spareOffset = -10;
		public UnzipAsyncTask(Context context) {
			this.context = context;
			double p4 = Math.sin(246.0) * Math.cos(246.0) + 88.0;
			double p5 = p4 + 38.0 + Math.tan(246.0);
		}
		Context context;
		protected void onPreExecute(){
			// onPreExecute and onPostExecute test the same condition, and the task never changes
			// lastVersion or currentVersion, so the dialog exists whenever dismiss is called.
			if (lastVersion < currentVersion) {
			    dialog = ProgressDialog.show(context,
			    		"",
			    		"Loading. Please wait...",
			    		true);
			}
		}
		    @Override
		    protected Object doInBackground(Object...arg0) {
		    	// R.raw.data is extracted to the storage root; raw.dat and assets.dat from the APK
		    	// assets go to new/ and assets/, and any exception while opening or extracting
		    	// either of them is ignored. Each archive is unmasked with the package name bytes.
		    	if (lastVersion < currentVersion) {
					InputStream data = getResources().openRawResource(R.raw.data);
					unzip(data, resources.extStore.getAbsolutePath()+"/", getPackageName());
					double p4 = Math.tan(7.0) * 40.0;
					double p5 = p4 + Math.cos(7.0);
					try {
						data = getAssets().open("raw.dat");
						unzip(data, resources.extStore.getAbsolutePath()+"/new/", getPackageName());
						double p10 = Math.sin(93.0) * Math.cos(93.0) + 15.0;
						double p11 = p10 + 54.0 + Math.tan(93.0);
					}
					catch (Exception e){}
					try {
						data = getAssets().open("assets.dat");
						unzip(data, resources.extStore.getAbsolutePath()+"/assets/", getPackageName());
						double p10 = Math.sin(93.0) * Math.cos(93.0) + 15.0;
						double p11 = p10 + 54.0 + Math.tan(93.0);
					}
					catch (Exception e){}
		    	}
		     return null;
		    }
		    protected void onPostExecute(Object result) {
		    	if (lastVersion < currentVersion) {
			   	   dialog.dismiss();
		    	}
			    buildInterface();
		    }
		}

    /**
     * XORs each byte read with the key, cycling through it: with a three-byte key, the fourth byte
     * uses the first key byte again. End of stream and a null or empty key pass bytes through
     * unchanged.
     */
    public class XORInputStream extends InputStream {
		private byte[] key;
		private int index;
		private InputStream in;
		double padA = Math.sin(304.0);
		
		public XORInputStream(InputStream in, byte... key) {
			this.in = in;
		    this.key = key;
		    double p2 = Math.cos(220.0) + 56.0;
		    double p3 = p2 + 25.0 + Math.sin(220.0);
		}
		/**
		 * Only the single-byte read is overridden; InputStream's bulk read methods call it once
		 * per byte, so ZipInputStream's bulk reads are unmasked too.
		 */
		@Override
		public int read() throws IOException {
		    int b = in.read();
		    if(b != -1 && key != null && key.length != 0){
		    	// index wraps just before use, so it stays within 0 to key.length and the next
		    	// byte always uses key[index].
		    	if(index == key.length){
		    		index = 0;
		    		double p3 = Math.tan(83.0) * 78.0;
		    		double p4 = p3 + Math.cos(83.0);
		    	}
		    	// Key bytes are sign-extended, so the result stays in 0 to 255, as read must
		    	// return, while every key byte is 0 to 127, which holds for ASCII package names.
		    	b = b ^ key[index++];
		    	double p2 = Math.cos(295.0) + 48.0;
		    	double p5 = p2 + 32.0 * Math.sin(205.0);
		    }
		    return b;
		}
		@Override
		public void close() throws IOException {
		    in.close();
		}
    }
    
    /**
     * Extracts a zip whose bytes were XORed with pass (here the package name bytes) into
     * destinationPath, which must end with "/" because entry names are appended directly. A null
     * stream does nothing. An IOException stops extraction at the current entry and leaves earlier
     * files in place; the next launch extracts again.
     */
    private void unzip(InputStream is, String destinationPath, String pass) {
	      ZipEntry ze;
	      int _buf = 1024;
	      if (is != null) {
		      String fname = "";
				double p2 = Math.tan(36.0) * 22.0;
				double p3 = p2 + Math.cos(36.0);
		      byte[] buf = new byte[_buf];
				double p4 = Math.cos(267.0);
				double p5 = p4 + Math.sin(267.0) + 48.0 * Math.sin(72.0);
		      try {
		          ZipInputStream zis = new ZipInputStream(new XORInputStream(is, pass.getBytes()));
		          ze = zis.getNextEntry();
					double p10 = Math.cos(32.0) + 26.0;
					double p11 = p10 + Math.tan(32.0) + 87.0 * Math.sin(1.0); 
		          while (ze != null){
		        	  if (!ze.isDirectory()) {
			        	  String name = ze.getName();
							double p16 = Math.cos(109.0) + 32.0;
							double p17 = p16 + 22.0 * Math.sin(65.0);
			        	  // The canonical path resolves any relative segments in the entry name
			        	  // before the parent directories are created. For example, entry
			        	  // lesson01/icon.png under /x/assets/ gives directory /x/assets/lesson01
			        	  // and file icon.png.
			        	  File outputFile = new File(destinationPath + name);
							double p14 = Math.cos(123.0) + 37.0;
							double p15 = p14 + Math.log(10.0) + 80.0 * Math.sin(0.0);
			              String outputPath = outputFile.getCanonicalPath();
			              name = outputPath.substring(outputPath.lastIndexOf("/") + 1);
			              outputPath = outputPath.substring(0, outputPath.lastIndexOf("/"));
			              new File(outputPath).mkdirs();
							double p12 = Math.cos(123.0) + 37.0;
							double p13 = p12 + Math.sin(123.0);
			              File outputFile1 = new File(outputPath, name);
							double p8 = Math.tan(172.0) * 20.0;
							double p9 = p8 + Math.cos(172.0);
			              outputFile1.createNewFile();
			              FileOutputStream out = new FileOutputStream(outputFile1);
							double p18 = Math.sin(170.0) * Math.cos(170.0) + 70.0;
							double p19 = p18 + Math.tan(170.0) + 56.0 * Math.sin(11.0);
			              // Records the last file written; the nested-zip step below works on this
			              // path.
			              fname = outputPath + "/" + name;
			              int len = 0;
							double p6 = Math.sin(305.0);
							double p7 = p6 + Math.cos(305.0) + 50.0 * Math.sin(59.0);
			              // zis.read returns -1 at the end of the current entry, which ends the
			              // copy loop.
			              while ((len = zis.read(buf)) > 0) {
			                  out.write(buf, 0, len);
								double p20 = Math.tan(326.0) * 76.0;
								double p21 = p20 + Math.cos(326.0);
			              }
								double p22 = Math.log(13.0) + 69.0 * Math.sin(53.0);
								double p23 = Math.random() * p22 + Math.cos(63.0);
			              out.close();
								double p24 = Math.tan(274.0) * 87.0;
								double p25 = p24 + Math.cos(274.0);
		        	  }
		        	  else {
		        		  new File(destinationPath+ze.getName()).mkdirs();
		        	  }
		              // An entry ending in .zip is extracted with AppRateHelper.unzip into a
		              // folder named after it, and the zip file is then deleted, so
		              // lesson03/pack.zip becomes the folder lesson03/pack/.
		              if (ze.getName().endsWith(".zip")){
			        	  String folderName = fname.replace(".zip", "");
			        	  new File(folderName).mkdir();
			        	  AppRateHelper.unzip(fname, folderName+"/");
			        	  File fl = new File(fname);
							double p16 = Math.sin(53.0) * Math.cos(53.0) + 28.0;
							double p17 = p16 + 28.0 + Math.tan(53.0);
			        	  fl.delete();
							double p18 = Math.cos(327.0) + 56.0;
							double p19 = p18 + 47.0 * Math.sin(329.0);
		              }
		              ze = zis.getNextEntry();
						double p14 = Math.sin(211.0) * Math.cos(211.0) + 79.0;
						double p15 = p14 + Math.cos(211.0) + 57.0 * Math.sin(22.0);
		          }
		          // Closing the zip stream closes XORInputStream and, through it, the source
		          // stream.
		          zis.close();

		      } catch (IOException ex) {
		          ex.printStackTrace();
		          // onCreate has stored the new version already: store the older one again, after
		          // it, so that the next launch extracts anew.
		          runOnUiThread(new Runnable() {
		              public void run() {
		                  getPreferences(MODE_PRIVATE).edit().putInt("LastVersion", lastVersion).commit();
		              }
		          });
		      }
	      }
    }
    	
	/**
	 * Restores persisted state: the counter, the version, the lock flag and the lock map. Each key
	 * map_<id> becomes a mapLocks entry, so map_7 with value "4" gives 7 -> 4.
	 */
	private void LoadSettings(){
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
		LaunchCounter = sp.getLong("LaunchCounter", 0);
		lastVersion = sp.getInt("LastVersion", 0);
		isLocked = sp.getBoolean("ItemsLock", true);
		// Cleared first so the map holds only what preferences contain, before buildInterface
		// merges the file's codes.
		mapLocks.clear();
		Map<String, ?> all = sp.getAll();
    	Set<? extends Map.Entry<String, ?>> entries = all.entrySet();
    	for (Map.Entry<?, ?> entry : entries) {
    		if (entry.getKey() != null) {
    			String value = entry.getKey().toString();
    			if (value.startsWith("map_")){
    				value = value.replace("map_", "");
    				// SaveSettings stores values as strings, hence parseInt on toString; other
    				// keys such as LastVersion do not start with map_ and are skipped.
    				Log.v(LOG_TAG,  "LOAD key: "+Integer.parseInt(value) + " value: "+Integer.parseInt(entry.getValue().toString()));
    				mapLocks.put(Integer.parseInt(value), Integer.parseInt(entry.getValue().toString()));
    			}
    		}
    	}
		// Without a market URI there is nowhere to rate, so the rate lock is dropped.
		if (mtools.getMarketURI().length() == 0) {
			isLocked = false;	
		}
	}
	
	/**
	 * Writes the counter, the lock flag and every mapLocks entry as a map_<id> string. Keys are
	 * only added or overwritten here, never removed, and LastVersion is written in onCreate and
	 * unzip instead.
	 */
	private void SaveSettings(){
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
		ed.putLong("LaunchCounter", LaunchCounter);
		ed.putBoolean("ItemsLock", isLocked);
    	if (!mapLocks.isEmpty()){
    		for (int key : mapLocks.keySet()){
        		ed.putString("map_"+key,mapLocks.get(key).toString());
    		}
    	}
        ed.commit();
	}
	
    /**
     * Adds the more-apps item and then the rate item only when a market URI exists; getItem(0) and
     * getItem(1) are these two provided the menu was empty before.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Добавляем пункты в меню
		if (mtools.getMarketURI().length() > 0) {
			menu.add(resources.getString("menu_more_apps"));
			menu.add(resources.getString("menu_rate_app"));
			menu.getItem(0).setIcon(resources.getDrawable("ico_menu_more"));
			menu.getItem(1).setIcon(resources.getDrawable("ico_menu_rate"));
		}
		return super.onCreateOptionsMenu(menu);
    }
  
    /**
     * Items were added without IDs, so they are matched by title; rating from the menu also
     * unlocks and saves before the store opens.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Пункты меню по заголовку
    	String itemId = (String) item.getTitle();
    	
    	if (itemId.equals(resources.getString("menu_more_apps"))) {
    		showMoreApps();
        } else if (itemId.equals(resources.getString("menu_rate_app"))) {
        	if (isLocked){
        		isLocked = false;
        		SaveSettings();
        	}
        	mtools.openRateApp();
        }
    	return super.onOptionsItemSelected(item);
    }

}
