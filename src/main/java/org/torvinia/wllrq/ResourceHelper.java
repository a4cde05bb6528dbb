/*
 * Reads strings, string arrays, colors, dimensions and PNG images from resource files kept in the
 * app's external cache directory, not from packaged resources. Most lookups try a "new/res" tree
 * before "res". They also try a folder qualified by locale country or screen size before the plain
 * values folder. XML is parsed with AppRateHelper.getXMLDocument, and elements are matched by
 * their name attribute. The constructor fixes the cache directory, locale and screen size class
 * used to build every path. A missing file or name gives "", null or 0 rather than an exception.
 */
package org.torvinia.wllrq;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceHelper
{
  private Context             context;
  private Configuration       config;
  /**
   * Its country code, not its language, picks the qualified strings folder: a locale with country
   * FR gives "res/values-FR/strings.xml".
   */
  public Locale               locale;
  /**
   * Root under which both the "new/res" and "res" trees are looked up.
   */
  public File                 extStore;
  /**
   * Reassigned by every file open, so it only holds the latest stream.
   */
  private InputStream         inputStream;
  /**
   * Picks the sized dimens folder, e.g. large gives "values-large".
   */
  private ScreenType          screenType;

  /**
   * Constant names become folder suffixes through toString, so renaming one changes the folder
   * searched.
   */
  enum ScreenType
  {
    small, normal, large, xlarge
  }

  public ResourceHelper(Context p_context)
  {
    context = p_context;
    extStore = p_context.getExternalCacheDir();

    config = p_context.getResources().getConfiguration();
    locale = config.locale;

    // The mask keeps only the size bits of screenLayout; an undefined size falls to the default
    // branch, which measures the display instead.
    int screenSize = p_context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    switch (screenSize)
    {
      case Configuration.SCREENLAYOUT_SIZE_XLARGE:
        this.screenType = ScreenType.xlarge;
        break;
      case Configuration.SCREENLAYOUT_SIZE_LARGE:
        this.screenType = ScreenType.large;
        break;
      case Configuration.SCREENLAYOUT_SIZE_NORMAL:
        this.screenType = ScreenType.normal;
        break;
      case Configuration.SCREENLAYOUT_SIZE_SMALL:
        this.screenType = ScreenType.small;
        break;
      default:
        this.screenType = getScreenType(p_context);
        break;
    }
  }

  public ScreenType getScreenType(Context p_context)
  {
    DisplayMetrics displayMetrics = p_context.getResources().getDisplayMetrics();
    // Height in dp is pixels divided by density: 1920 px at density 3.0 gives 640, which is not
    // below 640 but is below 960, so large.
    float pixelHeight = ((float) displayMetrics.heightPixels / displayMetrics.density);
    if (pixelHeight < 470.0f)
    {
      return ScreenType.small;
    }
    else if (pixelHeight < 640.0f)
    {
      return ScreenType.normal;
    }
    else if (pixelHeight < 960.0f)
    {
      return ScreenType.large;
    }
    else if (pixelHeight >= 960.0f)
    {
      return ScreenType.xlarge;
    }
    return ScreenType.normal;
  }

  // Downloaded resources under "new/" take precedence over the bundled ones.
  public String getString(String p_id)
  {
    // Search order is new/res/values-country, then new/res/values, then res/values-country (or
    // res/values if that cannot be opened), and finally res/values again; the first string element
    // whose name equals p_id wins.
    try
    {
      inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values-" + locale.getCountry() + "/"
          + "strings.xml"));
      Document doc = AppRateHelper.getXMLDocument(inputStream);
      Element root = doc.getDocumentElement();
      NodeList rows = root.getElementsByTagName("string");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Node nNode = rows.item(i);
        if (nNode.getNodeType() == Node.ELEMENT_NODE)
        {
          Element eElement = (Element) nNode;
          String name = eElement.getAttribute("name");
          // Literal backslash-n sequences become the platform line separator, so "One\nTwo" in the
          // file yields two lines.
          if (name.equals(p_id)) { return eElement.getTextContent().replace("\\n", System.getProperty("line.separator")); }
        }
      }
    }
    catch (IOException e1)
    {
    }
    // Reached when the downloaded country file is missing or lacks the name.
    try
    {
      inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values/strings.xml"));
      Document doc = AppRateHelper.getXMLDocument(inputStream);
      Element root = doc.getDocumentElement();
      NodeList rows = root.getElementsByTagName("string");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Node nNode = rows.item(i);
        if (nNode.getNodeType() == Node.ELEMENT_NODE)
        {
          Element eElement = (Element) nNode;
          String name = eElement.getAttribute("name");
          if (name.equals(p_id)) { return eElement.getTextContent().replace("\\n", System.getProperty("line.separator")); }
        }
      }
    }
    catch (IOException e1)
    {
    }
    // Only a failure to open the country file triggers the plain-file fallback here; a name
    // missing from it is handled further down.
    Document doc;
    try
    {
      inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-" + locale.getCountry() + "/" + "strings.xml"));
      doc = AppRateHelper.getXMLDocument(inputStream);
    }
    catch (IOException e)
    {
      try
      {
        inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/strings.xml"));
        doc = AppRateHelper.getXMLDocument(inputStream);
      }
      catch (IOException e1)
      {
        // Neither bundled strings file could be opened.
        return "";
      }
    }

    Element root = doc.getDocumentElement();
    NodeList rows = root.getElementsByTagName("string");
    for (int i = 0; i < rows.getLength(); i++)
    {
      Node nNode = rows.item(i);
      if (nNode.getNodeType() == Node.ELEMENT_NODE)
      {
        Element eElement = (Element) nNode;
        String name = eElement.getAttribute("name");
        if (name.equals(p_id)) { return eElement.getTextContent().replace("\\n", System.getProperty("line.separator")); }
      }
    }
    // Searches res/values so a name absent from the country file still resolves from the default
    // file.
    try
    {
      inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/strings.xml"));
      doc = AppRateHelper.getXMLDocument(inputStream);
      root = doc.getDocumentElement();
      rows = root.getElementsByTagName("string");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Node nNode = rows.item(i);
        if (nNode.getNodeType() == Node.ELEMENT_NODE)
        {
          Element eElement = (Element) nNode;
          String name = eElement.getAttribute("name");
          if (name.equals(p_id)) { return eElement.getTextContent().replace("\\n", System.getProperty("line.separator")); }
        }
      }
    }
    catch (IOException e1)
    {
      return "";
    }
    // No file defines the name; callers cannot tell this apart from a string that is really empty.
    return "";
  }

  /**
   * Reads only the bundled res tree, country file first and plain file if that cannot be opened,
   * with no per-name fallback; returns null if no file opens or no string-array has the name.
   */
  public String[] getStringArray(String p_id)
  {
    String[] array = null;
    Document doc;
    try
    {
      inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-" + locale.getCountry() + "/" + "strings.xml"));
      doc = AppRateHelper.getXMLDocument(inputStream);
    }
    catch (IOException e)
    {
      try
      {
        inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/strings.xml"));
        doc = AppRateHelper.getXMLDocument(inputStream);
      }
      catch (IOException e1)
      {
        return array;
      }
    }
    Element root = doc.getDocumentElement();
    NodeList rows = root.getElementsByTagName("string-array");
    for (int i = 0; i < rows.getLength(); i++)
    {
      Node nNode = rows.item(i);
      if (nNode.getNodeType() == Node.ELEMENT_NODE)
      {
        Element eElement = (Element) nNode;
        if (!eElement.getAttribute("name").equals(p_id)) continue;
        NodeList items = eElement.getElementsByTagName("item");
        // The array is sized to the number of item elements; if several arrays share the name, the
        // loop keeps going and the last one wins.
        array = new String[items.getLength()];
        for (int j = 0; j < items.getLength(); j++)
        {
          array[j] = items.item(j).getTextContent();
        }
      }
    }
    return array;
  }

  /**
   * Looks only in unqualified folders: new/res/values/colors.xml, or res/values/colors.xml if that
   * cannot be opened, then res/values again for a name not found.
   */
  public int getColor(String p_id)
  {
    Document doc;
    try
    {
      inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values/colors.xml"));
      doc = AppRateHelper.getXMLDocument(inputStream);
    }
    catch (IOException e1)
    {
      try
      {
        inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/colors.xml"));
        doc = AppRateHelper.getXMLDocument(inputStream);
      }
      catch (FileNotFoundException e)
      {
        // 0 is fully transparent black, so a missing color draws nothing rather than failing.
        return 0;
      }
    }
    Element root = doc.getDocumentElement();
    NodeList rows = root.getElementsByTagName("color");
    for (int i = 0; i < rows.getLength(); i++)
    {
      Node nNode = rows.item(i);
      if (nNode.getNodeType() == Node.ELEMENT_NODE)
      {
        Element eElement = (Element) nNode;
        String name = eElement.getAttribute("name");
        // Color.parseColor takes "#RRGGBB" or "#AARRGGBB" text, e.g. "#FF0000" gives 0xFFFF0000;
        // other text throws IllegalArgumentException.
        if (name.equals(p_id)) { return Color.parseColor(eElement.getTextContent()); }
      }
    }
    try
    {
      inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/colors.xml"));
      doc = AppRateHelper.getXMLDocument(inputStream);
      root = doc.getDocumentElement();
      rows = root.getElementsByTagName("color");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Node nNode = rows.item(i);
        if (nNode.getNodeType() == Node.ELEMENT_NODE)
        {
          Element eElement = (Element) nNode;
          String name = eElement.getAttribute("name");
          if (name.equals(p_id)) { return Color.parseColor(eElement.getTextContent()); }
        }
      }
    }
    catch (FileNotFoundException e1)
    {
      return 0;
    }
    return 0;
  }

  /**
   * Search order is new/res/values-size, new/res/values, then res/values-size (or res/values if
   * that cannot be opened); the number is returned in the units it was written in.
   */
  public int getDimens(String p_id)
  {
    try
    {
      inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values-" + this.screenType.toString()
          + "/" + "dimens.xml"));
      Document doc = AppRateHelper.getXMLDocument(inputStream);
      Element root = doc.getDocumentElement();
      NodeList rows = root.getElementsByTagName("dimen");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Node nNode = rows.item(i);
        if (nNode.getNodeType() == Node.ELEMENT_NODE)
        {
          Element eElement = (Element) nNode;
          String name = eElement.getAttribute("name");
          if (name.equals(p_id))
          {
            String dimen = eElement.getTextContent();
            // Units are removed by plain text replacement, so "16dp" gives 16, while "1.5dp" or
            // "16px" makes parseInt throw NumberFormatException.
            dimen = dimen.replace("dp", "");
            dimen = dimen.replace("sp", "");
            return Integer.parseInt(dimen);
          }
        }
      }
    }
    catch (IOException e1)
    {
    }
    try
    {
      inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/new/res/values/dimens.xml"));
      Document doc = AppRateHelper.getXMLDocument(inputStream);
      Element root = doc.getDocumentElement();
      NodeList rows = root.getElementsByTagName("dimen");
      for (int i = 0; i < rows.getLength(); i++)
      {
        Node nNode = rows.item(i);
        if (nNode.getNodeType() == Node.ELEMENT_NODE)
        {
          Element eElement = (Element) nNode;
          String name = eElement.getAttribute("name");
          if (name.equals(p_id))
          {
            String dimen = eElement.getTextContent();
            dimen = dimen.replace("dp", "");
            dimen = dimen.replace("sp", "");
            return Integer.parseInt(dimen);
          }
        }
      }
    }
    catch (IOException e1)
    {
    }
    // Unlike getString, there is no final res/values pass: a name missing from an opened size file
    // returns 0.
    Document doc;
    try
    {
      inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values-" + this.screenType.toString() + "/"
          + "dimens.xml"));
      doc = AppRateHelper.getXMLDocument(inputStream);
    }
    catch (IOException e1)
    {
      try
      {
        inputStream = new FileInputStream(new File(extStore.getAbsolutePath() + "/res/values/dimens.xml"));
        doc = AppRateHelper.getXMLDocument(inputStream);
      }
      catch (IOException e)
      {
        return 0;
      }
    }
    Element root = doc.getDocumentElement();
    NodeList rows = root.getElementsByTagName("dimen");
    for (int i = 0; i < rows.getLength(); i++)
    {
      Node nNode = rows.item(i);
      if (nNode.getNodeType() == Node.ELEMENT_NODE)
      {
        Element eElement = (Element) nNode;
        String name = eElement.getAttribute("name");
        if (name.equals(p_id))
        {
          String dimen = eElement.getTextContent();
          dimen = dimen.replace("dp", "");
          dimen = dimen.replace("sp", "");
          return Integer.parseInt(dimen);
        }
      }
    }
    return 0;
  }

  public int getDimensPx(String p_id)
  {
    // The number is treated as dp even if the file wrote sp, so font scaling is not applied.
    int tmp = getDimens(p_id);
    Resources r = this.context.getResources();
    float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tmp, r.getDisplayMetrics());
    // The cast truncates: 15 at density 1.5 gives 22.5 and returns 22, while 16 at 2.0 gives
    // exactly 32.
    return (int) px;
  }

  public Bitmap getBitmap(String p_img)
  {
    // Only .png files are looked for; the downloaded image is used whenever the file exists.
    File tmpFile = new File(extStore.getAbsolutePath() + "/new/res/drawable/" + p_img + ".png");
    Bitmap bitmap;
    if (tmpFile.exists())
    {
      bitmap = BitmapFactory.decodeFile(extStore.getAbsolutePath() + "/new/res/drawable/" + p_img + ".png");
    }
    else
    {
      // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
      bitmap = BitmapFactory.decodeFile(extStore.getAbsolutePath() + "/res/drawable/" + p_img + ".png");
    }
    return bitmap;
  }

  public Drawable getDrawable(String p_img)
  {
    File tmpFile = new File(extStore.getAbsolutePath() + "/new/res/drawable/" + p_img + ".png");
    Drawable drawable;
    if (tmpFile.exists())
    {
      // Passing Resources lets the drawable set its density from the display metrics.
      drawable = new BitmapDrawable(this.context.getResources(), extStore.getAbsolutePath() + "/new/res/drawable/" + p_img + ".png");
    }
    else
    {
      drawable = new BitmapDrawable(this.context.getResources(), extStore.getAbsolutePath() + "/res/drawable/" + p_img + ".png");
    }
    return drawable;
  }
}
