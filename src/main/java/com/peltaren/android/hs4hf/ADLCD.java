package com.peltaren.android.hs4hf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.net.URL;
import java.util.Arrays;

///////////////////////////////////////////////////////////////////////////////////////////////////
//	HS4HF LCD view where all the frequency and everything else is shown
///////////////////////////////////////////////////////////////////////////////////////////////////

public class ADLCD extends ImageView implements View.OnClickListener, View.OnTouchListener
{
	static final long serialVersionUID = 0;
	private final Paint paint;
	long keyDownTime = 0;
	int width, height;
	double azi = 0.0; 	 			// Aktueller Winkel des "Zeigers". Default ist 0
	double setAzi = 0.0;		 	// Zum setzen des Winkels
	int direction = 0; 				// Default ist 0:  0 = keine Richtung, -1 = links, +1 = rechts
	int filter = 0;
	String qrgString = "07.055.000";
	String alertMessage = "";
	String infoMessage = "";
	String techMessage = "";
	boolean what = false;
	String [] memory = new String[MAX_MEMORY];
	boolean receive = true;

	// Deflection. 0.65 = 0 , 2.5 = max
	public static final double NEEDLE_START = 0.65; 
	public static final double NEEDLE_STOP = 2.5; 
	
	Bitmap bgImg;
	Paint mPaint, alertTextColor;
	Handler mHandler;
	Paint vfoTextColor, vfoTextColorLock, lcdTextColor, antTextColor, dotColor;
	Rect dot;
	URL url;
	Thread myThread;
	boolean vfoEnable, memEnable;
	View myView;
	protected double deflection = NEEDLE_START;
	int rotator = 0;
	int tRotator = 0;
	
	float scale;

	public ADLCD(Context context)
	{
		super(context);
		scale = ADPeltaRen.handler.scale;
		// Every slot starts as the empty memory word
		Arrays.fill(memory, "0000000");

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bitmap is decoded at its native pixel size; onDraw scales it to the view width.
		opts.inScaled = false;
		bgImg = BitmapFactory.decodeResource(getResources(), R.drawable.hs4_mobile_lcd, opts); 	// Hier auf Hintergrundbild festlegen

		// Initialisiere Paint Variabeln
		mPaint = new Paint();
		mHandler = new Handler();
        paint = new Paint();

		// Set Background color
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.FILL);

		// Create Paint Variabeln
		vfoTextColor = new Paint();
		vfoTextColorLock = new Paint();
		lcdTextColor = new Paint();
		antTextColor = new Paint();
		dotColor = new Paint();

		vfoTextColor.setColor(Color.rgb(0x26, 0x55, 0x7b)); 				// VFO0 Freq Color
		vfoTextColorLock.setColor(Color.rgb(0x8d, 0xc2, 0xfd)); 			// VFO0 Freq Color LOCKED
		antTextColor.setColor(Color.rgb(0x26, 0x55, 0x7b)); 				// Antenna String Color
		lcdTextColor.setColor(Color.rgb(0x26, 0x55, 0x7b)); 				// All other Text Color (RX/TX,Mode,Filter,NR...)

		vfoTextColor.setTextSize(48 * scale);
		vfoTextColor.setTypeface(ADPeltaRen.handler.hsTypefaceBold);

		vfoTextColorLock.setTextSize(48 * scale);
		vfoTextColorLock.setTypeface(ADPeltaRen.handler.hsTypefaceBold);

		antTextColor.setTextSize(13 * scale);
		antTextColor.setTypeface(ADPeltaRen.handler.hsTypefaceBold);
		
		lcdTextColor.setTextSize(16 * scale);
		lcdTextColor.setTypeface(ADPeltaRen.handler.hsTypefaceBold);
		
		lcdTextColor.setTextAlign(Paint.Align.CENTER);
		
		vfoEnable = true;
		memEnable = false;
		
		myView = this;
		this.setOnClickListener(this);
        setOnTouchListener(this);
        
        dot = new Rect(0,0,0,0);
	}
	
	//Channels
	boolean enable = true;
	int qrg = 0;

	static final int MAX_MEMORY = 9; // 9 Memory locations
	int memPos = 0;
	int vfoMemMode = 0;
	int dsbCwMode = 0;		

	public void setQrgAndBandForThisMemory(int nr)
	{		
	}

	public int getMemPos()
	{
		return memPos;
	}

	public void setMemPos(int pos)
	{
		memPos = pos;
	}

	
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		int qrg_x = (int)(scale * 36);
		int qrg_y = (int)(scale * 90);
		int antennastring_y = (int)(scale * 25);
		int antennastring_x = (int)(scale * 90);
		int labels_y = (int)(scale * 26);
		int ant_x = (int)(scale * 60);
		int rxtx_y = (int)(scale * 44);
		int rxtx_x = (int)(scale * 60);
		int vfo_y = (int)(scale * 44);
		int vfo_x = (int)(scale * 110);
		int mode_y = (int)(scale * 44);
		int azi_y = (int)(scale * 44);
		int azi_x = (int)(scale * 260);
		int filter_y = (int)(scale * 44);
		int filter_x = (int)(scale * 212);
		int mode_x = (int)(scale * 162);
		int dot_x = (int)(scale * 62);

		int dot_y = (int)((scale * 107));
		float height = bgImg.getHeight();
		float width = bgImg.getWidth();

		float ratio = height/width;

		Rect src = new Rect(0, 0, bgImg.getWidth(), bgImg.getHeight());
		// The bitmap fills the measured width and keeps its own aspect ratio. The local width and
		// height here are bitmap sizes, not the measured fields.
		Rect dest = new Rect(0, 0, this.width, (int) (this.width * ratio));
		canvas.drawBitmap(bgImg, src, dest, null);

		formatQRGString();
        
		canvas.drawText(qrgString, qrg_x, qrg_y, (ADPeltaRen.handler.isFreqLock()) ? vfoTextColorLock : vfoTextColor);
		canvas.drawText(ADPeltaRen.handler.getActiveAntennaName(), antennastring_x,antennastring_y, antTextColor);		
		canvas.drawText("ANT", ant_x, labels_y, lcdTextColor);		
		// TX on Left Side
		if(ADPeltaRen.handler.getPtt()) canvas.drawText("TX", rxtx_x,rxtx_y, lcdTextColor);
		else canvas.drawText("RX", rxtx_x, rxtx_y, lcdTextColor);
		canvas.drawText("VFO 1", vfo_x, vfo_y, lcdTextColor);		
		canvas.drawText("" + ADPeltaRen.handler.getModeString(ADPeltaRen.handler.getMode()), mode_x, mode_y, lcdTextColor);
		canvas.drawText("FIL " + ADPeltaRen.handler.getFilter(), filter_x, filter_y, lcdTextColor);	// Filtergröße		
		canvas.drawText("" + ADPeltaRen.handler.getAzimuth(), azi_x, azi_y, lcdTextColor);

		// RX and TX
		if(ADPeltaRen.handler.getPtt())	deflection = ADPeltaRen.handler.getTxVU();
		else
		{
			deflection = ADPeltaRen.handler.getRxVU();
			// A busy channel on band 14 or higher sets a fixed base of 50 before the RF gain share
			// is added.
			if(ADPeltaRen.handler.getBusy() && ADPeltaRen.handler.getBand()>= HSConstant.BAND_2) deflection = 50;
		}
		
		// Hier der RX Wert berechnen und ranpacken
		if(!ADPeltaRen.handler.getPtt())
		{
			// The RX meter adds a quarter of the RF gain deflection, and the TX meter adds the
			// real power divided by 1.6.
			deflection = deflection + (ADPeltaRen.handler.getRfGainDeflection()/4);
		}
		else
		{
			deflection = deflection + (ADPeltaRen.handler.getRealTransmitterPower(ADPeltaRen.handler.getPower()) / 1.6);
		}
		if(deflection>255) deflection = 255;

		// TX section
		if(ADPeltaRen.handler.getPtt())
		{			
			for (int i=0; i<21; ++i)
			{
				// Each dot stands for 4 units of deflection, and the comparison is inclusive.
				// Deflection 30 lights dots 0 to 7, and 0 still lights dot 0. All 21 dots are lit
				// from 80 up, well below the 255 cap.
				if (i<=(deflection/4.0))
				{
					dot.left = (int)(dot_x+(i*10)*scale);
					dot.right = (int)(dot_x+(i*10)*scale+scale*8);
					dot.top = dot_y;
					dot.bottom = (int)(dot_y+scale*12);
					dotColor.setStyle(Paint.Style.FILL);
					dotColor.setColor(Color.rgb(0x26, 0x55, 0x7b));
					canvas.drawRect(dot,dotColor);
				}
			}
		}
		else	// RX Section
		{
			for (int i=0; i<21; ++i) 
			{
				if (i<=(deflection/4.0)) 
				{
					dot.left = (int)(dot_x+(i*10)*scale);
					dot.right = (int)(dot_x+(i*10)*scale+scale * 8);
					dot.top = dot_y;
					dot.bottom = (int)(dot_y+scale*12);
					dotColor.setStyle(Paint.Style.FILL);
					dotColor.setColor(Color.rgb(0x26, 0x55, 0x7b));
					canvas.drawRect(dot,dotColor);
				}
			}
		}

		// Asks for another frame from inside onDraw, so the display keeps redrawing and shows
		// handler state without outside calls.
		invalidate();
	}

	public void setReceiveOn() 
	{
		receive = true;
		// postInvalidate lets these setters be called off the UI thread.
		postInvalidate();
	}

	public void setReceiveOff() 
	{
		receive = false;
		postInvalidate();
	}


	// Sets Filter
	public void setFilter(int fil)
	{
		filter=fil;
		invalidate();
	}

	// Setzt Modus Text anzeiger
	public void setMode(String mode)
	{
		invalidate();
	}


	// Formatiere den QRG String
	private void formatQRGString()
	{
		qrg = ADPeltaRen.handler.getRealRXQRG(ADPeltaRen.handler.getParms()); 
		String newQrgString;
		// Prüfe ob QRGGröße > 7 ist
		if((qrg+"").length() > 7)
		{
			// Hat er 8 Zahlen zum buffer
			newQrgString = formatQrg((qrg+"").toCharArray());
		}
		else
		{
			// 7 oder weniger Zahlen im buffer
			newQrgString = formatQrg(("0"+qrg).toCharArray());				
		}
		// Prüfe Ob String schon in neuem String drin ist
		if(!newQrgString.contains(qrgString))
		{
			// The text is replaced only when the new string does not contain the current one, so
			// an equal value leaves it as is.
			qrgString = newQrgString;
		}			
	}

	/**
	 * With 8 or fewer characters, dots go before index 2 and index 5, so "14200000" becomes
	 * "14.200.000". Longer input is cut to 8 characters and gets one dot before index 3.
	 */
	public String formatQrg(char[] qrgBuffer)
	{
		int qrgLength = qrgBuffer.length;
		// 30535330 = 30.535.330
		// Prüfe ob QRG größer als 8 Nullen ist (30.123.456)
		boolean below10MHz = qrgLength>8?false:true;
		// Auf maximal 8 Zeichen begrenzen
		qrgLength = qrgLength>8?8:qrgLength;
		String ret = "";

		for(int t=0;t<qrgLength;t++)
		{
			// Bei der Zweiten Stelle ein Punkt wenn unter 10 MHz (05.520.000)
			if(t==2 && below10MHz)
			{
				ret += ".";
			}
			// Bei der Dritten Stelle ein Punkt wenn über 10 MHz (30.520.000)
			if(t==3 && !below10MHz)
			{
				ret += ".";
			}
			// Bei der Fünften Stelle ein Punkt, nur bei höchstens 8 Zeichen
			if(t==5 && below10MHz)
			{
				ret += ".";
			}
			// Add the Char
			ret += String.valueOf(qrgBuffer[t]);
		}
		// Return String
		return  ret;
	}
	

	// Show Alert Info
	public void showAlert(String text)
	{
		alertMessage = text;
		infoMessage = "";
		rotator = 27;
	}
	// Show Info
	public void showInfo(String text)
	{
		alertMessage = "";
		infoMessage = text;
		rotator  = 27;
	}
	
	// Show Tech Info
	public void showTech(String text)
	{
		// A new tech message is taken only when tRotator is 0, so the one on show is not replaced.
		if(tRotator==0)
		{
			techMessage = text;
			tRotator  = 27;
		}
	}

	// Speichere Aktuellen Freq. im Speicher
	public void storeInMemory(String stringToStore)
	{
		// The slot at memPos is written, and memPos moves on (8 wraps to 0) only if the next slot
		// reads as 0. Slots never written hold "0000000".
		memory[memPos] = stringToStore;
		int nextPos = memPos + 1;
		if(nextPos>MAX_MEMORY-1) nextPos = 0;		
		int nextQrg = (stringToStore.length() != 0 ? Integer.parseInt(memory[nextPos]) : 0); //0454007

		// Falls der folgende Speicherplatz leer ist
		if(nextQrg == 0)
		{
			// set Pointer to next Memory
			memPos ++;
			// Reset Memory Pointer Wenn er zu groß ist !
			if(memPos>MAX_MEMORY-1) memPos = 0;
		}
	}

	// Save in a memory from menu.
	public void storeInMemory(String stringToStore, int pos)
	{
		// Only store if store is not empty, so we don't countup the store position
		if(stringToStore.length() != 0)
		{
			memory[pos] = stringToStore;			
		}
	}

	// Vfomode 1 oder 0
	public void setVfoMemMode(int mode)
	{			
		vfoMemMode = mode;
	}

	// 1 oder 0
	public int getVfoMemMode()
	{
		return vfoMemMode;
	}
	// Getter for Memory and the correct Memory Position
	public String getMemory(int pos)
	{
		return memory[pos];
	}
	
	public int getMaxChannels()
	{
		return MAX_MEMORY;
	}

	public void setCW()
	{
		dsbCwMode = 1;
	}
	public void setDSB()
	{
		dsbCwMode = 0;
	}

	public void setEnable(boolean on)
	{
		enable = on;
	}

	@Override
	public void onClick(View v)
	{
	}

	public void deleteActiveChannel()
	{
		String [] tmpMem = new String[MAX_MEMORY];
		int counter = 0;
		// Lösche Speicher
		for(int z=0;z<MAX_MEMORY;z++)
		{
			tmpMem[z] = "0000000";
		}
		// The active slot is blanked, then the non-blank slots are packed to the front in order
		// and the rest are filled with "0000000". memPos is left unchanged.
		memory[memPos] = "0000000";
		// Prüfe ob Speicher 0000000 ist (leeres Speicherwort)
		for(int t=0;t<MAX_MEMORY;t++)
		{
			if(! (memory[t].contains("0000000")) )
			{
				tmpMem[counter] = memory[t];
				counter++;
			}
		}
		// Copy back
		memory = tmpMem;
	}

	public void show(boolean showMe)
	{
		if(showMe)
		{
			// Visibility changes are posted to the handler made on the constructing thread, so
			// show may be called from other threads.
			mHandler.post(new Runnable() 
			{
				public void run() 
				{
					myView.setVisibility(VISIBLE);
				}
			});
		}
		else
		{
			mHandler.post(new Runnable() 
			{
				public void run() 
				{
					myView.setVisibility(INVISIBLE);
				}
			});
		}
	}
	
	public boolean onTouch(View view, MotionEvent event)
	{
		Resources resources = getResources();
		resources.getConfiguration();
		resources.getDisplayMetrics();
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			keyDownTime = System.currentTimeMillis();
		}
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			long heldDown = System.currentTimeMillis() - keyDownTime;

			// A hold over 1000 ms toggles the lock. Under 1000 ms it unlocks, or opens plugin page
			// 0 if already unlocked. A hold of exactly 1000 ms does nothing.
			if (heldDown > 1000)
			{
				// LONG KEY PRESS > 1 Sek: toggle frequency lock
				ADPeltaRen.handler.setFreqLock(!ADPeltaRen.handler.isFreqLock());
			}
			if (heldDown < 1000)
			{
				// SHORT KEY PRESS < 1 Sek 
				if(ADPeltaRen.handler.isFreqLock())
				{
					ADPeltaRen.handler.setFreqLock(false);
				}
				else
				{
					// Switch to the first plugin page
					ADPeltaRen.handler.pluginPager.setCurrentItem(0);
				}
							
			}
		}
		// Returning false lets the view's own touch handling, including the click listener, still
		// run.
		return(false); // event not consumed
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// With no exact size given, the view asks for a square 280 units on a side.
		int desiredWidth = (int)(280*scale);
		int desiredHeight = (int)(280*scale);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		//Measure Width
		if (widthMode == MeasureSpec.EXACTLY) {
			//Must be this size
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			//Can't be bigger than...
			width = Math.min(desiredWidth, widthSize);
		} else {
			//Be whatever you want
			width = desiredWidth;
		}

		//Measure Height
		if (heightMode == MeasureSpec.EXACTLY) {
			//Must be this size
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {
			//Can't be bigger than...
			height = Math.min(desiredHeight, heightSize);
		} else {
			//Be whatever you want
			height = desiredHeight;
		}

		//MUST CALL THIS
		setMeasuredDimension(width, height);
		// Scale is taken again from the measured width against a 320-unit layout, so all onDraw
		// positions follow the real view size. Width 640 gives scale 2.0, VFO text 95.5 and other
		// text 27, from the integer division 640/23.
		scale = width/320.0f;
		vfoTextColor.setTextSize((width  )/6.7f);
		vfoTextColorLock.setTextSize((width  )/6.7f);
		antTextColor.setTextSize(width /23);
		lcdTextColor.setTextSize(width /23);
	}
}
