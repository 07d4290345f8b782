/*
 * Holds the day and night theme lists that the reader settings and the theme grid use, built once
 * on the first getInstance call. The constructor prepares the icon directory and removes leftover
 * .td files. It then fills the lists in a fixed order: themes from the theme.xml asset, extra zip
 * packages from the theme directory, and last day themes 5 to 7 and night theme 4. Each of those
 * last ones comes from its zip if present, or else is built as a downloadable placeholder.
 * Packages carry their kind and number in the file name, such as theme_0_6.zip.
 */
package com.nordelor.ui.menu.themeSet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;

import com.nordelor.book.env.ReaderSettings;
import com.nordelor.book.parse.BookFileUtil;
import com.nordelor.book.readerui.ReaderTheme;
import com.nordelor.cbbook.MyBookActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ThemeRepository {
   private static ThemeRepository instance = null;
   /**
    * The lists are handed out by reference; ThemeGridView and ThemeAdapter read them directly, and
    * addTheme changes them in place.
    */
   public ArrayList dayThemes = new ArrayList();
   public ArrayList nightThemes = new ArrayList();
   public Typeface typeface;
   private boolean loaded = true;
   /** Base URL of the theme download server; a downloadable theme's zip is NAME under it. */
   public static String themeServer = System.getProperty("theme.server", "");

   private ThemeRepository() {
      if(this.typeface == null) {
         this.typeface = Typeface.create(Typeface.DEFAULT, 0);
      }

      // Runs before loadZipThemes, because readZipTheme writes extracted icons into this
      // directory.
      this.ensureIconDir();
      //删除未下载完成的.td文件
      File[] files = (new File(ThemeGridView.themeDir)).listFiles(new ThemeDirFilter(this));
      // listFiles gives null when the theme directory does not exist, and the cleanup is then
      // skipped.
      if(files != null) {
         int count = files.length;

         for(int index = 0; index < count; ++index) {
            File f = files[index];
            f.delete();
         }
      }
      
      //从xml加载白天和黑夜主题
      this.loadThemeXml();
      
      //将从zip中加载主体并添加到当前主题集合中
         this.loadZipThemes();
      //添加默认皮肤主题,先从zip中加载默认主题，若zip中无默认主题则从给出的文件中获取主题
      this.addDefaultThemes();
   }

   /**
    * Created lazily on the first call; later calls return the same repository with its already
    * loaded lists.
    */
   public static ThemeRepository getInstance() {
      if(instance == null) {
         instance = new ThemeRepository();
      }

      return instance;
   }

   private void ensureIconDir() {
      try {
         File ex = new File(ThemeGridView.themeDir+File.separator+"icon");
         if(!ex.exists()) {
            ex.mkdirs();
         }
      } catch (Exception e) {
         ;
      }
   }

   /**
    * Called by ThemeImportCallback when a download finishes. It rereads the theme of that kind and
    * number from its zip and puts it in the slot of the entry with the same number, keeping grid
    * order, or appends it if none matches. For example, finishing day theme 6 replaces the
    * placeholder numbered 6. If no matching zip is found, the lists stay as they are.
    */
   public void addTheme(ReaderTheme theme,  boolean dayMode) {
      if (dayMode){
         ReaderTheme zipTheme = findZipTheme( 0, theme.lineSpacing);
         if (zipTheme != null) {
            int i = 0;
            while (i < this.dayThemes.size()) {
               if (((ReaderTheme) this.dayThemes.get(i)).lineSpacing == zipTheme.lineSpacing) {
            	   dayThemes.remove(i);
         		  dayThemes.add(i, zipTheme);
            	  return;
              }
              ++i;
            }
            this.dayThemes.add(zipTheme);
          }
      } else {
         ReaderTheme zipTheme = findZipTheme( 1, theme.lineSpacing);
         if (zipTheme == null) 
         return;
         int i = 0;
         while (i < this.nightThemes.size()) {
          if (((ReaderTheme) this.nightThemes.get(i)).lineSpacing == zipTheme.lineSpacing) {
        	  nightThemes.remove(i);
          	  nightThemes.add(i, zipTheme);
        	  return;
        	}
            i++;
          }
        this.nightThemes.add(zipTheme); 
      }
   }

   /**
    * Looks a theme up by kind (0 day, 1 night) and number. A missing number falls back to the
    * first theme of that list and writes its number back to ReaderSettings. An empty list returns
    * a new ReaderTheme(1) and stores 0. Any other kind returns null.
    */
   public ReaderTheme findTheme(int themeType, int themeId) {
      ReaderTheme dayTheme = null;
      if (themeType == 0) {
        Iterator dayIterator = this.dayThemes.iterator();
        while (dayIterator.hasNext()) {
        	ReaderTheme candidate = (ReaderTheme) dayIterator.next();
          if (candidate.lineSpacing == themeId) {
            dayTheme = candidate;
            break;
          }
        }
        if (dayTheme == null)
        {
        	if (this.dayThemes.size() > 0){
        		dayTheme = (ReaderTheme)this.dayThemes.get(0);
				ReaderSettings.dayThemeId = dayTheme.lineSpacing;
        	}else{
        		dayTheme = new ReaderTheme(1);
				ReaderSettings.dayThemeId = 0;
        	}
        }
      }
      if (themeType == 1)
      {
		  Iterator nightIterator = this.nightThemes.iterator();
		  ReaderTheme nightTheme = null;
        while (nightIterator.hasNext())
        {
        	ReaderTheme candidate = (ReaderTheme)nightIterator.next();
          if (candidate.lineSpacing == themeId)
          {
            nightTheme = candidate; 
            break;
          }
        }
        if (nightTheme == null) {
        	if (this.nightThemes.size() > 0) {
        		nightTheme = (ReaderTheme)this.nightThemes.get(0);
        		ReaderSettings.nightThemeId = nightTheme.lineSpacing;
        		return nightTheme;
        	}
        	nightTheme = new ReaderTheme(1);
        	ReaderSettings.nightThemeId = 0;
        }
        return nightTheme;
      }
	return dayTheme;
      
   }

   /**
    * Linear search of the day list by number; hasNightTheme does the same for the night list.
    */
   public boolean hasDayTheme(int themeId) {
      for(Iterator iterator = dayThemes.iterator(); iterator.hasNext();) {
        ReaderTheme theme = (ReaderTheme) iterator.next();
         if(theme.lineSpacing == themeId) {
            return true;
         }
      }

      return false;
   }

   public boolean hasNightTheme(int themeId) {
      for( Iterator iterator = nightThemes.iterator(); iterator.hasNext();) {
        ReaderTheme theme = (ReaderTheme)iterator.next();
        if(theme.lineSpacing == themeId)
        {
        	return true;
        } 
      }
      return false;
   }

   /**
    * Parses the theme.xml asset. The children of the first dayTheme element become day themes,
    * then those of the first nightTheme element become night themes. Without a dayTheme element
    * neither list gets anything from the file.
    */
   private void loadThemeXml() {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = null;

      try {
         builder = dbf.newDocumentBuilder();
      } catch (ParserConfigurationException e1) {
         e1.printStackTrace();
      }

      try {
         InputStream is = MyBookActivity.getInstance().getResources().getAssets().open("theme.xml");
         try {
        	//将theme配置文件写入到Document解析器中
            Document e = builder.parse(is);
            if(e != null) {
   
               Element root = e.getDocumentElement();
               NodeList themeNode = root.getElementsByTagName("dayTheme");
               if(themeNode.getLength() <= 0) {
                  return;
               } else {
                  Node n = themeNode.item(0);
                  NodeList l = n.getChildNodes();
                  parseThemeNodes(dayThemes, l);
                  themeNode = root.getElementsByTagName("nightTheme");
                  if(themeNode.getLength() <= 0) {
                     return;
                  }

                  n = themeNode.item(0);
                  l = n.getChildNodes();
                  parseThemeNodes(nightThemes, l);
               }
            }
         } catch (SAXException e) {
            e.printStackTrace();
         } catch (IOException e2) {
            e2.printStackTrace();
         }
         is.close();
      } catch (IOException e2) {
         e2.printStackTrace();
      }
   }

   /**
    * Adds packages only for numbers that addDefaultThemes does not cover: day themes above 7 and
    * night themes above 4. Day 5 to 7 and night 4 are added there, so this avoids duplicates. A
    * package that cannot be opened or read is logged and skipped.
    */
   private void loadZipThemes() {
      File[] files = listZipFiles(ThemeGridView.themeDir);
      if(files != null && files.length != 0)
    	  try 
    	  {//从zip文件中读取主题，icon写入到icon目录中
    		  File[] f = files;
    		  int i = f.length;
    		  for (int j = 0; j < i; j++) 
    		  {
				File file2 = f[j];
				ZipFile zf = null;
				try {
				zf = new ZipFile(file2);
				// getName returns the full path, so the kind is the part after the first
				// underscore in the whole path; for …/theme_1_9.zip it is 1. This relies on the
				// directory path containing no underscore.
				String[] fileName = zf.getName().split("_");
				ReaderTheme theme = readZipTheme(zf);
				if (theme != null) 
				{
					int themeType = Integer.parseInt(fileName[1]);
					if (themeType == 0) 
					{
						if (theme.lineSpacing > 7)
							dayThemes.add(theme);
					} else 
					{
						if (theme.lineSpacing > 4)
							nightThemes.add(theme);
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					BookFileUtil.closeQuietly(zf);
				}
    		}
    	  } catch (Exception e) 
    	  {
        	 e.printStackTrace();
         }
      
   }

   /**
    * Adds day themes 5, 6 and 7, then night theme 4, after all others. Each comes from its package
    * when findZipTheme finds one. Otherwise a placeholder is built whose customText names the
    * asset thumbnail, such as day6.jpg, and whose pageLabel is themeServer followed by
    * /theme_0_6.zip; ThemeImportTask downloads from that pageLabel.
    */
   private void addDefaultThemes() {
      int i = 5;
      while (i < 8) {
        ReaderTheme findTheme = findZipTheme(0, i);
        if (findTheme == null) {//如果zip文件中没有则从给出的图片中获取主题
          findTheme = new ReaderTheme(2);
          // paddingTop records the kind, 0 for day and 1 for night; ThemeImportCallback reads it
          // to add the finished theme to the right list.
          findTheme.paddingTop = 0;
          findTheme.customText = "day"+i+".jpg";
          findTheme.lineSpacing = i;
          findTheme.pageLabel = themeServer + "/theme_0_" + i + ".zip";
          dayThemes.add(findTheme);
        } else {
          dayThemes.add(findTheme);
        }
        i++;
      }
      //将主题资源从zip中加载在没有就创建主题资源
	int j = 4;
	while (j < 5) {
		 final ReaderTheme themeNight = findZipTheme(1, j);
	      if (themeNight == null) {
	        final ReaderTheme theme3 = new ReaderTheme(2);
	        theme3.paddingTop = 1;
	        theme3.customText = "night"+j+".jpg";
	        theme3.lineSpacing=j;
	        theme3.pageLabel = themeServer + "/theme_1_" + j + ".zip";
	        nightThemes.add(theme3);
	      } else {
	        nightThemes.add(themeNight);
	      }
		j++;
	}
   }

   /**
    * Only child nodes named theme, in any letter case, are parsed; whitespace text nodes between
    * elements are skipped.
    */
   private static void parseThemeNodes(ArrayList themeList, NodeList nodelist) {
      int i = nodelist.getLength();
      int j = 0;
      while (j < i) {
        Node themeNode = nodelist.item(j);
        if (themeNode.getNodeName().equalsIgnoreCase("theme"))
          themeList.add(parseTheme(themeNode));
        j++;
      }
   }

   /**
    * Builds a theme from one theme element. Its first attribute, whatever its name, gives the
    * number, and each child element's first text value fills a field chosen by tag. The tags map
    * as written: cuspColor to shadowColor, shadowColor to menuColor, transparentColor to offset.
    * Unknown tags and empty elements are ignored.
    */
   private static ReaderTheme parseTheme(Node node) {
      final ReaderTheme theme = new ReaderTheme(1);
      NamedNodeMap attr = node.getAttributes();
      if (attr != null) 
      { //获取主题编号
        if (attr.getLength() > 0) {
          theme.lineSpacing = Integer.parseInt(attr.item(0).getNodeValue());
        }
      }
      NodeList childList = node.getChildNodes();
      int i = childList.getLength();
      int i2 = 0;
      while (i2 < i) 
      {
        final Node child = childList.item(i2);
        String str=child.getNodeName();
        NodeList valueNodes = child.getChildNodes();
        int len_child = valueNodes.getLength();
        if (len_child > 0) {
          String value = valueNodes.item(0).getNodeValue();
          if (str.equalsIgnoreCase("backColor")) {
            theme.backgroundColor = Color.parseColor(value);
          } else if (str.equalsIgnoreCase("cuspColor")) {
            theme.shadowColor = Color.parseColor(value);
          } else if (str.equalsIgnoreCase("shadowColor")) {
        	theme.menuColor = Color.parseColor(value);
          } else if (str.equalsIgnoreCase("textColor")) {
            theme.textColor = Color.parseColor(value);
          } else if (str.equalsIgnoreCase("thumbnail")) {
            theme.customText = value;
          } else if (str.equalsIgnoreCase("titleColor")) {
            theme.titleColor = Color.parseColor(value);
          } else if (str.equalsIgnoreCase("transparentColor")) {
            theme.offset = Color.parseColor(value);
          }
        }
        i2++;
      }
      return theme;
   }

   /**
    * Returns null rather than an empty array when path is not an existing directory; callers check
    * for both.
    */
   public static File[] listZipFiles(String path) {
      File dir = new File(path);
      return dir.listFiles(new ZipFileFilter());
   }

   /**
    * Reads one theme package. config.xml gives the first theme of the dayTheme or nightTheme
    * section, chosen by the kind in the zip's name. icon.jpg is copied into the icon directory
    * under the theme's thumbnail name, and background.jpg is decoded into background. Any failure
    * is logged; it returns null if the failure comes before the icon path passes its check, and
    * otherwise a theme that may lack its icon file or background.
    */
   public ReaderTheme readZipTheme(ZipFile zip) {
      final String[] file_config = zip.getName().split("_");
      final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      ReaderTheme theme = null;
      try {
         final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
         final ZipEntry xml_file = zip.getEntry("config.xml");
         final InputStream xmlInputStream = zip.getInputStream(xml_file);
         Document doc;
         try {
            doc = documentBuilder.parse(xmlInputStream);
         } finally {
            xmlInputStream.close();
         }
         Element rootElement = doc.getDocumentElement();
         int themeType = Integer.parseInt(file_config[1]);
         final NodeList nodeList = (themeType == 0 ? rootElement.getElementsByTagName("dayTheme") : rootElement.getElementsByTagName("nightTheme"));
     
         final Element element = (Element)nodeList.item(0);
         final NodeList themeNode = element.getElementsByTagName("theme");
         final Node n = themeNode.item(0);
         //从zip中读取的相关属性
         final ReaderTheme parsedTheme = parseTheme(n);
         final File iconFile = iconFileFor(parsedTheme.customText);
         theme = parsedTheme;
         //从zip文件中读取icon
         final ZipEntry entry = zip.getEntry("icon.jpg");
         //获取icon，并写入到icon目录中
         copyStream(zip.getInputStream(entry), iconFile);
         //读取背景图
         final InputStream bgInputStream = zip.getInputStream(zip.getEntry("background.jpg"));
         Bitmap bitmap;
         try {
            bitmap = BitmapFactory.decodeStream(bgInputStream);
         } finally {
            bgInputStream.close();
         }
         theme.background = bitmap;
      } catch (Exception ex) {
         ex.printStackTrace();

      }
      return theme;
   }

   /**
    * Rejects names whose canonical path leaves the icon directory; for example ../x.jpg resolves
    * outside it and throws IOException, so readZipTheme returns null for that package.
    */
   private static File iconFileFor(String name) throws IOException {
      File iconDir = new File(ThemeGridView.themeDir + File.separator + "icon");
      File target = new File(iconDir.getPath() + File.separator + name);
      String dirPath = iconDir.getCanonicalPath() + File.separator;
      if (!target.getCanonicalPath().startsWith(dirPath)) {
         throw new IOException("Invalid icon name: " + name);
      }
      return target;
   }

   /**
    * Copies the stream into file unless file already exists, in which case the earlier extracted
    * icon is kept. A copy that fails partway deletes the partial file, so a later call can write
    * it again.
    */
   public static void copyStream(final InputStream inputStream, final File file) throws ZipException, IOException {
      if (file.exists())
         return;
      FileOutputStream fileOutputStream = new FileOutputStream(file);
      boolean done = false;
      try {
         byte[] buf = new byte[256 * 1024];
         int len;
         while ((len = inputStream.read(buf)) > 0) {
            fileOutputStream.write(buf, 0, len);
         }
         fileOutputStream.close();
         done = true;
      } finally {
         try {
            inputStream.close();
         } finally {
            fileOutputStream.close();
            if (!done)
               file.delete();
         }
      }
   }

   /**
    * Matches packages by file name. Dots become underscores before splitting, so theme_0_6.zip
    * gives theme, 0, 6, zip and matches kind 0, number 6. Names that do not split this way are
    * logged and skipped. The first match is read and returned, so null means no match or a match
    * that could not be read.
    */
   public ReaderTheme findZipTheme(int themeType, int themeId) {
      ReaderTheme theme = null;

      
      File[] zipFiles = listZipFiles(ThemeGridView.themeDir);

      if (zipFiles == null || zipFiles.length == 0) {
         return theme;
      }
      for (File file : zipFiles) {
         String[] themeConfig = file.getName().replace(".", "_").split("_");
         try {
            if (Integer.parseInt(themeConfig[1]) == themeType && Integer.parseInt(themeConfig[2]) == themeId) {
               ZipFile zipFile = new ZipFile(file);
               try {
                  theme = readZipTheme(zipFile);
               } finally {
                  zipFile.close();
               }
               return theme;
            }
         } catch (Exception ex) {
            ex.printStackTrace();
         }
      }
      return theme;
   }
}
