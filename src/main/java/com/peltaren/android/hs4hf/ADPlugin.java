/*
 * Represents one plugin as a layout view. It holds the plugin's shop data (ID, number, stock and
 * used counts, file name, checksum), its description text and ad image, and lays out its children
 * in wrapping rows. For IDs containing "MBP", loadShopData fills the image and text from a .png or
 * .txt file next to the plugin's .jar in the plugins folder. When that file is missing, it
 * downloads the data from the shop and writes it to the file. On the download path, adImage and
 * info are set only inside onPostExecute, after execute() returns.
 */
package com.peltaren.android.hs4hf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

@SuppressWarnings("serial")
public class ADPlugin extends ViewGroup{

	static final long serialVersionUID = 0L;
	private boolean marked = false;
	protected int page = 0;
	/**
	 * setWidth and setHeight write these fields; they are separate from the View's measured size,
	 * which onLayout uses.
	 */
	protected int x, y, width, height,UNIT_ID = 0;
	private android.graphics.Bitmap adImage = null;
	private String info = "";
	private boolean paused = true;
	private int HMBPriority = 0;
	private String plugID = "";
	private String plugNo = "";
	private int stock = 0;
	private int used = 0;
	private String name = "";
	private String fileName = "";
	private String checkSum = "";
	private boolean threadActive = true ;
	private boolean isMoveSelected = false;
	private boolean saveFlag = false;
	protected Thread myThread = null;
	protected boolean enable = false;
	protected boolean dragging = false;
	protected ClassLoader plugLoader = null;
	protected String plate = null,configuration  = null;
	/**
	 * Passed to image decoding; inScaled is set in the constructor.
	 */
	public BitmapFactory.Options defaultScalingOptions = new BitmapFactory.Options();
	public float scale = 0;
	protected int tab = 0;

	public ADPlugin(Context context) {
		super(context);
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		int w = res.getDisplayMetrics().widthPixels;

		float dp = config.screenWidthDp;
		// Pixels per dp. For example, 1080 px over 360 dp gives 3.0, which loadImageFromShop
		// passes to ReadImageFromURL.
		scale = w/dp;		
		defaultScalingOptions.inScaled = true;
		
	}

	/**
	 * @return the info
	 */
	public String getInfo() {
		return info;
	}

	/**
	 * @param info the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * @return the page
	 */
	public int getPage() {
		return page;
	}

	/**
	 * @param tab the tab to set
	 */
	public void setTab(int tab) {
		this.tab = tab;
	}

	/**
	 * @return the tab
	 */
	public int getTab() {
		return tab;
	}

	/**
	 * @param page the page to set
	 */
	public void setPage(int page, String setter) {
		// A tab above zero pins page to 0 whatever value is passed; the setter argument is not
		// read.
		if (tab > 0) 
			this.page = 0;
		else {
			this.page = page;
		}
	}

	public void setPaused(boolean state) {
		paused = state;
	}

	public boolean isPaused() {
		if (stock == 0) {
			plugID.contains("MBP000");
		}
		
		return paused;
	}


	/**
	 * @return the marked
	 */
	public boolean isMarked() {
		return marked;
	}

	/**
	 * @param marked the marked to set
	 */
	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	/**
	 * process Audio Data from mixer
	 * @param audio
	 */
	public void processTxAudio(float[] audio) {
	}


	/**
	 * process Audio Data from mixer
	 * @param audio
	 */
	public void processRxAudio(byte[] audio) {
	}

	/**
	 * @return the adImage
	 */
	public android.graphics.Bitmap getAdImage(String setter) {
			return adImage;
	}
	
	/**
	 * @param bitmap the adImage to set
	 */
	public void setAdImage(android.graphics.Bitmap bitmap) {
		adImage = bitmap;
	}
	
	/**
	 * Clears the adImage
	 */
	public void resetAdImage() {
	
		if (adImage != null)
			adImage = null;
	}

	/**
	 * Acts only on IDs containing "MBP". The image is fetched only while adImage is null and the
	 * text only while info is empty, so a call after both are loaded does nothing.
	 */
	public void loadShopData() {

		if (getPlugID().contains("MBP")) {
			if (adImage ==null) {
				loadImageFromShop();
			}
		}
		if (getPlugID().contains("MBP")) {
			if (info.isEmpty()) {
				loadTextFromShop();
			}
		}
	}


	public void registerPlugin() {
	}


	/**
	 * @param plugID the plugID to set
	 */
	public void setPlugID(String plugID) {
		this.plugID = plugID;
	}


	/**
	 * @param stock the stock to set
	 */
	public void setStock(int stock) {
		this.stock = stock;
	}


	/**
	 * @param used the used to set
	 */
	public void setUsed(int used, String setter) {
		this.used = used;
	}


	/**
	 * @param plugNo the plugNo to set
	 */
	public void setPlugNo(String plugNo) {
		// A null or empty number is replaced with getMD5Hash over a random value and the current
		// time before it is stored.
		if (plugNo == null) {
			double r = Math.random() * 10000;
			plugNo = ADPeltaRen.handler.getMD5Hash(r + plugNo + System.currentTimeMillis());
		}	

		if (plugNo.isEmpty()) {
			double r = Math.random() * 10000;
			plugNo = ADPeltaRen.handler.getMD5Hash(r + plugNo + System.currentTimeMillis());
		}
		this.plugNo = plugNo;
	}


	/**
	 * @return the plugID
	 */
	public String getPlugID() {
		return plugID;
	}

	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @return the checkSum
	 */
	public String getCheckSum() {
		return checkSum;
	}


	/**
	 * @return the stock
	 */
	public int getStock() {
		return stock;
	}


	/**
	 * @return the used
	 */
	public int getUsed() {
		return used;
	}

	/**
	 * @return the saveFlag
	 */
	public boolean getSaveFlag() {
		return saveFlag;
	}


	/**
	 * @return the plugNo
	 */
	public String getPlugNo() {
		// Regenerates the number when it is null, empty or shorter than 32 characters, the length
		// of a hex MD5 digest. The new value is stored, so later calls return it unchanged as long
		// as it passes these checks.
		if (plugNo == null) {
			double r = Math.random() * 10000;
			plugNo = ADPeltaRen.handler.getMD5Hash(r + plugID + System.currentTimeMillis());
		}	

		if (plugNo.isEmpty()) {
			double r = Math.random() * 10000;
			plugNo = ADPeltaRen.handler.getMD5Hash(r + plugID + System.currentTimeMillis());
		}

		if (plugNo.length() < 32) {
			double r = Math.random() * 10000;
			plugNo = ADPeltaRen.handler.getMD5Hash(r + plugID + System.currentTimeMillis());
		}
		return plugNo;
	}


	/**
	 * @return the threadActive
	 */
	public boolean isThreadActive() {
		return threadActive;
	}


	/**
	 * @param threadActive the threadActive to set
	 */
	public void setThreadActive(boolean threadActive) {
		this.threadActive = threadActive;
	}

	/**
	 * @param name to set
	 */
	public void setName(String name) {
		this.name = name;	
	}

	/**
	 * @param saveFlag to set
	 */
	public void setSaveFlag(boolean saveFlag) {
		this.saveFlag = saveFlag;	
	}
	
	
	/**
	 * @param fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;	
	}
	
	/**
	 * @param checkSum to set
	 */
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;	
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	/**
	 * @param plugLoader
	 *            the plugLoader to set
	 */
	public void setPlugLoader(ClassLoader plugLoader) {
		this.plugLoader = plugLoader;
	}

	/**
	 * @return the classLoader of the plugin
	 */
	public ClassLoader getPlugLoader() {
		return plugLoader;
	}

	public ADPlugin getThisPluginPanel() {
		return ADPlugin.this;
	}

	/**
	 * @param isMoveSelected
	 *            the isMoveSelected to set
	 */
	public void setMoveSelected(boolean isMoveSelected) {
		this.isMoveSelected = isMoveSelected;
	}

	/**
	 * @return the isMoveSelected
	 */
	public boolean isMoveSelected() {
		return isMoveSelected;
	}

	/**
	 * @param configuration
	 *            the configuration to set
	 */
	public void setConfig(String configuration) {
		this.configuration = configuration;
	}

	/**
	 * @return the configuration
	 */
	public String getConfig() {
		return configuration;
	}



	/**
	 * @param plate the plate to set
	 */
	public void setPlate(String plate) {
		this.plate = plate;
	}

	/**
	 * @return Available plugin slots
	 */
	public int getAvailable() {

		// Clamped at zero; for example, stock 3 and used 5 gives 0 rather than -2.
		int result =  stock - used;
		
		if (result <= 0) {
			return 0;
		}
		else {
			return stock - used;
		}
	}

	public void setHeight(int height) {
		this.height = height;	
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * @param priority
	 *            the HMB priority to set
	 */
	public void setHMBPriority(int priority) {
		HMBPriority = priority;
	}


	/**
	 * @return the HMB priority
	 */
	public int getHMBPriority() {
		return HMBPriority;
	}



	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Each child is measured AT_MOST the content area. For example, a measured width of 300
		// with 10 px padding on each side gives elementWidth 280. Each row is as tall as its
		// tallest child, and the next row starts below it.
		final int count = getChildCount();
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		int maxHeight = 0;

		final int maximumWidth = getMeasuredWidth() - getPaddingRight();
		final int maximumHeight = getMeasuredHeight() - getPaddingBottom();

		int childLeft = paddingLeft;
		int childTop = paddingTop;

		final int elementWidth = maximumWidth - paddingLeft;
		final int elementHeight = maximumHeight - paddingTop;

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);

			// A GONE child takes no place; the children after it are still laid out.
			if (child.getVisibility() == View.GONE) {
				continue;
			}

			child.measure(MeasureSpec.makeMeasureSpec(elementWidth,
					MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(
							elementHeight, MeasureSpec.AT_MOST));
			final int childWidth = child.getMeasuredWidth();
			final int childHeight = child.getMeasuredHeight();

			// wrap to the next row when the child does not fit
			if (childLeft + childWidth >= maximumWidth) {
				childLeft = paddingLeft;
				childTop += maxHeight;
				maxHeight = 0;
			}

			child.layout(childLeft, childTop, childLeft + childWidth, childTop
					+ childHeight);
			if (maxHeight < childHeight) {
				maxHeight = childHeight;
			}
			childLeft += childWidth;
		}
	}

	/**
	 * The touch position becomes a fraction of the screen width; for example, x 540 on a 1080 px
	 * screen gives 0.5, which opens the purchase page. A fraction below 0.1 or above 0.9 returns
	 * early, except a fraction of exactly 0, which passes.
	 */
	public void clickToPurchase(MotionEvent e) {
		double x = e.getX();
		double lim = x/ADPeltaRen.handler.screenWidth;
		if (lim < 0.1F || lim > 0.9f) {
			if (lim != 0) {
				return;
			}
		}
		 
		// The plugin ID is put in the query, and the page is opened with ACTION_VIEW from the main
		// activity.
		String plugURL = "https://shop.example/purchase.php?plugin=" +getPlugID();
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(plugURL));
		ADPeltaRen.handler.mainActivity.startActivity(i);
	}

	private void loadImageFromShop() {

			// The cache file sits in the plugins folder, with every ".jar" in the file name
			// replaced by ".png", so "foo.jar" becomes "foo.png".
			String filePath = ADPeltaRen.handler.getDestinationPath() + "/Android/data/com.peltaren.android.hs4hf/plugins";

			filePath = new File(filePath) + "/" + getFileName().replace(".jar", ".png");
			File file = new File(filePath);

			// Without a cached file the image is downloaded; otherwise it is decoded from disk.
			if (!file.exists()) {
				String url = "https://shop.example/shopimage.php?id="+getPlugID();

				new ReadImageFromURL(url,scale,"LoadImageFromShop")
				{	
					@Override
					protected void onPostExecute(android.graphics.Bitmap result) {
						// On success the image is set in memory before the write, so a failed
						// write still leaves adImage set. Errors are swallowed after closing the
						// stream.
						if (result != null) {
							ADPeltaRen.handler.peltaRenAlert.addMessage("Adding plugin: "+getPlugID()+"\n", 0);
							setAdImage(result);

							FileOutputStream out = null;
							String filePath = ADPeltaRen.handler.getDestinationPath() + "/Android/data/com.peltaren.android.hs4hf/plugins";
							filePath = new File(filePath) + "/" + getFileName().replace(".jar",".png");
							File file = new File(filePath);
							try {
								out = new FileOutputStream(file);

								// PNG is lossless, so the quality value of 85 has no effect.
								result.compress(Bitmap.CompressFormat.PNG, 85, out);
								out.flush();
								out.close();
							} 
							catch (Exception e) 
							{
								try {
									if (out != null) out.close();
								} catch (IOException e1) {
								}
							}
						}	
						else {
							// A null download raises an alert and switches the application to
							// logout mode; adImage stays null.
							ADPeltaRen.handler.addAlertMessage("Error plugin: "+getPlugID()+". Please contact ExampleCo Support!",3);
							ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT, "loadImageFromShop");
						}
					}
				}.execute();

			}
			else {
				// A zero-length cache file is deleted and the application goes to idle mode.
				// adImage stays null, so the next loadShopData call downloads the image again.
				if (file.length() ==0) {
					ADPeltaRen.handler.addAlertMessage("Error plugin data: "+getPlugID()+". Reloading...Please re-login",2);
					file.delete();
					ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_IDLE, "loadImageFromShop");
				}
				else {
					adImage = BitmapFactory.decodeFile(filePath);
				}
			}
	}

	private void loadTextFromShop() {

		String url = "https://shop.example/lookup.php?pid="+getPlugID();
		String filePath = ADPeltaRen.handler.getDestinationPath() + "/Android/data/com.peltaren.android.hs4hf/plugins";
		filePath = new File(filePath) + "/" + getFileName().replace(".jar", ".txt");
		File file = new File(filePath);
		
		if (!file.exists()) {
			
			new ReadTextFromURL(url,"loadTextFromShop")
			{
				@Override
				protected void onPostExecute(String result) {
					// info first holds the raw download and is then replaced with the text read
					// back from the saved file.
					info = result;
					String filePath = ADPeltaRen.handler.getDestinationPath() + "/Android/data/com.peltaren.android.hs4hf/plugins";
					filePath = new File(filePath) + "/" + getFileName().replace(".jar", ".txt");
						
					// This is the outer file, which has the same path as save.
					if (file.exists())
						file.delete();
					
					File save = new File(filePath);
					FileOutputStream out = null;
					
					try {
						// Write errors are swallowed. The read-back below then sets info, to "Info
						// not found" if the file cannot be opened.
						out = new FileOutputStream(save);
						out.write(result.getBytes());
						out.flush();
						out.close();
					} 
					catch (Exception e) 
					{
					}	
					try {

						String line = "";
						String newline = "";
						FileInputStream fis;

						fis = new FileInputStream(save);
						BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

						while ((line = reader.readLine()) != null) {
							// Every line is re-terminated with "\n", so "a\r\nb" becomes "a\nb\n".
							// An empty file yields the fallback text instead.
							newline += line + "\n";
						}
						reader.close();
						fis.close();
						if (newline.isEmpty()) {
							newline = "Click here for more info!";
						}
						
						info = newline;
					}
					catch (IOException e) {
						info = "Info not found";
					}
				}
			}.execute();
		}
		else {
			// A cached file is read directly, with the same line handling as the download path.
			try {

				String line = "";
				String newline = "";
				FileInputStream fis;
				fis = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

				while ((line = reader.readLine()) != null) {
					newline += line + "\n";
				}
				reader.close();
				fis.close();
				
				if (newline.isEmpty()) {
					newline = "Click here for more info!";
				}
				
				info = newline;
				
			}
			catch (IOException e) {
				// A read error here gives the click prompt, whereas the download path gives "Info
				// not found".
				info = "Click here for more info!";
			}
		}
    }

}
