/*
 * Builds the mobile radio screen: draw assembles a login page and a radio page (an LCD, a
 * swipeable plugin pager and a PTT bar), and setLoginScreenActive swaps which of the two fills the
 * host layout. Moving to the radio page loads each account-listed plugin jar through
 * createNewPlugin. That method accepts only a jar that resolves inside the plugins folder and
 * whose MD5 matches the listed checksum. Pages are then reordered from the user's saved order. The
 * page list, pager and adapter live on the shared ADPeltaRen.handler, so setLoginScreenActive and
 * PageListener depend on draw having created them. Most radio-control setters here do nothing and
 * the getters return fixed values.
 */
package com.peltaren.android.hs4hf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ADSkin extends Activity{

	/**
	 * Returned by getVersion; it is protected, so a subclass can assign its own text.
	 */
	protected String VERSION = "Android 4.0.0";
	
	LinearLayout llh;
	LinearLayout llm;
	LinearLayout llv;

	ADLCD lcd;
	ADLCD lcd1;
	ADPTT pttButton;
	LinearLayout radioControls;
	LinearLayout loginLayout;
	LinearLayout radioLayout;
	LinearLayout chatLayout;
	
	/**
	 * Host container whose children setLoginScreenActive replaces with either loginLayout or
	 * radioLayout; it is set by the constructor or by setLayout.
	 */
	LinearLayout layout;
	ADLoginInput loginInput;
	TextView pwrLvlLabel;
	/**
	 * Used to build every view, the alert dialog and each plugin instance, whose constructor
	 * receives it.
	 */
	Context context;
	AlertDialog alert;
	
	/**
	 * Numeric view IDs; in the code shown, only PTT_BUTTON is applied, as pttButton's ID in draw.
	 */
	static final int FILTER_BUTTON 	= 1;
	static final int VOX_BUTTON 	= 2;
	static final int SIM_BUTTON 	= 3;
	static final int COMPR_BUTTON 	= 4;
	static final int AGC_BUTTON 	= 5;
	static final int DSB_BUTTON 	= 6;
	static final int CLUSTER_BUTTON = 7;
	static final int MENU_BUTTON 	= 8;
	static final int LOGOUT_BUTTON 	= 9;
	static final int CHAT_BUTTON	= 10;
	static final int SUBSCRIBE_BUTTON = 11;
	static final int HELP_BUTTON 	= 12;
	static final int NEWS_BUTTON 	= 13;
	static final int PTT_BUTTON		= 14;
	static final int PWR_SLIDER		= 15;
	static final int CHAT_CLOSE		= 16;
	static final int BOOST_BUTTON   = 17;
	
	
	
	
	
	/**
	 * URL of the info page in use; an empty string means none, and closeInfoWebPage restores that
	 * state.
	 */
	protected String activePage = "";
	protected String directInput;
	
	
	/**
	 * Only stores the host layout and context; no views exist until draw is called.
	 */
	public ADSkin(LinearLayout layout, Context context)
	{
		this.layout = layout;
		this.context = context;
		
	}

	public void setLayout(LinearLayout layout)
	{
		this.layout = layout;
		
	}

	/**
	 * Must run before any method that touches lcd, the layouts or the pager, since all of them are
	 * created here; it ends by showing the login page.
	 */
	public void draw()
	{
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	
		PageListener pl = new PageListener();
		
		// Scales a 280 base by handler.scale, so a scale of 1.5 gives 420 pixels; the cast drops
		// any fraction.
		int height = (int) (280 * ADPeltaRen.handler.scale);
		
		// The screen width in pixels is kept on the handler and also becomes the pager's width
		// below.
		ADPeltaRen.handler.screenWidth = metrics.widthPixels;
		
		
		RelativeLayout.LayoutParams lpContent = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// Adapter and pager are stored on the shared handler so that setLoginScreenActive and
		// PageListener reach the same page list.
		ADPeltaRen.handler.pluginPagerAdapter = new PluginPagerAdapter();
		
		ADPeltaRen.handler.pluginPager = new CustomViewPager(context);
		
		
		ADPeltaRen.handler.pluginPager.setAdapter(ADPeltaRen.handler.pluginPagerAdapter);
		ADPeltaRen.handler.pluginPager.setOnPageChangeListener(pl);
		lpContent.height = height;	
		lp.height = height;
		lp.width = ADPeltaRen.handler.screenWidth;
		ADPeltaRen.handler.pluginPager.setLayoutParams(lp);
		
		ImageView divider1 = new ImageView(context);
		divider1.setImageResource(R.drawable.hs4_mobile_divider);
		
		ImageView divider2 = new ImageView(context);
		divider2.setImageResource(R.drawable.hs4_mobile_divider);
		
		ImageView divider3 = new ImageView(context);
		divider3.setImageResource(R.drawable.hs4_mobile_divider);
		
		ImageView divider4 = new ImageView(context);
		divider4.setImageResource(R.drawable.hs4_mobile_divider);
		
		lcd = new ADLCD(context);
		
		pttButton = new ADPTT(context);	
		pttButton.setId(PTT_BUTTON);
		pttButton.setCallbackListener(new CallbackListener()
        {
            // Command 1 moves the pager one page back and command 2 one page forward; any other
            // value is ignored.
            public void sendCommand(int command)
            {
                if(command == 1)
                {
                    //LEFT
                    ADPeltaRen.handler.pluginPager.setCurrentItem(ADPeltaRen.handler.pluginPager.getCurrentItem() - 1);
                }
                if(command == 2)
                {
                    //RIGHT
                    ADPeltaRen.handler.pluginPager.setCurrentItem(ADPeltaRen.handler.pluginPager.getCurrentItem() + 1);
                }
            }
        });
		
		LinearLayout.LayoutParams lpLcd = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f);
		lpLcd.setMargins(0, 0, 0, 0);
		
		LinearLayout.LayoutParams lpPage = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f);
		lpPage.setMargins(0, 0, 0, 0);
		lpPage.gravity = Gravity.CENTER;
		ImageView plugSelector = new ImageView(context);
		plugSelector.setImageResource(R.drawable.hs4_mobile_ptt_button);
		
		LinearLayout.LayoutParams lpPTT = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.4f);
		
		
		
		radioLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lpradioLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		radioLayout.setOrientation(LinearLayout.VERTICAL);
		radioLayout.setGravity(Gravity.CENTER);
		radioLayout.setLayoutParams(lpradioLayout);
		// Child weights 29+1+49+1+20 add up to this sum of 100, and the children have zero height,
		// so the LCD gets 29% of the height, the pager 49% and the PTT bar 20%.
		radioLayout.setWeightSum(100.0f);
		
		radioLayout.addView(lcd,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 29.0f));
		radioLayout.addView(divider1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1.0f));
		radioLayout.addView(ADPeltaRen.handler.pluginPager,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 49.0f));
		radioLayout.addView(divider2, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1.0f));
		radioLayout.addView(pttButton,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 20.0f));
		
		loginLayout = new LinearLayout(context);
		loginLayout.setOrientation(LinearLayout.VERTICAL);
		loginLayout.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams lpLoginLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		loginLayout.setLayoutParams(lpLoginLayout);
		// The weights logo 25, dividers 1 each, input 53 and button 20 likewise add up to exactly
		// 100.
		loginLayout.setWeightSum(100.0f);
		loginInput = new ADLoginInput(context);
		loginLayout.addView(new ADPeltaRenLogo(context),new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 25.0f));
		loginLayout.addView(divider3, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1.0f));
		loginLayout.addView(loginInput,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 53.0f));
		loginLayout.addView(divider4, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1.0f));
		loginLayout.addView(new ADLoginButton(context),new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 20.0f));
		// Goes through runOnUiThread, so the login page is shown on the UI thread.
		setLoginScreenActive(true);
		
		
		
		
	}
	
	
	public void updateCredentials()
	{
		if(loginInput != null)
		{
			loginInput.updateCredentials();
		}
	}
	
	/**
	 * Returns null when the jar path resolves outside the plugins folder, the checksum does not
	 * match, or the jar cannot be opened. Otherwise it tries each class entry in turn. When
	 * several load and construct, the last one is returned, and an entry that fails only prints
	 * its stack trace. The listing's stock, name, info, ad image and paused flag are copied onto
	 * the new instance.
	 */
	public ADPlugin createNewPlugin(ADPlugin plugin)
	{
		
		// A file name such as "Radio.jar" becomes "Radio" and is rebuilt below as
		// ".../plugins/Radio.jar"; a name without the suffix gets it appended.
		String name = plugin.getFileName().replace(".jar", "");
		String classfile;
		String pluginsPath = ADPeltaRen.handler.getDestinationPath() + "/Android/data/com.peltaren.android.hs4hf/plugins";
		classfile = ADPeltaRen.handler.getDestinationPath() + "/Android/data/com.peltaren.android.hs4hf/plugins";
			
		classfile = new File(classfile) + "/" + name + ".jar";
		File f = new File(classfile);

        // Only the jar that the account server lists, by its checksum, is loaded
        if(!isInsideFolder(new File(pluginsPath), f) || !isListedJar(plugin, classfile))
        {
            // The folder check runs first, so a name containing "../" is rejected before any file
            // outside the folder is hashed.
            return null;
        }

        ADPlugin newPlugin = null;

        JarFile jf=null;

        try {
            jf = new JarFile(f);
        }
        catch(Exception ez) {

        }

        // plugin jar not available
        if(jf == null)
        {
            return null;
        }

        Enumeration<JarEntry> e = jf.entries();
        while (e.hasMoreElements()) {
            JarEntry je=e.nextElement();
            // Turns an entry path into a class name, e.g. "com/x/Foo.class" becomes "com.x.Foo"; a
            // non-class entry keeps its name and fails to load.
            String ce = je.getName().replace('/', '.').replace('\\', '.').replace(".class", "");
            try {

                // Skips manifest entries, inner classes (names containing "$") and the classes.dex
                // entry itself, which is read by DexClassLoader rather than loaded by name.
                if(ce.contains("MANIFEST") || ce.contains("$") || ce.contains("dex")){continue;}
                /* Using DexClassLoader, load classes.dex from the
                 * .jar file.
                 */
                DexClassLoader cl;
                // A new loader is built for each entry. Optimized dex output goes to the app's
                // private "libs" directory. The parent is this class's loader, so ADPlugin
                // resolves to the same type in both.
                cl = new DexClassLoader(
                        f.toURI().toURL().toString(),
                        context.getDir("libs", 0).getAbsolutePath(),
                        null,
                        ADSkin.class.getClassLoader());


                Class<?> clazz = cl.loadClass(ce);
                // The class needs a public constructor taking a Context and must be an ADPlugin.
                // Otherwise the reflection error or ClassCastException is caught below and the
                // loop moves on.
                newPlugin = (ADPlugin)clazz.getConstructor(Context.class).newInstance(context);
                newPlugin.setStock(plugin.getStock());
                newPlugin.setName(plugin.getName());
                newPlugin.setInfo(plugin.getInfo());
                newPlugin.setAdImage(plugin.getAdImage("ADSKIN2"));
                newPlugin.setPaused(plugin.isPaused());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        // Close errors are ignored; the result depends only on what the loop produced.
        try {
            jf.close();
        }
        catch(IOException ez) {

        }
        return newPlugin;

	}

    /**
     * Applies the same folder and checksum checks and copies the same listing fields as
     * createNewPlugin. The differences are that it loads through a PathClassLoader with
     * Class.forName, which initializes each class, does not skip "dex" entries, and requests the
     * "ADSKIN1" ad image.
     */
    public ADPlugin createOldPlugin(ADPlugin plugin)
    {

        String name = plugin.getFileName().replace(".jar", "");
        String classfile;
        String pluginsPath = ADPeltaRen.handler.getDestinationPath() + "/Android/data/com.peltaren.android.hs4hf/plugins";
        classfile = ADPeltaRen.handler.getDestinationPath() + "/Android/data/com.peltaren.android.hs4hf/plugins";


        classfile = new File(classfile) + "/" + name + ".jar";
        File f = new File(classfile);

        // Only the jar that the account server lists, by its checksum, is loaded
        if(!isInsideFolder(new File(pluginsPath), f) || !isListedJar(plugin, classfile))
        {
            return null;
        }



        ADPlugin newPlugin = null;

        JarFile jf=null;
        try {
            jf = new JarFile(f);
        }
        catch(Exception ez) {

        }

        // plugin jar not available
        if(jf == null)
        {
            return null;
        }

        Enumeration<JarEntry> e=jf.entries();
        while (e.hasMoreElements()) {
            JarEntry je=e.nextElement();
            String ce = je.getName().replace('/', '.').replace('\\', '.').replace(".class", "");
            try {
                if(ce.contains("MANIFEST") || ce.contains("$")){continue;}

                // The parent loader is this class's loader, so the cast to ADPlugin below matches
                // the app's type.
                ClassLoader loader = new PathClassLoader(f.toURI().toURL().toString(), ADSkin.class.getClassLoader());
                Class<?> clazz = Class.forName(ce,true,loader);

                newPlugin = (ADPlugin)clazz.getConstructor(Context.class).newInstance(context);
                newPlugin.setStock(plugin.getStock());
                newPlugin.setName(plugin.getName());
                newPlugin.setInfo(plugin.getInfo());
                newPlugin.setAdImage(plugin.getAdImage("ADSKIN1"));
                newPlugin.setPaused(plugin.isPaused());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        try {
            jf.close();
        }
        catch(IOException ez) {

        }
        return newPlugin;
    }

    /**
     * True only when the handler's MD5 of the file equals the checksum in the listing; any
     * exception, such as a missing file, counts as not listed.
     */
    private static boolean isListedJar(ADPlugin plugin, String jar)
    {
        try {
            return ADPeltaRen.handler.getFileMD5Checksum(jar).equals(plugin.getCheckSum());
        }
        catch(Exception e) {
            return false;
        }
    }

    /**
     * Compares canonical paths, so ".", ".." and symbolic links are resolved first. Appending the
     * separator means ".../plugins/x.jar" passes, while the folder itself and a sibling such as
     * ".../plugins2/x.jar" fail. An I/O error while resolving returns false.
     */
    private static boolean isInsideFolder(File base, File file)
    {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        }
        catch(IOException e) {
            return false;
        }
    }

       /**
        * Reflectively calls the protected URLClassLoader.addURL on the system class loader to
        * append the file's URL. The invoke throws unless that loader is a URLClassLoader.
        */
       private void addSoftwareLibrary(File file) throws Exception {
           Method method = URLClassLoader.class.getDeclaredMethod("addURL", new Class[]{URL.class});
           method.setAccessible(true);
           method.invoke(ClassLoader.getSystemClassLoader(), new Object[]{ file.toURI().toURL() });
       }
    
    /**
     * Applies the "PLUGIZER" preference, whose entries have the form "id:position" and are joined
     * by "|". Each entry swaps the first page whose plug ID contains id with the page at that
     * position. For example, "MBP001:0" turns pages [A, MBP001] into [MBP001, A]. Entries apply in
     * order, so a later swap can move a page placed earlier. An unmatched id, or a position at or
     * past the page count, is skipped.
     */
    private void reOrganizePlugins()
    {
    	String pluginOrder = ADPeltaRen.handler.getUserPreference("PLUGIZER");
    	if(pluginOrder != null && !pluginOrder.isEmpty())
    	{
    		String[] plugs = pluginOrder.split("\\|");
    		for(int i = 0; i < plugs.length; i++)
    		{
    			String[] data = plugs[i].split(":");
    			String plug = data[0];
    			int posTo = Integer.parseInt(data[1]);
    			int posFrom = getWhereIsPlug(plug);

				if(posFrom != -1 && posTo < ADPeltaRen.handler.pluginPages.size())
				{
					ADPlugin from = ADPeltaRen.handler.pluginPages.get(posFrom);
					ADPlugin to = ADPeltaRen.handler.pluginPages.get(posTo);
					ADPeltaRen.handler.pluginPages.set(posFrom,to);
					ADPeltaRen.handler.pluginPages.set(posTo,from);
				}
    		}
    	}
    }
    
    /**
     * Returns the index of the first non-null page whose plug ID contains name as a substring, or
     * -1; a short name can therefore match a longer ID.
     */
    private int getWhereIsPlug(String name)
    {
    	for(int i = 0; i < ADPeltaRen.handler.pluginPages.size(); i++)
    	{
    		if(ADPeltaRen.handler.pluginPages.get(i) != null)
    		{
    			if(ADPeltaRen.handler.pluginPages.get(i).getPlugID().contains(name))
    			{
    				return i;
    			}
    		}
    	}
    	return -1;
    }
	
	/**
	 * Both branches run on the UI thread, because they change views and the adapter's list. With
	 * mode false, the pages are rebuilt from handler.authList and the radio page is shown; with
	 * mode true, the pages are dropped and the login page is shown.
	 */
	public void setLoginScreenActive(final boolean mode)
	{
		
		this.runOnUiThread(new Runnable() {
            public void run() {
            	if(!mode)
            	{
            		// Detaches the current page without requesting a layout pass; the addView at
            		// the end of this branch triggers one.
            		layout.removeAllViewsInLayout();
            		layout.setScrollContainer(false);
            		ADPeltaRen.handler.pluginPages.clear();
            		// The adapter learns of the emptied list before pages are added back, so the
            		// pager does not keep views for removed pages.
            		ADPeltaRen.handler.pluginPagerAdapter.notifyDataSetChanged();
            		for(int i = 0; i < ADPeltaRen.handler.authList.size();i++)
            		{
            			ADPlugin plug = ADPeltaRen.handler.authList.get(i);
            			// Only entries whose plug ID contains "MBP" are loaded; other authList
            			// entries never reach the pager.
            			if(plug.getPlugID().contains("MBP"))
            			{
            				ADPlugin pl = createNewPlugin(plug);
            				
            				if(pl != null)
            				{
            					pl.setKeepScreenOn(true);
            					ADPeltaRen.handler.pluginPages.add(pl);
            					ADPeltaRen.handler.pluginPagerAdapter.notifyDataSetChanged();
	                			}
	                		}
	                }

	                // Reordering runs after all pages are added, since saved positions refer to
	                // the full list.
	                reOrganizePlugins();
	                
	                layout.addView(radioLayout);
                }else
                {
                	layout.removeAllViewsInLayout();
                	for(int i = 0; i < ADPeltaRen.handler.pluginPages.size();i++)
	                	{
                		ADPlugin plug = ADPeltaRen.handler.pluginPages.get(i);
	                }
                	// Pages are discarded here, so every later switch to the radio page loads them
                	// from their jars again.
                	ADPeltaRen.handler.pluginPages.clear();
                	ADPeltaRen.handler.pluginPagerAdapter.notifyDataSetChanged();
                	layout.addView(loginLayout);
                }
            }
        });
	}

	public void setReceiveOn()
	{
		// Forwards to the LCD, which is null until draw has run.
		lcd.setReceiveOn();
	}
	
	public void setReceiveOff()
	{
		lcd.setReceiveOff();
	}
	
	public void setActiveBand(int val)
	{
		runOnUiThread(new Runnable() {
            public void run() {
            }
        });
	}
	
	public void restoreActiveBand(int band)
	{
		
	}
	
	
	
	public void setCW()
	{
		
	}
	
	public void setDSB()
	{
		
	}

    public void setAGC1()
    {

    }


    public void setAGC2()
    {

    }

    /**
     * Shows the plugin's info text in a cancelable dialog; the dialog is kept in alert.
     */
    private void showAlert(ADPlugin plugin)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setMessage(plugin.getInfo());

        builder.setCancelable(true);
        this.alert = builder.create();
        this.alert.show();
    }

	
	public void showAlert(String val)
	{
		
	}

    public String getVersion()
	{
		return this.VERSION;
	}
	
	public void addChatText(String val)
	{
		
	}
	
	public void showInfo(String val)
	{
		
	}
	
	public void showTech(String val)
	{
		
	}
	
	public void clearCluster()
	{
		
	}
	
	public void addClusterMessage(String user, String val)
	{
		
	}
	
	public void setVolumeLevel(int val)
	{
		
	}
	public void resetCallsignColor()
	{
		
	}
	
	public void setCallsignColor(Paint color)
	{
		
	}
	public void setCallsignStatus(boolean val)
	{
		
	}
	public void setLCDEnable(boolean flag)
	{
		
	}
	
	public void setFilter(int filter)
	{
		
	}
	public void setMicLevel( int level)
	{
		
	}
	
	public void setLabelMicText(String val)
	{
		
	}
	
	public void setButtonMicText(String val)
	{
		
	}
	
	public void setLabelPowerText(String val)
	{
		
	}
	
	public void setButtonPowerText(String val)
	{
		
	}
	
	public void setMicLevelEnable(boolean flag)
	{
		
	}
	
	public void setLabelBandScopeText(String val)
	{
		
	}
	
	public void setLabelVolumeText(String val)
	{
		
	}
	
	
	public void setButtonVolumeText(String val)
	{
		
	}
	
	public void setClusterVisible(boolean flag)
	{
		
	}
	
	public void setVolumeEnable(boolean flag)
	{
		
	}
	
	public void setSmeterEnable(boolean flag)
	{
		
	}
	public void setVoxButtonEnable(boolean flag)
	{
		
	}
	public void setAgcButtonEnable(boolean flag)
	{
		
	}
	public void setDsbCwButtonEnable(boolean flag)
	{
		
	}
		
	public void setComprButtonEnable(boolean flag)
	{
		
	}
	public void setFilterOnOffButtonEnable(boolean flag)
	{
		
	}
	public void setCodecButtonEnable(boolean flag)
	{
		
	}
	public void setSimOffButtonOnOff(boolean flag)
	{
		
	}
	
	public void setVfoEnable(boolean flag)
	{
		
	}
	public void setClusterButtonEnable(boolean flag)
	{
		
	}
	public void setSubscribeButtonEnable(boolean flag)
	{
		
	}
	public void setHelpButtonEnable(boolean flag)
	{
		
	}
	public void setSettingsButtonEnable(boolean flag)
	{
		
	}
	public void setPTTEnable(boolean flag)
	{
		
	}
	public void setChatFocus()
	{
		
	}
	public void setPttClicked(boolean flag)
	{
		
	}
	
	public void setPowerButtonEnable(boolean flag)
	{
		
	}
	
	public void setPowerLevelEnable(boolean flag)
	{
		
	}
	
	public void setPowerLevel( int val)
	{
		
	}

    public int getPowerLevel()
    {
        // Returns a constant 10, independent of any value passed to setPowerLevel.
        return 10;
    }

    public int getVolumeLevel()
    {
        return 10;
    }
	
	public void setChMinusButtonEnable(boolean flag)
	{
		
	}
	public void setChPlusButtonEnable(boolean flag)
	{
		
	}

	public void setCodecButtonOnOff(boolean flag)
	{
		
	}
	
	public void setComprButtonOnOff(boolean flag)
	{
		
	}
	
	public void setButton61Text(String val)
	{
		
	}

	public void setButton62Text(String val)
	{
		
	}
	
	public void setButton51Text(String val)
	{
		
	}

	public void setButton52Text(String val)
	{
		
	}
	
	public void setButton41Text(String val)
	{
		
	}

	public void setButton42Text(String val)
	{
		
	}
	
	public void setButton31Text(String val)
	{
		
	}

	public void setButton32Text(String val)
	{
		
	}
	
	public void setButton11Text(String val)
	{
		
	}

	public void setButton12Text(String val)
	{
		
	}
	
	public void setButton21Text(String val)
	{
		
	}

	public void setButton22Text(String val)
	{
		
	}

	
	public void setBandEnable(boolean flag)
	{
		
	}
	
	public void sendCommand(String tag, String para)
	{
		
	}
	
	public void setVfoMemModeButtonEnable(boolean flag)
	{
		
	}

	
	public void setMemPos( int mem)
	{
		
	}
	public void setFFTEnable(boolean flag)
	{
		
	}
	
	public void setVfoMemMode(int mode)
	{
		
	}

    public int getVfoMemMode()
    {
        return 0;
    }
	
	public void setSmeterNeedleColor(int color)
	{
		
	}
	
	public void setButtonClusterText(String mem)
	{
		
	}
	
	/**
	 * Keeps only the selected plugin page running and retunes the radio to suit it.
	 */
	class PageListener extends ViewPager.SimpleOnPageChangeListener 
	{
		
		
		@Override
		public void onPageSelected(int position)
		{
			// The page at this position may be null; in that case every page is still paused and
			// no band change happens.
			ADPlugin plug = ADPeltaRen.handler.pluginPages.get(position);
		
			if(plug != null)
			{
				plug.getStock();
			}
		
			// Every page is paused first and only the selected one is unpaused afterwards, so
			// exactly one page is left running after each selection.
			for(int i = 0; i < ADPeltaRen.handler.pluginPages.size(); i++)
			{
				if(ADPeltaRen.handler.pluginPages.get(i) != null)
				{
					ADPeltaRen.handler.pluginPages.get(i).setPaused(true);
				}
			}
			
			if(plug != null)
			{
				plug.setPaused(false);
	        	
	        	// The frequency lock is released on every selection before the band is set.
	        	ADPeltaRen.handler.setFreqLock(false);
	        	
	        	
	        	// Pages whose ID contains "MBP000" get the stored VHF band. All other pages get
	        	// the stored HF band with their RX and TX frequencies reapplied, and "MBP001"
	        	// pages also call followLastSpot.
	        	if(!plug.getPlugID().contains("MBP000"))
	        	{
	        		ADPeltaRen.handler.setBand(ADPeltaRen.handler.globalHFBand, "ADSkin:SimpleOnPageChangeListener");
		        	ADPeltaRen.handler.setRxQrg(ADPeltaRen.handler.getRxQrg());
		        	ADPeltaRen.handler.setTxQrg(ADPeltaRen.handler.getTxQrg());					
					
					if(plug.getPlugID().contains("MBP001"))
					{
						ADPeltaRen.handler.followLastSpot();
					}
	        	}else
	        	{
	        		ADPeltaRen.handler.setBand(ADPeltaRen.handler.globalVHFBand, "ADSkin:SimpleOnPageChangeListener");
	        	}
			}
			
			
		}
		
	}
		
	public void setKeyPadMode(boolean flag)
	{
		
	}
	
	public int getMemPos()
	{return 0;
		
	}
	
	public int getMaxChannels()
	{
		return 1;
	}
	
	public boolean getVoxStatus()
	{
		return false;
	}
	
	public boolean getAgcStatus()
	{
		return false;
	}
	
	public int getSmeterNeedleColor()
	{
		return 0;
	}
	
	public int getMicLevel()
	{
		return 10;
	}
	
	public void storeInMemory(String title, int pos)
	{
		
	}
	
	public void storeInMemory(String title)
	{
		
	}
	
	public String getMemory(int data)
	{
		return "";
	}
	
	public String getDirectInput()
	{
		// Nothing in this class assigns directInput, so this returns null unless a subclass sets
		// it.
		return directInput;
	}
	
	
	public int getXpos()
	{
		return 0;
	}
	
	public int getYpos()
	{
		return 0;
	}
		
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.finish();
	}
	
	public String getInfoWebPage() {
		return activePage;
	}

	public void closeInfoWebPage() {
		activePage = "";
	}

	public void setInfoWebPage(String url) {
		activePage = url;
	}
	
	public boolean isVisible()
	{return true;}
	

	protected void onDraw(Canvas canvas)
	{
		
	}
	
	
}
