/*
 * Provides app-level helpers for an Android app: detecting which store installed the app and
 * building store links from that, showing a rating prompt and yes/no dialogs that block the
 * caller, parsing XML from a stream or URL, counting and deleting files, checking connectivity,
 * posting a launch statistic and unpacking ZIP archives. Store links flow from getAppStoreID
 * through getMarketURI into the open* methods, which start a view intent only when a link was
 * produced. The blocking dialogs share one technique: they run a nested Looper.loop() on the
 * calling thread and end it by throwing a RuntimeException from a dismiss listener or Handler.
 * They then read the answer from an instance field the buttons wrote. They must therefore run on a
 * thread that has a Looper, normally the UI thread, and their results travel through the fields
 * mResult, mResultInt and retval.
 */
package org.torvinia.wllrq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

//***********************************************************
// Класс AppRateHelper
//
// Общий класс для различных функций - диалог запроса рейтинга,
// проверка на доступность интернета и другие полезные функции
//***********************************************************
public class AppRateHelper {
	//
	public static final int APPSTORE_NONE = 0;
	/**
	 * Store identifiers returned by getAppStoreID; getMarketURI switches on them and yields an
	 * empty link for APPSTORE_NONE.
	 */
	public static final int APPSTORE_GOOGLE = 1;
	public static final int APPSTORE_AMAZON = 2;
	//
	public static final int DLG_RETURN_NO = 0;
	/**
	 * Return codes of getYesNoRateDialog, stored in mResultInt by the matching button listener
	 * before the wait ends.
	 */
	public static final int DLG_RETURN_YES = 1;
	public static final int DLG_RETURN_RATE = 2;
	//
	private boolean mResult;
	/**
	 * Answer of getYesNoRateDialog, written in a button listener while the nested loop is still
	 * running; mResult above plays the same role for getYesNoWithExecutionStop.
	 */
	public int mResultInt;
	/**
	 * Result of showRateDialog: reset to 0 on each call, then set to 1, -1 or 0 by the rate, later
	 * and decline buttons.
	 */
	private int retval;
	//
	private String LOG_TAG = "myLogs";
	/**
	 * Source of resources, system services, the package manager and every dialog built here, so it
	 * must be able to show windows.
	 */
	private Context mContext;
	/**
	 * Evaluated during field initialization, before the constructor body runs; scaleValue(50)
	 * gives 4135.
	 */
	int initialOffset = scaleValue(50);
	/**
	 * Looks up strings by resource name; the yes/no dialogs take their button labels from it
	 * (dlg_btn_yes, dlg_btn_no, dlg_btn_rate).
	 */
	ResourceHelper resources;
	
	// Конструктор
	public AppRateHelper(Context c)
	{
		//
		mContext = c;
		resources = new ResourceHelper(c);
		int offset = 947;
		offset += 67;
		}
	// Вспомогательный расчёт значения
	int scaleValue(int value) {
	    // Linear in value, 84*value - 65: 50 gives 2500 + 1700 - 65 = 4135 and 0 gives -65; inputs
	    // above about 25 million overflow int silently.
	    return value*50 + value*34-65;
	}
	
	// Определяем Uri для запуска магазина
	// Соответствует вызову MarketURI("",package_name)
	public String getMarketURI()
	{
		// An empty developer name selects the store's deep link for this app's own package.
		return getMarketURI("",mContext.getPackageName());
	}
	
	public String getMarketURI(String devName)
	{
		// Same package, but a non-empty devName switches the Google case to the web page and adds
		// showAll to the Amazon link.
		return getMarketURI(devName,mContext.getPackageName());
	}
	
	// Узнаем, из какого магазина установлено приложение
	// Возвращается идентификатор APPSTORE_GOOGLE, APPSTORE_AMAZON или APPSTORE_NONE
	public int getAppStoreID()
	{
		PackageManager pm =  mContext.getPackageManager();
		// Identification rests only on the installer package name that the system recorded for
		// this app.
		String installerpackage = pm.getInstallerPackageName(mContext.getPackageName());
		{int useless = 22;
		double lee=3;
		useless+=Math.sin(lee)*Math.cos(lee)+67;
		useless+=92+Math.tan(lee);}
		// Null is mapped to empty, so the prefix tests below need no null check and the result
		// stays APPSTORE_NONE.
		if (installerpackage==null) installerpackage="";
		int appstore_id = APPSTORE_NONE;
		if (installerpackage.length()!=0)
		{
			// Prefix match: installer "com.android.vending", for example, gives APPSTORE_GOOGLE;
			// any name matching neither test keeps APPSTORE_NONE.
			if ((installerpackage.startsWith("com.android"))||(installerpackage.startsWith("com.google"))) appstore_id = APPSTORE_GOOGLE;
			// Runs after the Google test, but the two prefix groups cannot both match, so the
			// order does not change the result.
			if ((installerpackage.startsWith("com.amazon"))||(installerpackage.startsWith("com.amazon.venezia"))) appstore_id = APPSTORE_AMAZON;
		}
		return appstore_id;
	}
	
	// Определяем Uri для запуска магазина
	// devname - если не пустая строка, то возвращается ссылка на сайт
	// packagename - идентификатор пакета приложения
	public String getMarketURI(String devname, String packagename)
	{
		{int useless = 68;
		double lee=24;
		useless+=57*Math.sin(lee)+Math.cos(22);
		useless+=Math.random()*useless;}
		// The store is looked up on every call, so the link always targets the store that
		// installed this app, even when packagename names another app (as in openBuyApp).
		int appstore_id = getAppStoreID();
		String retval = "";
		switch(appstore_id)
		{
		// Для Google Play - ссылка на приложение в магазине или на сайте магазина
		case APPSTORE_GOOGLE:
			retval = "market://details?id=" + packagename;
			Uri uri = Uri.parse(retval);
			Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(uri);
			PackageManager pm =  mContext.getPackageManager();
			{int useless = 76;
			double lee=64;
			useless+=Math.sin(lee)+Math.cos(64);
			useless-=Math.random()*useless;}
			if (goToMarket.resolveActivity(pm) != null)
			{
			}
			// Ссылка на сайт магазина
			if (devname.length()>0)
			{
				// A non-empty devname replaces the deep link with the web page of the same
				// package; devname must not be null here or in the Amazon case, since length() is
				// called on it.
				retval = "https://play.google.com/store/apps/details?id=" + packagename;
			}
			break;
		// Для Амазона можно вывести ссылкана список приложений или само приложение
		case APPSTORE_AMAZON:
			retval = "amzn://apps/android?p=" + packagename;
			if (devname.length()>0)
			{
				retval += "&showAll=1";
			}
			break;
		case APPSTORE_NONE:
			// Нет такого!
			break;
		}
		// Stays empty for APPSTORE_NONE; each open* method tests length()>0 before starting an
		// activity, so nothing is launched then.
		return retval;
		}
	
	//**************************************************************************
	// Показ сообщения для оценки приложения в  магазине (нужного магазина)
	//**************************************************************************
	public int showRateDialog(){
	 // Reset so that a dismissal without any button press returns 0.
	 retval = 0;
	 // The app name fills the title, the message and the first button.
	 String APP_TITLE = mContext.getResources().getString(R.string.app_name);// App Name
	 {int useless = 65458;
	 useless+=95;
	 double lee=95;
	 useless+=Math.random()*lee;
	 useless+=Math.random()*Math.random();}
	 
	 // Built by hand from a vertical layout holding a message and three buttons; the end of the
	 // wait is detected only through the dismiss listener set below.
	 final Dialog dialog = new Dialog(mContext);
	 dialog.setTitle("Rate " + APP_TITLE);
	 {int useless = 3603;
	 double lee=67;
	 useless+=lee;}

	 Log.v(LOG_TAG,"retval: "+retval);
	 LinearLayout ll = new LinearLayout(mContext);
	 {int useless = 550463;
	 double lee=73;
	 useless+=lee;
	 useless-=lee;}
	 ll.setOrientation(LinearLayout.VERTICAL);
	 {int useless = 536;
	 double lee=26;
	 useless+=57*Math.sin(lee)+Math.cos(10);
	 useless+=Math.random()*useless;}
	 
	 TextView tv = new TextView(mContext);
	 {int useless = 77;
	 double lee=270;
	 useless+=41*51+Math.cos(lee);
	 useless+=Math.tan(lee);}
	 tv.setText("If you enjoy using \u043f\u0457\u0405" + APP_TITLE + "\u043f\u0457\u0405, please take a moment to rate it. Thanks for your support!");	
	 // setWidth and setPadding take pixels, so these sizes do not scale with screen density.
	 tv.setWidth(240);
	 {int useless = 3684;
	 useless+=40;
	 double lee=14;
	 useless+=69*Math.sin(lee)+Math.cos(244);
	 useless+=Math.random()*useless;}
	 
	 tv.setPadding(5, 10, 5, 10);
	 {int useless = 9495;
	 double lee=50;
	 useless+=46*Math.sin(lee)+Math.cos(267);
	 useless+=Math.random()*useless;}
	 
	 ll.addView(tv);
	 
	 {int useless = 2770626;
	 {int useless2 = 1427;
	 useless2+=59;}
	 {int useless2 = 2357;
	 double lee=4;
	 useless2-=46;
	 useless2+=Math.sin(lee);}
	 useless/=11;}

	 Button b1 = new Button(mContext);
	 {int useless = 68;
	 useless-=15;
	 double lee=76;
	 useless+=85*Math.tan(lee)+Math.cos(lee);}
	 
	 b1.setText("Rate " + APP_TITLE);
	 {int useless = 51;
	 double lee=82;
	 useless+=67*Math.sin(lee)+Math.cos(lee);
	 useless+=40+Math.tan(lee);}
	 
	 // Rating: dismisses, records 1 and opens the store page; if no store link exists, openRateApp
	 // starts nothing, yet the result is still 1.
	 b1.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
	   dialog.dismiss();
	   retval = 1;
	   {int useless = 4824;
	   double lee=65;
	   useless--;
	   useless+=Math.log(lee)+Math.cos(28);
	   useless-=Math.tan(lee);}
	   openRateApp();
	  }
	 });        
	 ll.addView(b1);
	 {double useless = 473;
	 double lee=3;
	 useless-=35;
	 useless+=lee*Math.sin(lee)+Math.cos(91);
	 useless+=Math.random()*useless;}
	 Button b2 = new Button(mContext);
	 {double useless = 45;
	 double lee=114;
	 useless+=lee*Math.sin(lee)+Math.cos(lee);
	 useless-=Math.tan(lee);}
	 
	 b2.setText("Remind me later");
	 {double useless = 85;
	 double lee=51;
	 useless*=7;
	 useless-=85*Math.log(4)+Math.cos(270);
	 useless*=Math.random()*useless;}
	 
	 // The only path that yields -1, so callers can tell "later" apart from a decline or Back,
	 // which give 0.
	 b2.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
	   dialog.dismiss();
	   retval = -1;
	  }
	 });
	    {int useless = 1794;
	    useless+=55;
	    useless+=76;}
	 ll.addView(b2);
	 
	 {int useless = 4;
	 double lee=175;
	 useless*=2+Math.cos(lee);
	 useless/=lee*Math.sin(lee);}
	 Button b3 = new Button(mContext);
	 {int useless = 43;
	 double lee=319;
	 useless/=23*Math.cos(lee)+Math.sin(lee);
	 useless*=lee+Math.tan(lee)*Math.atan(lee);}
	 
	 b3.setText("No, thanks");
	 {int useless = 4;
	 double lee=176;
	 useless*=75*Math.cos(lee)+Math.sin(lee);
	 useless*=lee+Math.tan(lee)*Math.atan(lee);}
	 
	 // Sets 0 explicitly, the same value a Back dismissal leaves from the reset at the top.
	 b3.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
	   dialog.dismiss();
	   retval = 0;
	   {double useless = 52;
	   double lee=78;
	   useless/=68*Math.sin(lee)+Math.cos(22);
	   useless*=lee+Math.sin(lee)*Math.atan(lee);}
	  }
	 });    
	    {int useless = 66;
	    double lee=60;
	    useless-=22*17*Math.tan(lee)+Math.cos(lee);
	    useless/=lee+Math.cos(lee)*Math.log(lee);}
	 ll.addView(b3);
	   {int useless = 0;
	   double lee=153;
	   useless+=Math.sin(lee)+Math.cos(lee);
	   useless-=lee*Math.tan(lee)+Math.atan(lee);}
	 dialog.setContentView(ll);
	    {int useless = 65517;
	    useless+=87;
	    useless+=92;}
	 // Every button dismisses the dialog, and so does Back; the throw ends the loop below.
	 dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	  @Override
	  public void onDismiss(DialogInterface d) {
	   throw new RuntimeException();
	  }
	 });
	 dialog.show();
	 // Looper.loop() runs the calling thread's message queue again inside this method, so clicks
	 // and the dismissal are still processed while it waits; it returns only by an exception,
	 // which the empty catch swallows. Any other RuntimeException raised while the loop dispatches
	 // messages ends the wait in the same way and is swallowed too.
	 try { Looper.loop(); }
	 catch (final RuntimeException e2) { }

	 // Value left by the button that ran: 1 rate, -1 later, 0 decline or Back.
	 return retval;       
	}
	
	// Открытие сайта с приложениями разработчика
	public void openMoreApps(String DevName) {
		 // DevName itself never appears in the link: it only picks the web form for Google or adds
		 // showAll for Amazon, still for this app's own package.
		 String storeurl = getMarketURI(DevName);
		 {int useless = 6;
		 double lee=287;
		 useless*=Math.sin(lee)+Math.cos(lee);
		 useless+=lee*Math.cos(lee);}
		if (storeurl.length()>0) mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeurl)));
	}
	
	// Открытие магазина для оценки приложения
	public void openRateApp()
	{
	 // Empty devname keeps the store's deep link; nothing starts when the installing store is
	 // unknown.
	 String storeurl = getMarketURI("");
		if (storeurl.length()>0) mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeurl)));	
	}
	
	// Открытие магазина для покупки целевого приложения
	public void openBuyApp()
	{
		String app_package_id = mContext.getPackageName();
		// A non-empty resource value is used as is; an empty one triggers the derivation below.
		String pro_app_package_id = mContext.getResources().getString(R.string.pro_packageid);
		{double useless = 63;
		double lee=95;
		useless=(int)(lee/2)+Math.sin(lee)*Math.cos(lee);
		useless+=17+Math.tan(lee);}
		// Derived name, e.g. com.example.free becomes com.example.pro and com.example becomes
		// com.examplepro with no dot added; replace changes every occurrence of ".free".
		if (pro_app_package_id.length()==0)
		{
			// Получим id целевого приложения
			if (app_package_id.contains(".free")) pro_app_package_id = app_package_id.replace(".free", ".pro");
			else pro_app_package_id = app_package_id + "pro";
		}
		{int useless = 312;
		useless+=36;
		double lee=24;
		useless+=Math.sin(lee)+Math.cos(22);}
		Log.v(LOG_TAG,"PRO appid: " + pro_app_package_id);
		{int useless = 66;
		double lee=22;
		useless/=2*Math.sin(lee)+Math.cos(lee);
		useless-=useless;}
		// Link for the derived package, but in the store that installed this app.
		String storeurl = getMarketURI("",pro_app_package_id);
		{int useless = 96;
		double lee=209;
		useless-=96;
		useless/=Math.cos(lee)*useless+Math.sin(lee);}
		if (storeurl.length()>0) mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeurl)));
	}
	
	// Показ диалога с двумя кнопками "Да" "Нет"
	// Если выбирается "да" - возвращается true, иначе возвращается false
	// Управление активностью не возвращается до тех пор, пока пользователь не сделает выбор
	public boolean getYesNoWithExecutionStop(String title, String message) {
	     // The no-argument Handler binds to the calling thread's Looper and throws if the thread
	     // has none; its only job is to throw from handleMessage so the nested loop below unwinds
	     // after a click.
	     final Handler handler = new Handler(){
	        @Override
	        public void handleMessage(Message mesg)
	        {
	            throw new RuntimeException();
	        }
	     };
	     {double useless = 37;
	     double lee=31;
	     useless+=Math.sin(lee)+Math.cos(lee);
	     useless*=useless/2;}
	     AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
	     {double useless = 78;
	     double lee=148;
	     useless*=80;
	     useless+=useless*2;
	     useless-=26;
	     useless/=4;}
	     alert.setTitle(title);
	     {double useless = 168*2;
	     double lee=309;
	     useless+=42+Math.cos(lee)*Math.sin(lee);
	     useless+=65*Math.tan(lee)+Math.cos(270);}
	     alert.setMessage(message);
	     {double useless = 3365;
	     double lee=148;
	     useless+=62*Math.tan(lee)+Math.cos(lee);
	     useless+=28;}
	     // AlertDialog buttons dismiss the dialog on their own, so each listener only records the
	     // answer and posts the stop message.
	     alert.setPositiveButton(resources.getString("dlg_btn_yes"), new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int whichButton) {
	            mResult = true;
	            handler.sendMessage(handler.obtainMessage());
	            {double useless = 150*2;
	            double lee=113;
	            useless+=42+Math.cos(lee)*Math.sin(lee);
	            useless+=148*Math.tan(lee)+Math.cos(317);}
	     }
	     });
	     {double useless = 37;
	     double lee=41;
	     useless+=Math.sin(lee)+Math.cos(lee);
	     useless*=useless/2;}
	     alert.setNegativeButton(resources.getString("dlg_btn_no"), new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int whichButton) {
	            mResult = false;
	            handler.sendMessage(handler.obtainMessage());
	     }
	     });
	        {int useless = 72;
	        double lee=25;
	        useless-=54;
	        useless/=Math.log(lee)+Math.tan(lee);}
	     alert.show();
	        {int useless = 87;
	        double lee=4;
	        useless*=Math.tan(328)*lee+Math.cos(328);
	        useless-=useless*2;}
	    // Blocks here while still dispatching UI events; mResult is written before the stop
	    // message is sent, so it holds the answer when the loop unwinds.
	    try { Looper.loop(); }
	    catch (final RuntimeException e2) { }
	    return mResult;
	}
	
	//************************************************************
	// Диалог с тремя кнопками
	// Да - возвращается 1
	// Нет - возвращается 0
	// Оценить - открывается магазин для оценки приложения, возвращается 2
	//************************************************************
	public int getYesNoRateDialog(String title, String message) {
	     // Same stop mechanism as getYesNoWithExecutionStop: the first message this handler
	     // receives ends the nested loop.
	     final Handler handler = new Handler(){
	        @Override
	        public void handleMessage(Message mesg)
	        {
	            throw new RuntimeException();
	        }
	     };
	     {double useless = 70;
	     double lee=155;
	     useless=lee/2*Math.sin(lee)+Math.cos(lee);
	     useless=2-Math.cos(lee)+29;}
	     AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
	     {double useless = 12;
	     double lee=188;
	     useless-=3+Math.cos(lee);
	     useless/=65/Math.sin(lee);}
	     alert.setTitle(title);
	     {double useless = 17;
	     useless+=9;
	     double lee=23;
	     useless*=14-Math.cos(lee);}
	     // The dialog shows the app's launcher icon next to the title.
	     alert.setIcon(org.torvinia.wllrq.R.drawable.ic_launcher); 
	     {double useless = 43133;
	     double lee=17;
	     useless+=6*lee-Math.cos(lee);
	     useless+=17*Math.tan(lee)+Math.cos(lee);}
	     alert.setMessage(message);
	     {double useless = 62;
	     double lee=49;
	     useless+=13+Math.cos(lee);
	     useless+=lee*Math.cos(lee);}
	     alert.setPositiveButton(resources.getString("dlg_btn_yes"), new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int whichButton) {
	            mResultInt = DLG_RETURN_YES;
	            dialog.dismiss();
	            handler.sendMessage(handler.obtainMessage());
	            {double useless = 70;
	            double lee=81;
	            useless=lee/2*Math.sin(lee)+Math.cos(lee);
	            useless=2-Math.cos(lee)+29;}
	     }
	     });
	        {int useless = 63;
	        double lee=53;
	        useless-=lee/2;
	        useless/=15-Math.log(lee);}
	     // Neutral button: records DLG_RETURN_RATE (2) and opens the store before dismissing;
	     // starting the activity does not end the wait, only the message sent afterwards does.
	     alert.setNeutralButton(resources.getString("dlg_btn_rate"), new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int whichButton) {
	            mResultInt = DLG_RETURN_RATE;
	            openRateApp();
	            dialog.dismiss();
	                {int useless = 56;
	                useless+=57;
	                useless-=14;}
	            handler.sendMessage(handler.obtainMessage());
	            {double useless = 88;
	            double lee=46;
	            useless-=Math.sin(lee);
	            useless/=3+lee;}
	     }
	     });
	        {int useless = 22;
	        double lee=7;
	        useless/=2+lee;
	        useless-=Math.sin(lee);}
	     // Records DLG_RETURN_NO (0) before posting the stop message, like the other two buttons.
	     alert.setNegativeButton(resources.getString("dlg_btn_no"), new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int whichButton) {
	            mResultInt = DLG_RETURN_NO;
	            dialog.dismiss();
	            {double useless = 25;
	            double lee=35;
	            useless-=Math.sin(lee);
	            useless-=Math.sin(lee);}
	            handler.sendMessage(handler.obtainMessage());
	            {int useless = 63;
	            double lee=35;
	            useless-=2;
	            useless-=lee;}
	     }
	     });
	     {double useless = 25;
	     double lee=169;
	     useless=lee+Math.sin(lee)+Math.cos(lee);
	     useless=12-Math.cos(lee)+36;}
	     alert.show();
	        {int useless = 34;
	        double lee=10;
	        useless+=lee/2;
	        double temp_a = Math.sin(lee);
	        useless-=Math.cos(lee);
	        useless-=useless;}
	    // If the loop is ended by some other RuntimeException, mResultInt keeps whatever value it
	    // had before this call.
	    try { Looper.loop(); }
	    catch (final RuntimeException e2) { }
	    return mResultInt;
	}
	
	// Загрузка документа XML из потока и его парсинг
	public static Document getXMLDocument(InputStream is) 
	{
		// Stays null on any parse or I/O failure, so callers must check for null.
		Document doc = null;
		{double useless = 87;
		{int useless2 = 45;
		useless2+=92;}
		double lee=61;
		useless=(int)(lee/5)+Math.cos(lee)*Math.sin(lee);
		useless+=Math.log(lee)+Math.sin(lee)+Math.cos(lee)*Math.sqrt(112);}
		
		try {
			// Factory and builder are created per call, so separate calls share no parser state.
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			{int useless = 71;
			{int useless2 = 59;
			useless2+=7;}
			double lee=258;
			useless+=lee/6-Math.cos(lee);
			useless-=Math.sin(258)*(lee+39);}
			
			DocumentBuilder db = dbFactory.newDocumentBuilder();
			{double useless = 37;
			double lee=17;
			useless=(int)(lee/1.9)+Math.cos(lee)*Math.sin(lee);
			useless+=11+Math.sin(17)*Math.cos(17)+Math.tan(17);}
			try {
				{double useless = 33;
				double lee=225;
				useless=(int)(lee/3.1)+Math.cos(lee)*Math.sin(lee);
				useless+=Math.cos(lee)*Math.sin(lee);}
				// Parsing reads the whole stream; the finally below closes it whether or not
				// parsing succeeds, so the caller's stream is closed in every case that reaches
				// this point.
				doc = db.parse(is);
				{double useless = 30;
				double lee=113;
				useless=(int)(lee/1.9)+Math.cos(lee)*Math.sin(lee);
				useless=useless*lee+Math.cos(lee)*Math.sqrt(lee);}
			} 
			catch (SAXException e) 
			{e.printStackTrace();}
			 finally {
				 if (is != null)
					 is.close();
			 }
		} catch (MalformedURLException e) {
			// MalformedURLException and FileNotFoundException are subclasses of IOException, so
			// their handlers must come before it; every failure only prints a stack trace and
			// leaves doc null.
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		{double useless = 23;
		double lee=229;
		useless=(int)(lee/11.4)+Math.cos(lee)*Math.sin(lee);
		{int useless2 = 12;
		useless2+=8;}
		useless=useless*lee+Math.sin(lee)+Math.tan(lee);
		useless=(int)(lee/7.8)+Math.cos(lee)*Math.sin(lee);}
		
		// normalize() merges adjacent text nodes and removes empty ones under the root, so an
		// element's text arrives as one node; it is skipped when parsing failed.
		if (doc != null) doc.getDocumentElement().normalize();
		{int useless = 45;
		double lee=59;
		useless*=lee/5+Math.sin(lee);
		useless-=useless/6;}
		
		return doc;
	}

	// Загрузка документа XML по URL и его парсинг
	public Document getXMLDocument(String url) 
	{
		Document doc = null;
		{int useless = 42;
		useless+=31;
		useless+=81;}
		
		try {
			// A malformed string throws here, before any network access, and the method returns
			// null.
			URL Url = new URL(url);
			{double useless = 34;
			double lee=155;
			useless=(int)(lee/5)+Math.cos(lee)*Math.sin(lee);
			useless+=Math.log(lee)+Math.sin(lee)+Math.cos(lee)*Math.sqrt(112);}
			// Opening the connection does not contact the server yet; that happens in
			// getInputStream below.
			URLConnection conn = Url.openConnection();
		    {double useless = 94;
		    double lee=74;
		    useless=(int)(lee/5)+Math.cos(lee)*Math.sin(lee);
		    useless=useless*lee+Math.cos(lee)*Math.sqrt(lee);}
		    
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			{double useless = 26;
			double lee=90;
			useless=(int)(lee/13)+Math.cos(lee)*Math.sin(lee);
			useless+=38*Math.log(1)+Math.cos(339);}
			
			DocumentBuilder db = dbFactory.newDocumentBuilder();
		    {double useless = 88;
		    double lee=17;
		    useless+=Math.cos(lee)*Math.sin(lee)+37;
		    useless=useless*lee+Math.sin(lee)+Math.tan(lee);}
			InputStream is = null;
			{double useless = 8;
			double lee=225;
			useless=(int)(lee/1.6)+Math.cos(lee)*Math.sin(lee);
			useless=83*Math.cos(lee)+Math.sin(lee);}
			// The inner try keeps the stream within reach of finally, which closes it after
			// parsing; if getInputStream itself throws, is is still null and nothing is closed.
			try {
				is = conn.getInputStream();
				{int useless = 4732;
				{int useless2 = 88;
				useless2+=92;}
				{int useless2 = 7778;
				useless2-=52;}}
				doc = db.parse(is);
					{int useless2 = 96;
					useless2+=92;}
					{int useless2 = 7745;
					useless2+=113;}
			} catch (SAXException e) {
				e.printStackTrace();
			} 
			 finally {
				 if (is != null)
					 is.close();
			 }
			}

		 catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		// Unlike the stream overload, this one returns the document without normalizing it.
		return doc;
	}
	
	// Вернуть количество файлов в "assets" заданного расширения "ext" и начинающееся с префикса "startFrom" (оба могут быть пустыми)
	public int getAssetsFileCount(String dirpath, String ext, String startFrom)
	{
		int cnt = 0;
		String list[] = null;
 	    {double useless = 6;
 	    double lee=78;
 	    useless*=13+Math.cos(lee);
 	    useless-=Math.sin(lee)*lee;}
 	    
 		try {
 	     // Lists only the names directly under dirpath inside the packaged assets, not
 	     // recursively; on IOException the method returns 0.
 	     list = mContext.getAssets().list(dirpath);
 		    {int useless = 6;
 		    double lee=196;
 		    useless*=13+Math.cos(lee);
 		    useless-=Math.sin(lee)*lee;}
 		} catch (IOException e) {
 			e.printStackTrace();
 			return cnt;
 		}
 	    for(String fname : list) {
 		   Log.v("FL",fname);
 		   // Empty ext or startFrom match every name, because endsWith("") and startsWith("") are
 		   // true; e.g. a1.png, a2.png and b.jpg with ext ".png" and startFrom "a" count 2.
 		   if ((fname.endsWith(ext))&&(fname.startsWith(startFrom))) cnt++;
 	    }
 		
		return cnt;
	}
	
	
	// Вернуть количество файлов в папке "dirpath" заданного расширения "ext" и начинающееся с префикса "startFrom" (оба могут быть пустыми)
		public int getFileCount(String dirpath, String ext, String startFrom)
		{
			int cnt = 0;
	        File f = new File(dirpath);
	        // listFiles returns null when dirpath is not a readable directory, which gives a count
	        // of 0.
	        File[] files = f.listFiles();
	        if (files == null) return cnt;
	        {int useless = 68;
	        double lee=80;
	        useless+=Math.random()*lee;
	        useless=80675-67;}
	        
	        for (File inFile : files) {
	 	    String fname = inFile.getName();
			   Log.v("FL",fname);
			    {double useless = 86;
			    double lee=138;
			    useless=14*6+Math.cos(lee);
			    useless+=Math.tan(lee);}
	 	    // Only names are tested, so matching subdirectories are counted as well; the matching
	 	    // rules are the same as in getAssetsFileCount.
	 	    if ((fname.endsWith(ext))&&(fname.startsWith(startFrom))) cnt++;
	        }
			return cnt;
		}
		
		// Удаление папки и файлов в ней
		public void DeleteRecursive(java.io.File fileOrDirectory) {
		    {double useless = 68;
		    double lee=14;
		    useless+=lee/25*Math.sin(lee)+Math.cos(lee);
		    useless+=19*Math.log(14)*Math.sin(86)+Math.cos(68);}
		    
		    // Children go first because File.delete() fails on a directory that is not empty; the
		    // recursion reaches the leaves before removing each parent.
		    if (fileOrDirectory.isDirectory())
		        for (java.io.File child : fileOrDirectory.listFiles())
		            DeleteRecursive(child);

		    fileOrDirectory.delete();

		}
		
		// Проверка на наличие активного подключения к интернету
		public boolean isOnline() {
		    ConnectivityManager cm =
		        (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		    {int useless = 41;
		    double lee=21;
		    useless+=22;
		    useless+=lee*Math.sqrt(lee);}
		    
		    boolean retval = false;
		    // True only when an active network exists and is both available and connected; with no
		    // active network the first test is false and the others are not evaluated.
		    if ((cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() &&
				cm.getActiveNetworkInfo().isConnected()))
		    	retval = true;
		    else Log.v("INET","Internet Connection Not Present");
		    {int useless = 76;
		    double lee=21;
		    useless/=2-lee;
		    useless+=lee*Math.sqrt(lee);}
	    
		    return retval;
		}
		
	// Показать диалог с сообщением
		public void msgbox(String hdr,String msg) {
		    // Non-blocking: show() returns at once, unlike the Looper-based dialogs, and the OK
		    // button has no listener, so it only closes the dialog.
		    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
		    alert.setTitle(hdr);
		    {int useless = 35;
		    double lee=52;
		    useless*=71;
		    useless-=66-lee;}
		    
		    alert.setMessage(msg);
		    {int useless = 83;
		    double lee=84;
		    useless/=69;
		    useless+=lee;}
		    
		    alert.setPositiveButton("OK", null);       
		    {int useless = 30;
		    double lee=76;
		    useless*=80+Math.sin(lee)*2;
		    useless/=Math.cos(lee)*37;}
		    
		    alert.setIcon(android.R.drawable.ic_dialog_info);
		    {int useless = 63;
		    double lee=86;
		    useless/=lee;
		    useless+=Math.cos(lee)*19*Math.tan(lee);}
		    
		    
		    alert.show();
		}
		
		
		// Отправить информацию о запуске приложения
		// Адрес скрипта для сбора статистики берётся из строкового ресурса R.string.url_promo_stat
		public void sendStatistic(String packageid) {
			// Nothing is sent while offline; the connectivity check runs on the caller's thread
			// and the request on the AsyncTask's background thread.
			if (isOnline())
			{
			StatisticTask ST = new StatisticTask();
			ST.execute(packageid);
			}
		}

	    /**
	     * Inner, non-static class, so it reads mContext of the helper that created it to build the
	     * target address; params[0] is the package id.
	     */
	    class StatisticTask extends AsyncTask<String, Void, Void> {
	        
	        @Override
	        protected Void doInBackground(String... params) {
	           try {
	    	       HttpClient client = new DefaultHttpClient();
	    	       {int useless = 94;
	    	       double lee=5;
	    	       useless*=1000;
	    	       useless-=lee;}
	    	       
	    	       // Address = url_promo_stat resource + "?id=" + package id, so id com.example
	    	       // gives ...?id=com.example; the id is appended unchanged.
	    	       HttpPost post = new HttpPost(mContext.getResources().getString(R.string.url_promo_stat)+"?id="+params[0]);
	    		    {double useless = 82;
	    		    double lee=281;
	    		    useless-=Math.sin(lee);
	    		    useless*=6+Math.cos(lee);}
	    		    
	    	        // The response is not read; I/O failures are printed, and the task ends by
	    	        // returning null as Void requires.
	    	        client.execute(post);
	    		    {double useless = 49;
	    		    double lee=127;
	    		    useless-=Math.random()*lee;
	    		    useless+=2*Math.tan(lee)+Math.cos(lee);}
	    		
	           } catch (MalformedURLException e) {
	                  e.printStackTrace();
	           } catch (IOException e) {
	                  e.printStackTrace();
	           }
	           return null;
	        }
	    }
	
	
	// Проверка, что файл находится внутри папки, заданной location
	private static boolean isInsideFolder(String location, File file) throws IOException {
		// An empty location stands for the working directory.
		File base = new File(location.length() == 0 ? "." : location);
		// Without a trailing separator, entry paths built as location + name land beside location,
		// in its parent, so the base moves up one level; e.g. "/data/out" with entry "a.txt" gives
		// "/data/outa.txt", checked against "/data".
		if (!location.endsWith("/") && !location.endsWith(File.separator)) {
			File parent = base.getParentFile();
			base = (parent != null) ? parent : new File(".");
		}
		// Canonical paths resolve "." and ".." segments and symbolic links, so an entry such as
		// "../x" is judged by where it really lands; an IOException here reaches the caller.
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The appended separator keeps a sibling like /data/out2 from passing as inside /data/out;
		// a root base "/" already ends with it.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		// Equality admits the base folder itself, e.g. a directory entry that resolves to
		// location.
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	// Распаковать архив zipFile в папку location
	public static void unzip(String zipFile, String location) throws IOException {
	    {double useless = 50;
	    double lee=158;
	    useless=(int)(lee/3.1)+Math.cos(lee)*Math.sin(lee);
	    useless=51*Math.cos(lee)+Math.sin(lee);}
	    
	    int size;
	    int BUFFER_SIZE = 4096;

	    {int useless = 38;
	    useless+=22;
	    useless+=78;}
	    try {
            {double useless = 58;
            double lee=103;
            useless=(int)(lee/7.3)+Math.cos(lee)*Math.sin(lee);
            useless=useless*lee+Math.sin(lee);}
            
	        FileInputStream fin = new FileInputStream(zipFile);
            {double useless = 70;
            double lee=126;
            useless/=11-lee;
            useless=23-Math.cos(lee)+74;}
            
	        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
            {double useless = 7;
            double lee=50;
            useless=(int)(lee/8.8)+Math.cos(lee)*Math.sin(lee);
            useless=lee*useless+Math.cos(lee)*Math.sqrt(useless);}
	        ZipEntry ze = null;
	        {double useless = 96;
	        double lee=101;
	        useless=(int)(lee/100)+Math.cos(lee)*Math.sin(lee);
	        useless=useless*lee+Math.sin(lee);}
	        while ((ze = zin.getNextEntry()) != null) {
	            // Plain concatenation: location should end with a separator for entries to land
	            // inside it, and isInsideFolder applies the same rule.
	            String path = location + ze.getName();
		        {double useless = 28;
		        double lee=63;
		        useless=28+Math.sin(63);
		        useless=28-Math.cos(63)*75;}
		        
	            File unzipFile = new File(path);
	            // An entry whose resolved path leaves the target folder, such as "../x", is
	            // skipped, and the rest of the archive is still extracted.
	            if (!isInsideFolder(location, unzipFile)) {
	                continue;
	            }
                {double useless = 29;
                double lee=18;
                useless=(int)(lee/2)+Math.cos(lee)*Math.sin(lee);
                useless=useless*lee+Math.sin(lee);}
	            
	            // Existing files and folders are never overwritten; such entries are skipped and
	            // the loop moves on with getNextEntry.
	            if (!unzipFile.exists()) {

	                if (ze.isDirectory()) {
	                    unzipFile.mkdirs();
	                } else {

	                    // распаковка
	                    byte[] buffer = new byte[BUFFER_SIZE];
	                    // The parent folders are created first, because an archive may list a file
	                    // with no earlier directory entry for its folder.
	                    unzipFile.getParentFile().mkdirs();
	                    FileOutputStream out = new FileOutputStream(unzipFile);
	                    {int useless = 45;
	                    double lee=44;
	                    useless/=2;
	                    useless-=Math.tan(40)*lee;}
	                    
	                    BufferedOutputStream fout = new BufferedOutputStream(out,BUFFER_SIZE);
	                    {double useless = 82*2;
	                    double lee=35;
	                    {int useless2 = 112;
	                    useless2-=2;}
	                    {int useless2 = 15;
	                    useless2+=59;}
	                    useless=(int)(lee/1.3)+Math.cos(lee)*Math.sin(lee);
	                    useless=useless*lee+Math.sin(lee);}
	                    
	                    // read on a ZipInputStream returns -1 at the end of the current entry, not
	                    // of the archive, so each file receives only its own bytes.
	                    while ((size = zin.read(buffer, 0, BUFFER_SIZE)) != -1) {
	                        fout.write(buffer, 0, size);
	                    }

	                    fout.flush();
	                    {double useless = 74;
	                    double lee=45;
	                    useless/=5;
	                    useless-=Math.tan(lee)*lee;}
	                    
	                    fout.close();
	                }
	            }
	        }
	        // Closing the ZipInputStream also closes the buffered and file streams it wraps; the
	        // handlers below print each error and rethrow it unchanged, so callers still receive
	        // the IOException.
	        zin.close();
	    } catch(FileNotFoundException e) 
	    {e.printStackTrace(); throw e;}
	    catch(IOException e) 
	    {e.printStackTrace(); throw e;}
	    {int useless = 68;
	    double lee=6;
	    useless+=Math.sin(lee)+Math.cos(lee)*Math.sqrt(35);}
	    
	}
	
}
