/*
 * Holds the radio client's working state and turns user actions into radio and server requests.
 * Setters write the shared Parameters object first and forward the change to the Transmitter or
 * Receiver only once these are set and the radio session is logged in, so restoreRadioSettings can
 * replay the same state after connecting. A ten-slot ring buffer carries queued commands from
 * addCommand to getNextCommand. Antenna and server lists arrive as XML over HTTPS and plugin data
 * over the SSL link. Settings and rig assemblies are stored remotely as URL-encoded Base64, and
 * PeltaRenAlert gathers messages into a dialog that hides itself.
 */
package com.peltaren.android.hs4hf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.Settings;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InputHandler {

	//Application status variables
	public int globalHFBand=HSConstant.BAND_40;
	/**
	 * setBand stores the chosen index here when it is BAND_2 or higher and in globalHFBand
	 * otherwise, so each range keeps the last band picked in it.
	 */
	public int globalVHFBand=HSConstant.BAND_2;

	//GUI 
	public float scale;
	int screenWidth;
	public ListView alertList;
	public ArrayList<String> alertListItems;
	public AlertListElementAdapter myAlertAdapter;
	public Typeface hsTypefaceBold;
	public Typeface hsTypefacePlain;
	public SharedPreferences userPrefs;
	public Context context;

	/**
	 * Meter readings pushed in through the VU setters; the getters report them only while tx (and
	 * for the plain VU values also rx) is set, and otherwise return zero or synthetic motion.
	 */
	private double realRxVu;
	private double rxVu;
	private double realTxVu;
	private double txVu;
	private String version;
	private String myCallsign;
	private String myPassword;
	private String myUidMd5="";
	private String myQth="";
	private String myLat="";
	private String myLng="";
	private String mySubStatus="";
	private String myName="";
	/**
	 * Base folder for plugin jars; checkIfDownloadNeeded and download read it through
	 * ADPeltaRen.handler and append the app's plugins subfolder to it.
	 */
	private String destinationPath="";
	public CustomViewPager pluginPager;
	public PluginPagerAdapter pluginPagerAdapter;

	public ArrayList<ADPlugin> pluginPages=new ArrayList<ADPlugin>();
	public int deviceWidth=0;
	public int deviceHeight=0;
	Activity mainActivity=null;
	/**
	 * While true, setRxQrg, setTxQrg and setBand return at once, so neither frequency nor band can
	 * change.
	 */
	private boolean freqLock=false;
	int sinus=0;

	//Application states
	private boolean loggedIn=false;
	private boolean radioLoggedIn=false;

	/**
	 * Shared audio buffers handed as the same array to every module in HMBmodules, in list order,
	 * by HMBTxAction and HMBRxAction.
	 */
	public float[] txReadBuffer=new float[HSConstant.TX_AUDIO_BUFFER_SIZE];
	public byte[] rxReadBuffer=new byte[HSConstant.RX_AUDIO_BUFFER_SIZE];

	/**
	 * Overwritten by setApplicationMode, and set back to APPLICATION_IDLE when fetching the
	 * antenna list fails.
	 */
	public int applicationMode=HSConstant.APPLICATION_IDLE;

	private int bytesInRxBuffer=0;
	private final double powerAmp=1.0;

	private boolean assemblyLoaded=false;
	public String activeVariant="";

	//RXTX specific
	boolean inhibitBufferUpdates=false;
	boolean inhibitAutoRXAGCUpdates=false;
	boolean inhibitAutoTXAGCUpdates=false;

	private boolean antennaConfirmed = true;
	private boolean azimuthConfirmed = true;
	private int antennaStatus;
	private String lastError="";
	
	Server activeServer=null;
	private int activeCodec=HSConstant.COMMAND_SPEEX_CODEC; //Default codec
	
	
	//Class instances
	TCPConnection tc;
	Receiver rx;
	Transmitter tx;
	public SSL ssl;
	/**
	 * The constructor fills indexes 0 to 15 by hand, so MAX_BANDS must be at least 16; indexes run
	 * from the lowest band at 1 up to 70cm at 15, with 0 as the ENT entry.
	 */
	public Band[] bands=new Band[HSConstant.MAX_BANDS];
	/**
	 * Indexed by parms.FILTER and parms.MODE; only the first four mode slots get labels, so
	 * getModeString returns null for modes 4 to 9 while getActiveModeString returns an empty
	 * string for them.
	 */
	public String[] FILTER_LABELS=new String[8];
	public String[] MODE_LABELS=new String[10];
	public ArrayList<Message> messages=new ArrayList<Message>();
	public ArrayList<ADPlugin> HMBmodules=new ArrayList<ADPlugin>();
	public ArrayList<HSFunction> functions=new ArrayList<HSFunction>();
	private final String alertMessage="";
	PeltaRenAlert peltaRenAlert;

	/**
	 * Seconds of allowed radio use; resetRadioTimer copies it into radioTimer, which
	 * decrementRadioTimer counts down. isRadioTimerUp turns true only below zero, so with 86400 it
	 * takes 86401 decrements. setAgcData replaces it from the server's AGC line.
	 */
	private int radioTimeout=24*60*60; //values in seconds. 86400 seconds = 24 hrs.
	private int radioTimer=radioTimeout;

	/**
	 * Ring buffer of preallocated Command slots. inPtr is the next slot to write and outPtr the
	 * next to read; equal pointers mean empty, so no more than nine commands can wait before a
	 * reader drains them.
	 */
	static final int QUEUE_SIZE = 10;
	Command[] queue = new Command[QUEUE_SIZE];
	public ArrayList<ADPlugin> authList=new ArrayList<ADPlugin>();
	public ArrayList<Antenna> antennas=new ArrayList<Antenna>();
	public ArrayList<Server> servers=new ArrayList<Server>();
	static final int ANTENNA_SIZE = 100;
	ArrayList<HSEvent> hsEvents=new ArrayList<HSEvent>();
	static final int EVENT_SIZE = 100;
	private final int plugCounter = 0;
	
	//Agc values attributes
	public int RX_AGC_THRESHOLD=255;
	public int RX_AGC_ATTACK=255;
	public int RX_AGC_RELEASE=255;
	public int TX_AGC_THRESHOLD=70;
	public int TX_AGC_ATTACK=255;
	public int TX_AGC_RELEASE=255;
	public int getRxAGCThreshold(){return RX_AGC_THRESHOLD;}		
	public int getRxAGCAttack(){return RX_AGC_ATTACK;}		
	public int getRxAGCRelease(){return RX_AGC_RELEASE;}
	public void setRxAGCThreshold(int value){RX_AGC_THRESHOLD=value;}		
	public void setRxAGCAttack(int value){RX_AGC_ATTACK=value;}		
	public void setRxAGCRelease(int value){RX_AGC_RELEASE=value;}
	public int getTxAGCThreshold(){return TX_AGC_THRESHOLD;}		
	public int getTxAGCAttack(){return TX_AGC_ATTACK;}		
	public int getTxAGCRelease(){return TX_AGC_RELEASE;}
	public void setTxAGCThreshold(int value){TX_AGC_THRESHOLD=value;}		
	public void setTxAGCAttack(int value){TX_AGC_ATTACK=value;}		
	public void setTxAGCRelease(int value){TX_AGC_RELEASE=value;}
	
	//Rotator move selection state
	boolean moveSelected=false;
	int captureX=0;
	int captureY=0;
	int captureWidth=0;
	int captureHeight=0;
	int captureXorig=0;
	int captureYorig=0;
    int selectedX=0;
    int selectedY=0;
    int selectedWidth=0;
    int selectedHeight=0;
	/**
	 * Uses integer division of height, so only the top eighth is outside: with height 800 any
	 * mouseY below 100 returns false, everything else true.
	 */
	public boolean insideCaptureArea(double mouseX, double mouseY, int width, int height){
		if(mouseY<height/8)return false;
		else return true;
	}
    private int inPtr = 0;
	private int outPtr = 0;
	/**
	 * Replaced as a whole by setParms and getUserSettings; every getter reads through this field,
	 * so a Parameters reference taken earlier from getParms no longer follows later changes once
	 * it is replaced.
	 */
	private Parameters parms=new Parameters();
	private final Memory memory = new Memory();
	/*Constructor*/
	public
	InputHandler(Context context)
	{
		this.context=context;
		int i;  
		// Command slots are created once here and addCommand only rewrites their fields, so a
		// Command returned by getNextCommand is the same object a later addCommand overwrites once
		// the ring comes around again.
		for(i=0;i<QUEUE_SIZE;i++) { queue[i]=new Command(0,0,0,"");}
		for(i=0;i<HSConstant.MAX_BANDS;i++){bands[i]=new Band();bands[i].setId(i);}
		bands[15].setLabel("70cm");
		bands[14].setLabel("2m");
		bands[13].setLabel("6m");
		bands[12].setLabel("10m");
		bands[11].setLabel("11m");
		bands[10].setLabel("12m");
		bands[9].setLabel("15m");
		bands[8].setLabel("17m");
		bands[7].setLabel("20m");
		bands[6].setLabel("30m");
		bands[5].setLabel("40m");
		bands[4].setLabel("BC");
		bands[3].setLabel("60m");
		bands[2].setLabel("80m");
		bands[1].setLabel("160m");
		bands[0].setLabel("ENT");

		// Offsets are each band's base frequency in Hz, added by getRealRXQRG and getRealTXQRG to
		// the band-relative value. The limits set next are the strict ranges validateQrgAndSet and
		// getBandByFreq search; band 0 gets no limits here. Example: on index 5, RX_QRG 55000 plus
		// offset 7000000 gives 7055000 Hz.
		bands[15].setOffset(434000000);
		bands[14].setOffset(145000000);
		bands[13].setOffset(50100000);
		bands[12].setOffset(28400000);
		bands[11].setOffset(27500000);
		bands[10].setOffset(24900000);
		bands[9].setOffset(21300000);
		bands[8].setOffset(18100000);
		bands[7].setOffset(14200000);
		bands[6].setOffset(10100000);
		bands[5].setOffset(7000000);
		bands[4].setOffset(6200000);
		bands[3].setOffset(5300000);
		bands[2].setOffset(3700000);
		bands[1].setOffset(1800000);
		bands[0].setOffset(0);
		
		//Setup limits
		bands[15].setLower(434000000);
		bands[15].setUpper(434900000);

		bands[14].setLower(145000000);
		bands[14].setUpper(145900000);
		
		bands[13].setLower(50100000);
		bands[13].setUpper(50199000);
		
		bands[12].setLower(28400000);
		bands[12].setUpper(28499000);
		
		bands[11].setLower(27500000);
		bands[11].setUpper(27599000);

		bands[10].setLower(24900000);
		bands[10].setUpper(24999000);

		bands[9].setLower(21300000);
		bands[9].setUpper(21399000);

		bands[8].setLower(18100000);
		bands[8].setUpper(18199000);

		bands[7].setLower(14200000);
		bands[7].setUpper(14299000);
		
		bands[6].setLower(10100000);
		bands[6].setUpper(10199000);

		bands[5].setLower(7000000);
		bands[5].setUpper(7099000);
		
		bands[4].setLower(6200000);
		bands[4].setUpper(6299000);

		bands[3].setLower(5300000);
		bands[3].setUpper(5399000);

		bands[2].setLower(3700000);
		bands[2].setUpper(3799000);

		bands[1].setLower(1800000);
		bands[1].setUpper(1899000);
		
		MODE_LABELS[0]="CW";
		MODE_LABELS[1]="LSB";
		MODE_LABELS[2]="USB";
		MODE_LABELS[3]="FM";
		
		FILTER_LABELS[0]="3.2kc";
		FILTER_LABELS[1]="2.8kc";
		FILTER_LABELS[2]="2.3kc";
		FILTER_LABELS[3]="1.8kc";
		FILTER_LABELS[4]="1.4kc";
		FILTER_LABELS[5]="0.8kc";
		FILTER_LABELS[6]="CWHi";
		FILTER_LABELS[7]="CWLo";
		// Runs against the freshly built parms, so the starting mode follows its default BAND; tx
		// is still null here, so nothing reaches a radio, though bands up to BAND_6 clear
		// antennaConfirmed through setAntenna.
		setModeBasedOnBand();
	}

	/**
	 * Registers a function once per id: the loop compares ids with contentEquals and a later call
	 * with a known id is dropped, so the first registration's name, parameter type and latch type
	 * stay in place.
	 */
	public void addFunction(String id,String functionName,String paramType,String name,int latchType){
		HSFunction hsf=new HSFunction();
		hsf.setId(id);
		hsf.setFunctionName(functionName);
		hsf.setName(name);
		hsf.setParamType(paramType);
		hsf.setLatchType(latchType);
		boolean registered=false;
    	for(int i=1;i<=functions.size();i++){
    		HSFunction function=functions.get(i-1);
    		if(function != null){
        		if(hsf.getId().contentEquals(function.getId())){
        			registered=true;
        		}
    		}
    	}
    	if(!registered)functions.add(hsf);
	}
	
	public void setDestinationPath(String path){
		destinationPath=path;
	}
	
	public String getDestinationPath(){
		return destinationPath;
	}
	
	public void setupAlertBox(){
		peltaRenAlert=new PeltaRenAlert();
	}
	
	
	//Method that gets and removes the next pending command from the circular buffer of pending commands.
	  public Command getNextCommand()throws CommandException{
		Command command=null;
		// Returns null when the buffer is empty instead of throwing; the read pointer then moves
		// past the returned slot and wraps from QUEUE_SIZE-1 back to 0.
		if (outPtr != inPtr) {
			command=queue[outPtr];
			outPtr+=1;
			if(outPtr>=QUEUE_SIZE) outPtr=0;
		}
		return command;
	}
	
	//Method which is used for adding commands to a circular buffer queue which should in the end be given to the server.
	public void addCommand(int command,int objectClass,int objectId, String value)
	{
		// A value that is not a whole number leaves testValue at 0, so such values never match the
		// PTT button states below.
		int testValue=0;
		try{testValue=Integer.parseInt(value);}catch(NumberFormatException e){;}
		//Set local values
		if(objectClass==HSConstant.CLASS_TX){
			// PTT presses and releases are applied locally through setPtt and return before
			// queuing, so they never reach the server through this queue.
			if(objectId==HSConstant.FUNCTION_PTT){
				if(testValue==HSConstant.BUTTON_ON){setPtt(true,7);return;}
				if(testValue==HSConstant.BUTTON_OFF){setPtt(false,8);return;}
			}
			// Codec, PTT lock and VOX changes are applied locally and then still fall through to
			// be queued for the server.
			if(objectId==HSConstant.FUNCTION_CODEC_OFF){
				setCodec(HSConstant.COMMAND_NO_CODEC);
			}
			if(objectId==HSConstant.FUNCTION_CODEC_SPEEX){
				setCodec(HSConstant.COMMAND_SPEEX_CODEC);
			}
			if(objectId==50){
				setCodec(HSConstant.COMMAND_ALT_CODEC);
			}
			if(objectId==HSConstant.FUNCTION_PTT_LOCK)setPttLock(testValue);
			if(objectId==HSConstant.FUNCTION_VOX){
				setVox(testValue);
				beep();
			}
		}
		// Writes into the preallocated slot at inPtr, then advances and wraps; a reader sees the
		// command only after inPtr has moved past it.
		queue[inPtr].setCommand(command);
		queue[inPtr].setObjectClass(objectClass);
		queue[inPtr].setObjectId(objectId);
		queue[inPtr].setValue(value);
		if(++inPtr >= QUEUE_SIZE) inPtr=0;
	}

	/**
	 * Queues a command with code 0 whose object id is the numeric value itself, e.g. value "12"
	 * gives objectId 12 and value "12". The first parse only tests the value; a non-numeric value
	 * throws NumberFormatException at setObjectId after the slot's code and class were written but
	 * before inPtr moves, so nothing is queued.
	 */
	public void addCommand(int objectClass,String value) {
			try{Integer.parseInt(value);}catch(NumberFormatException e){;}
			queue[inPtr].setCommand(0);
			queue[inPtr].setObjectClass(objectClass);
			queue[inPtr].setObjectId(Integer.parseInt(value));
			queue[inPtr].setValue(value);
			if(++inPtr >= QUEUE_SIZE) inPtr=0;
	}
	
	
    public void setMoveSelected(boolean value){
    	moveSelected=value;
    }
	
	/**
	 * Ids are the list size before adding, so events are numbered 0, 1, 2 in registration order.
	 */
	public void registerEvent(int eventType,int status,String time,String type){
		HSEvent event=new HSEvent(hsEvents.size(),eventType,status,time,type);
		hsEvents.add(event);
	}
	
	
	/*Method to be triggered in order to retrive a reference to the plugin holding the Plug Id given as the arg*/
	public ADPlugin getAuthorizedPluginById(String ID){
		// Matches by substring, so the first authorized plugin whose id contains the argument
		// wins; "MBP00" would match "MBP001". Returns null when none matches.
		for(int i=0;i<authList.size();i++){
				ADPlugin plugin=authList.get(i);
				if(plugin.getPlugID().contains(ID)){
					//Plug is authorized to the user
					return plugin;
				}
		}
		return null;
	}
	 
	/*Retrieve a list of XML data describing the antennas available on the server and create in memory instances*/
	public void loadAntennas(){
			// Fetches the antenna XML with loadAntennaData, parses it and rebuilds antennas so
			// that list index equals antenna id. If the fetch returned nothing the parse throws
			// before the list is cleared, keeping the previous antennas; an exception inside the
			// loop leaves only the antennas built so far.
			int l;
			String antennaData=loadAntennaData();
			InputStream stream = null;
			try {
				stream = new ByteArrayInputStream(antennaData.getBytes("ISO-8859-1"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		 //Get the DOM Builder Factory
	      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	      //Do not resolve external entities
	      try{
	    	  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	      }catch(Exception e){;}

	      //Get the DOM Builder
	      DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
		      //Load and Parse the XML document
		      //document contains the complete XML as a Tree.
	      Document document =   builder.parse(stream); 
	      document.getDocumentElement().normalize();
	      // Each antennas element clears the list before filling it, so only the last such element
	      // in the document survives.
	      NodeList nodeList =   document.getElementsByTagName("antennas");
	      for (int x = 0; x < nodeList.getLength(); x++) {

	         Node node = nodeList.item(x);

	         if (node.getNodeType() == Node.ELEMENT_NODE) {
	            Element elem = (Element) node;

	            //Get a nodelist of elements
	            NodeList nodes = elem.getElementsByTagName("antenna");

	            //Clear list of active objects
	            antennas.clear();
	            // True until the first antenna is seen; padding happens only once, so later
	            // theorder values must follow on consecutively for index and id to keep matching.
	            boolean tempAntennas=true;
	            for (l = 0; l < nodes.getLength(); l++) {
	               Element e = (Element) nodes.item(l);
	               String shortname=e.getAttribute("shortname");
	               String name=e.getAttribute("name");
	               String longname=e.getAttribute("longname");
	               String band=e.getAttribute("band");
	               String bands=e.getAttribute("bands");
	               String antType=e.getAttribute("anttype");
	               String gain=e.getAttribute("gain");
	               String theorder=e.getAttribute("theorder");
	               String antmode=e.getAttribute("antmode");
	               String combo=e.getAttribute("combo");
	               String active=e.getAttribute("active");
	               
	              int thisAntennaID=Integer.parseInt(theorder);
	              
	              //Fill the positions before the first antenna with placeholders so the list index matches the antenna id
	              if(tempAntennas){
	            	  // Example: if the first antenna has theorder 3, placeholders with mode X
	            	  // fill indexes 0 to 2; getFilteredAntennas skips them because their mode has
	            	  // neither M nor S.
	            	  for(int i=0;i<thisAntennaID;i++)
	            	  {
	            		  Antenna tempAntenna=new Antenna();
	            		  antennas.add(tempAntenna);
	            		  tempAntenna.setMode("X");
	            	  }
	            	  tempAntennas=false;
	              }
	              Antenna antenna=new Antenna();
	              antenna.setLongDescription(longname);
	              antenna.setShortDescription(shortname);
	              antenna.setFileName(name);
	              antenna.setCombo(combo);
	              antenna.setMode(antmode);
	              antenna.setIsOwner(false); //Owned antennas are set later based on loaded plug data
	              // bands is a binary string where bit n set means usable on band n+1, which is
	              // how powerOf2(BAND-1) tests it; "10000" gives 16, usable only on band 5.
	              antenna.setBands(Integer.parseInt(bands, 2));
	              antenna.setBand(Integer.parseInt(band));
	              // Any 1 anywhere in the attribute text counts as set, e.g. "1" or "10".
	              antenna.setRotatable(antType.contains("1")?true:false); 
	              antenna.setActive(active.contains("1")?true:false);
	             
	              antenna.setAntId(Integer.parseInt(theorder)); //Match the position for easier access later
	              antennas.add(antenna);
	            }
	         }
	      }
	   } catch (Exception e) {
	   // Parse and conversion failures end here with only a stack trace; callers get no signal.
	   e.printStackTrace();
	}
	}
	/*Retrieve a list of XML data describing the servers available and create in memory instances*/
	public void loadServers(int port,int port_ssl){
		// Same flow as loadAntennas but for servers: the list is cleared only after parsing
		// succeeds and every server receives the given port pair. A failed fetch or parse keeps
		// the previous servers.
		int l;
		String serverData=loadServerData();
		InputStream stream = null;
		try {
			stream = new ByteArrayInputStream(serverData.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	 //Get the DOM Builder Factory
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      //Do not resolve external entities
      try{
    	  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }catch(Exception e){;}

      //Get the DOM Builder
      DocumentBuilder builder;
	try {
		builder = factory.newDocumentBuilder();
	      //Load and Parse the XML document
	      //document contains the complete XML as a Tree.
      Document document =   builder.parse(stream); 
      document.getDocumentElement().normalize();
      NodeList nodeList =   document.getElementsByTagName("servers");
      for (int x = 0; x < nodeList.getLength(); x++) {

         Node node = nodeList.item(x);

         if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element elem = (Element) node;

            //Get a nodelist of elements
            NodeList nodes = elem.getElementsByTagName("server");

            //Clear list of active objects
            servers.clear();
           
            for (l = 0; l < nodes.getLength(); l++) {
               Element e = (Element) nodes.item(l);
               String server_id=e.getAttribute("server_id");
               String name=e.getAttribute("name");
               String active=e.getAttribute("active");
               String descr=e.getAttribute("description");
               String host=e.getAttribute("hostname");
               String ip=e.getAttribute("ip");
             
              Server server=new Server();
              server.setServerId(Integer.parseInt(server_id)); 	
              server.setName(name);
              server.setDescription(descr);
              server.setHostname(host);
              server.setIP(ip);
              server.setServerPort(port);
              server.setSSLPort(port_ssl);
              // An active value above zero marks the server active; a non-numeric value throws and
              // stops the loop, keeping the servers added so far.
              server.setActive(Integer.parseInt(active)>0?true:false);
              servers.add(server);
            }
         }
      }
   } catch (Exception e) {
	   e.printStackTrace();
	}
	}	
	
/*Get a random available server for use*/
	public Server getRandomServer(){
		// Picks uniformly from a copy of servers; Math.random() stays below 1, so the index never
		// reaches size, and an empty list returns null. The chosen Server is the shared object
		// from servers, so its ports are reset to HS_PORT and SSL_PORT for good, replacing those
		// set by loadServers.
		ArrayList<Server> candidates=new ArrayList<Server>();
		//Copy the list of servers returned by the server 
		for(int i=0;i<servers.size();i++)candidates.add(servers.get(i));
		 // get a random number within the range 0..(size - 1)
		 int randomIndex = (int)(Math.random() * candidates.size());;
		 if(candidates.size()>0){ 
			 Server tempServer=candidates.get(randomIndex);
			 tempServer.setServerPort(HSConstant.HS_PORT);
			 tempServer.setSSLPort(HSConstant.SSL_PORT);
			 return candidates.get(randomIndex);
		 }
		 else
		 return null;
	}
	
	/**
	 * Option 0 returns antennas usable on the current band, 1 every real antenna, 2 those usable
	 * on the band and owned; any other option behaves like 0. Only modes containing M or S count
	 * and id 0 is left out. Example: BAND 5 tests mask 16, so an antenna with bands 0b10000 is
	 * listed under 0.
	 */
	public Object [] getFilteredAntennas(int option){
		
		ArrayList<Antenna> tempAntennas=new ArrayList<Antenna>(); //Antennas usable on the selected band
		ArrayList<Antenna> ownedAntennas=new ArrayList<Antenna>(); //Antennas usable on the selected band which are owned by the user
		ArrayList<Antenna> allAntennas=new ArrayList<Antenna>(); //Get a list of antennas which are combos or mono bands
		for(int i=0;i<antennas.size();i++){
			Antenna antenna=antennas.get(i);
			if(antenna.getMode().contains("M")||antenna.getMode().contains("S")){
				if(antenna.getAntId()!=0){
					allAntennas.add(antenna);
					//Check if the antenna is available for use on the selected band
					if((antenna.getBands()&powerOf2(parms.BAND-1))>0)
					{
						tempAntennas.add(antenna);
					}

					if(((antenna.getBands()&powerOf2(parms.BAND-1))>0)&&(antenna.isOwner())){											
						ownedAntennas.add(antenna);
					}
				}
			}
		}
		
		if(option==0){
			return tempAntennas.toArray();
		}
		else
			if(option==1){
				return allAntennas.toArray();
			}
			else if(option==2){
				return ownedAntennas.toArray();	
			}
		//Default return...
		return tempAntennas.toArray();	
	}
	
	public String getActiveAntennaName(){
		String antName="";
		// The two rubber duck bands return fixed names without touching the list; otherwise
		// parms.ANTENNA must be a valid index or get throws IndexOutOfBoundsException.
		if(antennas!=null){
			//Return for SN: Rubberduck antenna
			if(getBand()==HSConstant.BAND_2)return "2m Rubber Duck Antenna";
			else
			if(getBand()==HSConstant.BAND_07)return "70cm Rubber Duck Antenna";
			else
			antName=antennas.get(parms.ANTENNA).getShortDescription();
		}
		
		return antName;
	};
	
	public Antenna getRealAntenna(){
		return antennas.get(parms.ANTENNA);
	}
	
	
	/**
	 * Mode follows the band: LSB below BAND_30, USB from BAND_30 to BAND_6, FM above BAND_6. The
	 * else belongs only to the last test, so the antenna is re-sent for every band up to BAND_6
	 * and never for FM bands.
	 */
	public void setModeBasedOnBand(){
		if(parms.BAND<HSConstant.BAND_30)setMode(HSConstant.MODE_LSB);
		if((parms.BAND>=HSConstant.BAND_30)&&(parms.BAND<=HSConstant.BAND_6))setMode(HSConstant.MODE_USB);
		if(parms.BAND>HSConstant.BAND_6)setMode(HSConstant.MODE_FM);
		else
		{
			//Update the antenna to the band !
			setAntenna(parms.ANTENNA);
		}
	}

	public void stepTxRxQrg(int freq){
		incQrg(freq,freq);
	};
	
	/**
	 * On VHF/UHF both directions share FM_QRG: RX is stepped by rxQrgIncrement and TX is then set
	 * to the new RX value. On HF the two increments move RX_QRG and TX_QRG separately.
	 */
	public void incQrg(int rxQrgIncrement,int txQrgIncrement){
		if(isInVHFUHFMode())
		{
			setRxQrg(parms.FM_QRG+rxQrgIncrement,99003);
			setTxQrg(getRxQrg(),99004);
			}
		else
		{
		setRxQrg(parms.RX_QRG+rxQrgIncrement,99004);
		setTxQrg(parms.TX_QRG+txQrgIncrement,99005);
		}
		
	}
	
	/**
	 * Any band index from BAND_2 upward counts as VHF/UHF, which switches frequency storage to
	 * FM_QRG and rounding to 2500 steps.
	 */
	public boolean isInVHFUHFMode(){
		if((getBand()>=HSConstant.BAND_2))return true;
		else return false;
	}

	

	public void incRxQrg(int rxQrgIncrement){
		if(isInVHFUHFMode())setRxQrg(parms.FM_QRG+rxQrgIncrement,99018);
		else setRxQrg(parms.RX_QRG+rxQrgIncrement,99019);
	};
	public void incTxQrg(int txQrgIncrement){
		if(isInVHFUHFMode())setTxQrg(parms.FM_QRG+txQrgIncrement,99020);
		else setTxQrg(parms.TX_QRG+txQrgIncrement,99021); 
	};

	public void beep(){
		if(rx!=null)rx.beep();
	}
	
	/**
	 * HF values pass unchanged; VHF/UHF values are rounded down to a multiple of 2500 by integer
	 * division, e.g. 12345 becomes 10000 and 2499 becomes 0.
	 */
	public int formatQrgForBand(int frequency){
		int qrg=frequency;
		if(getBand()<HSConstant.BAND_2)return qrg;
		if(getBand()>=HSConstant.BAND_2)qrg=(frequency/2500)*2500;
		return qrg;
	}
	
	/**
	 * 
	 * @param frequency
	 */
	public void setRxQrg(int frequency,int source){

		// Ignored entirely while the frequency lock is on, before any rounding or storing.
		if(isFreqLock()){
			//Inhibit frequency update requests if locked
			return;
		}

		//Inhibit frequency updates if outside band limits
		int qrg=formatQrgForBand(frequency);

		// Rounding comes before the limit test, so a VHF value of 1200 becomes 0 and is then
		// rejected as below 1000. Values are band-relative, not absolute Hz.
		if(isQrgOutsideLimits(qrg)){
			return;
		}

		if(isInVHFUHFMode())
		{
			parms.FM_QRG=qrg;
		}
		else{
			parms.RX_QRG=qrg;
		}
		// Above BAND_10 on HF the TX frequency is copied from RX so transmit follows receive; on
		// VHF/UHF the single FM_QRG already serves both. The TX update is sent before the RX one.
		if(getBand()>HSConstant.BAND_10){
			//Change the frequency to follow exactly the rx frequency...
			if(isInVHFUHFMode())
			{
				parms.FM_QRG=parms.FM_QRG;
			}
			else{
					parms.TX_QRG=parms.RX_QRG;
			}
		
			if(isRadioLoggedin()&&(tx!=null))
				{
				tx.setTxQrg(getTxQrg());
				}
		
		}
			// When logged in the radio always gets the RX update, whatever the band.
			if(isRadioLoggedin()&&(tx!=null)) {
				tx.setRxQrg(getRxQrg());
				}
	}

	/**
	 * 
	 * @param frequency
	 */
	public void setRxQrg(int frequency){
		setRxQrg(frequency,-99);
	};
	public void setTxQrg(int frequency){
		setTxQrg(frequency,-99);
	}


	/**
	 * Mirrors setRxQrg. Above BAND_10 on HF the stored TX value is replaced with RX_QRG right
	 * after being set, so a different TX frequency cannot be kept there.
	 */
	public void setTxQrg(int frequency,int source){

		if(isFreqLock())return;
		
		int qrg=formatQrgForBand(frequency);

		if(isQrgOutsideLimits(qrg)){
			return;
		}

			if(isInVHFUHFMode())
				{
				parms.FM_QRG=qrg;
				}
			else{
				parms.TX_QRG=qrg;
				}
			
			
			if(getBand()>HSConstant.BAND_10){
				//Change the frequency to follow exactly the rx frequency...
				if(isInVHFUHFMode())
				{
					parms.FM_QRG=parms.FM_QRG;
				}
				else{
						parms.TX_QRG=parms.RX_QRG;
				}
			}
			if(isRadioLoggedin()&&(tx!=null)) {
				tx.setTxQrg(getTxQrg());
				}
	}
	/**
	 * 
	 */
	public void incMemoryPos(){parms.MEMORY_POS=parms.MEMORY_POS+1;if(parms.MEMORY_POS>=HSConstant.MAX_MEMORY)parms.MEMORY_POS=0;};
	/**
	 * @return true if the selected antenna can not be rotated or no rotator is needed
	 */
	public boolean hasNoRotatableAntennaConnected(){  
		// Returns true when no rotator matters: on bands above BAND_10, when the selected antenna
		// is not rotatable, when antennas is null, and when the lookup throws, e.g. for an index
		// past the list end.
		boolean rotatable = true;
		 if(antennas!=null)
		 {
		  		try{
		  			Antenna antenna=antennas.get(parms.ANTENNA);
		  			if(parms.BAND>HSConstant.BAND_10){
		  				//No rotator is needed
		  				rotatable=true;
		  			}
		  			else
		  			rotatable=!antenna.isRotatable();
			
		  		}catch(Exception fe){return true;}
		  	}		  
		  	else
		  		return rotatable;
		  	return rotatable;

	};
	
	
	/**
	 * Volume is stored and sent to the receiver whether or not the radio session is logged in,
	 * unlike RF gain below.
	 */
	public void setVolume( int volume ) {
		parms.VOLUME=volume;
		if(rx!=null)rx.setVolume(volume);
	}

	public void setRfGain( int rfGain ) {
		parms.RF_GAIN=rfGain;
		if(isRadioLoggedin())
		{
		if(tx!=null)tx.setRfGain(rfGain);
		}
	}

	/**
	 * Stores the requested id as parms.ANTENNA and always clears antennaConfirmed, but talks to
	 * the radio only when tx is set. The id actually sent can differ from the stored one through
	 * combo resolution or the 103 mapping, and an index outside the list ends the attempt without
	 * sending.
	 */
	public void setAntenna( int antenna ) {
			
		parms.ANTENNA=antenna;

		if(tx!=null)
		{
				try{//First try if this is a combo antenna or not
					Antenna ant=antennas.get(antenna);
					if(ant.getMode().contains("M")){
						String combo=ant.getCombo();
					 	// combo lists member ids separated by colons and empty parts are skipped;
					 	// the first member whose band mask covers the current band replaces the id
					 	// to send. Example: combo "12:15" on BAND 5 (mask 16) picks 15 when 12
					 	// lacks that bit and 15 has it. If none match, the combo id itself is
					 	// sent.
					 	String[] parts=combo.split(":");
							 	String first="";
							 	//Use the first antenna of the combo group which covers the current band
							 	for(int i=0;i<parts.length;i++){
							 		first = parts[i];
							 		if(!first.isEmpty()){
							 			int comboId=Integer.parseInt(first);
							 			Antenna comboAntenna=antennas.get(comboId);
							 			if(((comboAntenna.getBands()&powerOf2(parms.BAND-1))>0)){
							 				antenna=comboAntenna.getAntId();
							 				break;
							 			}
							 		}
							 	}
		   		}
				// Id 103 is always sent as 27.
				if(antenna==103){
											   antenna=27;	
										}
				// Only owned antennas go to the radio; a non-rotatable one is sent with azimuth 0,
				// a rotatable one with the stored azimuth. An unowned choice only produces a red
				// message.
				if(isRadioLoggedin())
				{
					//Send to server only antennas which belong to the user
					Antenna anten=antennas.get(antenna);
					
							if(anten.isOwner())
							{
								if(!anten.isRotatable()){
									tx.setAntenna(antenna,0);
							} 
							else{
									tx.setAntenna(antenna, parms.AZIMUTH);
							}
						}
							else
							addMessage("Antenna "+anten.getShortDescription()+" ("+antenna+") not available. ",6,6);
				}
			
			}catch(IndexOutOfBoundsException e){
				
			}
		}
			
		setAntennaConfirmed(false);
	};
	
	public int getAntenna(){
		return parms.ANTENNA;
	}

	/**
	 * Azimuth is stored, sent when logged in, and then marked unconfirmed like the antenna.
	 */
	public void setAzimuth( int azimuth ) {
		parms.AZIMUTH=azimuth;
		if(isRadioLoggedin()){
		if(tx!=null)tx.setAzimuth(azimuth);
		}
		setAzimuthConfirmed(false);
	}

	/**
	 * Both getters read FM_QRG on VHF/UHF, so RX and TX there are always equal.
	 */
	public int getRxQrg(){
		if(isInVHFUHFMode())return parms.FM_QRG;
		else return parms.RX_QRG;
	}

	public int getTxQrg(){
		if(isInVHFUHFMode())return parms.FM_QRG;
		else return parms.TX_QRG;
	}

	
	/**
	 * Replaces the whole parameter set without sending anything to the radio.
	 */
	public void setParms( Parameters parms ){ 
		this.parms=parms; 
	}
	
	public void setMemoryPos( int memoryPos ){ parms.MEMORY_POS=memoryPos; }

	public Parameters getParms()
	{
		return parms;
	}
	
	public int getMemoryPos(){ 
		return parms.MEMORY_POS;
	}

	public Memory getMemory(){
		return memory;
	}
	
	public void setMemoryParameters(Parameters parms, int pos) {
		memory.setParameters(parms, pos);
	}

	/**
	 * No range check: bandIndex must lie within bands.
	 */
	public String getBandLabel(int bandIndex){
		return bands[bandIndex].getLabel();
	}

	public String getFilterLabel(int filterIndex){
		return FILTER_LABELS[filterIndex];
	}

	public int getRealTransmitterPower(int value){
		return tx.getRealTransmitterPower(value);
	}

	/**
	 * Returns the real transmitter power volume unit value
	 */
	
	public double getRealTxVU() { 
		// Both real VU getters return 0 while tx is unset, the receiver one included.
		double value=0;
		if(tx!=null)value=realTxVu;
		return value;
	}

	/**
	 * Returns the real receiver volume unit value
	 */
	
	public double getRealRxVU() { 
		double value=0;
		if(tx!=null)value=realRxVu;
		return value;
	}

	/**
	 * Method for getting the VU(volume unit).
	 * @return value - double precision double value denoting the deflection of the VU meter
	 */
	
	public double getVU(){ 
		// Chooses the TX meter while PTT is on and the RX meter otherwise; without both tx and rx
		// it returns a random value between 3 and 5 so the meter still moves.
		double value;
		if((tx==null)||(rx==null))return Math.random()*2+3;
		if(getPtt())value=getTxVU();
		else 
			value=getRxVU();
		return value;
	}	
	
	/**
	 * Method for getting the Busy status denoting if we have any activity on the current frequency
	 * @return busy - boolean - Returns if the busy aprameter is true or not
	 */
	
	public boolean getBusy(){
		return parms.BUSY;
	}
	
	/**
	 * Method for setting the Busy state based on if any activity occurs on the current frequency 
	 * @param Sets the getBusy parameter to active or inactive
	 */
	
	public void setBusy(boolean value){parms.BUSY=value;}
	
	/**
	 * Method for retrieving the VU(volume unit) of the rx input
	 * @return value - double precision double value denoting the deflection of the VU meter
	 */
	
	public double getRxVU(){ 
		if((tx==null)||(rx==null)) return Math.random()*2+3;
		else
		{
			return rxVu;

		}	
	}	

	/**
	 * Method for retrieving the VU(volume unit) of the tx output
	 * @return value - double precision double value denoting the deflection of the VU meter while transmitting
	 */
	
	public double getTxVU(){ 
		// Without a radio this returns a sine animation between 0 and 80; sinus advances by one
		// per call and a full swing takes about 188 calls (2π times 30).
		if((tx==null)||(rx==null)) return (  Math.sin((double) sinus++/30)*40+40);
		return txVu; 
	}	
	/**
	 * Sets the real receiver volume unit value
	 */
	
	public void setRealRxVU(double value) { 
		realRxVu=value;
	}

	/**
	 * Sets the receiver volume unit value
	 */
	public void setRxVU(double value) { 
		rxVu=value;
	}

	/**
	 * Sets the real transmitter power volume unit value
	 */
	
	public void setRealTxVU(double value) { 
		realTxVu=value;
	}

	/**
	 * Sets the transmitter volume unit value
	 */
	
	public void setTxVU(double value) { 
		txVu=value;
	}
	
	public boolean getPtt(){

		return parms.PTT;
	}
	
	/**
	 * Sets the PTT logic state (if PTT lock is enabled or not)
	 * @param ptt - Boolean PTT True is active otherwise not active
	 */

	public void setPtt( boolean ptt ){ 
		setPtt(ptt,20);
	}

	
	/**
	 * Checks run in order: on BAND_48 transmit is refused with an alert, then a band the antenna
	 * does not cover is refused with an SWR warning; both return without changing parms.PTT.
	 */
	public void setPtt( boolean ptt, int source ) { 
		if(getBand()==HSConstant.BAND_48){
			if(ptt){
				clearAlertMessages();
				addAlertMessage("Mobile TX not available for BC band",2);
				beep();
			}
			return;
		}
	
	
		if(isSWR()){
			if(ptt){
				if(rx!=null){
					addMessage("Warning High SWR. Please select an antenna for this band!",6,6); 
					rx.beep(); 
				}
			}
			return;
		}
	

		// TX AGC gain is reset to 0.1 on every press or release while the radio is logged in,
		// before the PTT state changes.
		if(isRadioLoggedin())this.tx.setAGCGain(0.1);
		
		// With PTT lock on and logged in, only presses count and each one toggles: off turns on,
		// on turns off, releases are ignored. The receiver is switched off before keying and back
		// on only after unkeying.
		if(parms.PTT_LOCK==1&&isRadioLoggedin()){
			if(ptt){
				if(parms.PTT){
					parms.PTT=false;
					if((tx!=null)&&(rx!=null))
					{
						tx.setPttOff();
						rx.setReceiveOn();
					}
				}
				else
					if(!parms.PTT){
						parms.PTT=true;
						if((tx!=null)&&(rx!=null))
						{
							rx.setReceiveOff();
							tx.setPttOn();
						}
					}
			}
		}
		else{
			// Without lock, or offline, the stored PTT follows the button directly; the radio is
			// switched only when logged in with both tx and rx set.
			parms.PTT=ptt;
			if((tx!=null)&&(rx!=null)&&isRadioLoggedin()){
				if(ptt){
					rx.setReceiveOff();
					tx.setPttOn();
				}
				else{
					tx.setPttOff();
					rx.setReceiveOn();
				}
			}
		}
	}
	
	public int getPttLock(){

		return parms.PTT_LOCK;
	}
	
	public void setPttLock( int ptt_lock ){ 
					parms.PTT_LOCK=ptt_lock; 
				}

	/**
	 * The band is stored first because setFilter, setModeBasedOnBand and the frequency rounding
	 * below all read it. The frequency lock blocks band changes too.
	 */
	public void setBand( int index, String source ) {
		if(isFreqLock())return;
		
		parms.BAND=index;
		
		if(index<HSConstant.BAND_2)globalHFBand=index;
		else globalVHFBand=index;
		
		// Any band other than BAND_48 turns the power amp off, which also re-applies the stored
		// power.
		if(parms.BAND!=HSConstant.BAND_48)setPowerAmp(false);
		setFilter(parms.FILTER);
		setModeBasedOnBand();
		if(isRadioLoggedin()){
			if(tx!=null)tx.setBand(parms.BAND,source);
			// Above BAND_10 the stored frequencies go again through rounding and the limit test,
			// e.g. a VHF 12345 becomes 10000; TX is set first, so on HF the following RX call's
			// copy into TX wins.
			if(index>HSConstant.BAND_10){
				//Adjust frequency of the TX to match the RX
				setTxQrg(formatQrgForBand(getTxQrg()),99006);
				setRxQrg(formatQrgForBand(getRxQrg()),99007);
			}
		}
	}
	
	public void setFilter( int filter ) {
		parms.FILTER=filter;
		if(isRadioLoggedin()&&(tx!=null))
			if(getBand()==HSConstant.BAND_48){
				// The stored filter is always the given one; only the value sent on BAND_48
				// differs, where 0 goes out as 8.
				if(filter==0){
					tx.setFilter(8);
				}
				else{
					tx.setFilter(filter);
				}
			}
			else
			tx.setFilter(filter);
	}
	
	public void setAGC( int agc ) {
		parms.AGC=agc;
		if(isRadioLoggedin())if(tx!=null)tx.setAGC(agc);
	}
	
	public int getBand() { return parms.BAND; }
	/**
	 * Refuses FM on bands up to BAND_6. CW turns the PTT lock off and power is re-clamped for the
	 * new mode; above BAND_6 the stored mode is forced to FM afterwards.
	 */
	public void setMode( int mode ) { 
	if((parms.BAND<=HSConstant.BAND_6)&&(mode==HSConstant.MODE_FM)) return;
		if(mode==HSConstant.MODE_CW)setPttLock(0);
		parms.MODE=mode; 
		//Set power level again to allowed levels
		setPower(parms.POWER);
		if(parms.BAND>HSConstant.BAND_6)parms.MODE=HSConstant.MODE_FM;
		if(isRadioLoggedin())if(tx!=null)tx.setMode(mode);
	}
	
	/**
	 * Returns an empty string when parms or the labels are missing or the mode is above 3, where
	 * no label is set.
	 */
	public String getActiveModeString(){
		String modeString="";
		if(parms!=null&&MODE_LABELS!=null)
		{
			if(parms.MODE<=3) modeString=MODE_LABELS[parms.MODE];
		}
		return modeString;
	}
	
	public String getModeString(int mode) { 
		return MODE_LABELS[mode]; 
	}
	
	/**
	 * Converts band-relative values to absolute Hz. VHF/UHF values count in 10 Hz steps: FM_QRG
	 * 50000 on band 14 gives 50000*10 + 145000000 = 145500000. A band index of MAX_BANDS or more
	 * returns 50000. HF adds RX_QRG to the offset, e.g. 74000 on band 7 gives 14274000.
	 */
	public int getRealRXQRG(Parameters parms) {
		int qrg=0;
		if(parms.BAND>=HSConstant.BAND_2) {
			if(parms.BAND>=HSConstant.MAX_BANDS)return 50000;
			qrg=(parms.FM_QRG)*(10)+bands[parms.BAND].getOffset(); 
		}
		else{
			qrg=parms.RX_QRG+bands[parms.BAND].getOffset();
		}
		return qrg;
	}

	/**
	 * Same conversion for TX, without the MAX_BANDS guard.
	 */
	public int getRealTXQRG(Parameters parms) {
		int qrg=0;
		if(parms.BAND>=HSConstant.BAND_2) {
			
			qrg=(parms.FM_QRG)*(10)+bands[parms.BAND].getOffset(); 
			}
		else{
			qrg=parms.TX_QRG+bands[parms.BAND].getOffset();
		}
		return qrg;
	}
	
	public byte[] getFFTData(){ 
			if(rx==null)return null; 
			return rx.getFFTData();
	}

	public int getMode() { return parms.MODE; }
	public int getFilter() { return parms.FILTER; }
	public int getAzimuth() { return parms.AZIMUTH; }
	public int getVolume() { return parms.VOLUME; }
	public int getRfGain() { return parms.RF_GAIN; }
	public int getPower() { return parms.POWER; }
	public int getVoxDelay() { return parms.VOX_DELAY; }
	public int getVoxGain() { return parms.VOX_GAIN; }
	public void setVoxDelay(int delay) { parms.VOX_DELAY=delay; }
	/**
	 * Sets the RX AGC threshold to a hundred times the VOX gain, e.g. gain 3 gives 300, before
	 * storing the gain.
	 */
	public void setVoxGain(int gain) {setRxAGCThreshold(gain*100); parms.VOX_GAIN=gain;}
	public int getVox() { return parms.VOX; }
	public void setVox(int vox) { parms.VOX=vox; }
	
	public void setPowerAmp(boolean pa){
		
		if(tx!=null)tx.setPowerAmp(pa);
		setPower(parms.POWER);
		
	}

	/**
	 * CW power is capped at 62 from BAND_30 upward and at 128 below it, e.g. 200 on a lower band
	 * becomes 128; other modes pass unchanged. The result is sent to tx even when the radio is not
	 * logged in.
	 */
	public void setPower(int power) { 
		if((parms.MODE==HSConstant.MODE_CW)&&(parms.BAND>=HSConstant.BAND_30)&&(power>62))power=62;
		if((parms.MODE==HSConstant.MODE_CW)&&(parms.BAND<HSConstant.BAND_30)&&(power>128))power=128;
		parms.POWER=power; 
		if((tx!=null))tx.setPower(power);
	}

	public String getCopyrightStringLong(){
		// The end year comes from the current calendar on each call.
		return "Copyright (C) 2007-"+Calendar.getInstance().get(Calendar.YEAR)+" Exampleco and Sampleworks Group";
	}

	
	public void setVersion(String v)
	{
		version=v;
	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}
	
	/**
	 * Each plugin whose id contains MBP adds one to count and one to linked for its info and one
	 * for its IH20 image. Integer division then compares, so two plugins with three links give 1
	 * against 2 and false; with no MBP plugins the result is true.
	 */
	public boolean isModulesLoaded(){
		int count=0;
		int linked=0;
		for(int i=0;i<authList.size();i++){
				ADPlugin plugin=authList.get(i);
				if(plugin.getPlugID().contains("MBP")){
					count++;
					if(plugin.getInfo()!=null)linked++;
					if(plugin.getAdImage("IH20")!=null) linked++;
				}
			}
		return (linked/2)==count?true:false;
	}
	
	public boolean isRadioLoggedin() {
		return radioLoggedIn;
	}
	public void setLoggedIn(boolean value) {
		loggedIn=value;
	}
	public void setRadioLoggedIn(boolean value) {
		radioLoggedIn=value;
	}
	
	public Server getActiveServer(){
		return activeServer;
	}
	
	public int getCodec(){
		return activeCodec;
	}
	public void setCodec(int value){
		activeCodec=value;
	}

	public String getCallsign(){
		return myCallsign;
	}
	
	public void setCallsign(String value){
		myCallsign=value.toUpperCase();
	}

	public void setUserName(String value){
		myName=value;
	}

	public String getUserName(){
		return myName;
	}
	
	public String getPassword(){
		return myPassword;
	}
	
	public void setPassword(String value){
		myPassword=value;
	}

	/**
	 * Requires rx and tx to be set. Receiving starts before the settings are replayed, then a zero
	 * volume raises an alert and antenna 188 is selected.
	 */
	public void startRadio(){
		//Start receiving
		rx.setReceiveOn();
		restoreRadioSettings();
		//Check if volume is on
		if(getVolume()==0)
		{
			showAlert("Volume is off");
		}
		setAntenna(188);
	
	 }

	public void stopRadio(){
		// Logging the radio out first stops every setter from forwarding changes while the links
		// close. tx must be set whenever rx is, since both are stopped and destroyed together.
		setRadioLoggedIn(false);
		//Disconnect the radio server
		tc.disconnect("");
		if(rx!=null){
			rx.setReceiveOff();
			tc.disconnect("Bye");
			//Kill threads
			rx.stop();
			tx.stop();
			rx.destroy();
			tx.destroy();
		}
	}
	
	/**
	 * Writes three blue lines through addClusterLine, which does nothing unless a subclass
	 * overrides it.
	 */
	public void startMessage(){
		addClusterLine(getWelcomeText(), "blue");
		addClusterLine(getClientVersion()+getVersion(), "blue");
		addClusterLine(getSkinVersion()+getVersion(), "blue");
	}
	
	public String getSkinVersion(){
		return version;
	}
	
	public String getClientVersion(){
		return version;
	}
	
	public String getVersion(){
		return version;
	}


	/**
	 * Replays the stored parameters to a connected radio; rx and tx must be set. Frequencies are
	 * sent before setBand, which rounds and re-sends them above BAND_10 when logged in. PTT, PTT
	 * lock and VOX are reset to off on every replay, and the audio lines come last with the stored
	 * buffer sizes.
	 */
	public void restoreRadioSettings(){
		//TX settings
		setRxQrg(getRxQrg(),99022);
		setTxQrg(getTxQrg(),99023);
		
		
		setBand(parms.BAND,"restoreRadioSettings");
		setMode(parms.MODE);
		setFilter(parms.FILTER);
		
		//RX Settings
		rx.setVolume(parms.VOLUME);
		
		//General settings
		//Receiver
		tx.setRfGain(parms.RF_GAIN);
		setPower(parms.POWER);
		tx.setMicLevel(parms.MIC_LEVEL);

		//RX settings
		setVolume(parms.VOLUME);		
		
		parms.PTT_LOCK=0;
		parms.PTT=false;
		parms.VOX=0;
		
		tx.setLine(parms.TX_LINE,getTxBufSize());
		rx.setLine(parms.RX_LINE,getRxBufSize());
		
	}
	
	public int getRxBufSize(){
		return parms.RX_BUF_SIZE;
	}
	
	public void setRxBufSize(int v){
		 parms.RX_BUF_SIZE=v;
	 }

	public int getTxBufSize(){
		return parms.TX_BUF_SIZE;
	}
	
	public void setTxBufSize(int v){
		 parms.TX_BUF_SIZE=v;
	 }
	
	
	public void setAudioLines(){
		if(tx==null||rx==null)return;
		//Set values directly to lines
		int selRx=0;
		int selTx=0;
		rx.setLine(selRx,getRxBufSize());
		tx.setLine(selTx,getTxBufSize());
	}
	
	/**
	 * Type picks the text style: 1 beeps and is bold blue, 5 bold blue, 6 and 7 bold red, 2, 3 and
	 * 8 bold black, 4 and anything else plain black. Messages collect in messages until
	 * clearMessages.
	 */
	public void addMessage(String str,int delay,int type){
		Message message=null;
		switch(type){
		case 1:
			beep();
			message=new Message(str,delay,type,"bold_blue");
			break;
		case 2:
			message=new Message(str,delay,type,"bold_black");
			break;
		case 3:
			message=new Message(str,delay,type,"bold_black");
			break;
		case 4:
			message=new Message(str,delay,type,"plain_black");
			break;
		case 5:
			message=new Message(str,delay,type,"bold_blue");
			break;
		case 6:
			message=new Message(str,delay,type,"bold_red");
			break;
		case 7:
			message=new Message(str,delay,type,"bold_red");
			break;
		case 8:
			message=new Message(str,delay,type,"bold_black");
			break;
		default:
			message=new Message(str,delay,type,"plain_black");
			break;
		}
		messages.add(message);
	}
	
	public ArrayList<Message> getMessages(){
		return messages;
	}
	
	public void clearMessages(){
		messages.clear();
	}

	public void clearAlertMessages(){
		// Runs on the UI thread because the adapter must be notified there; mainActivity has to be
		// set through setMainActivity first.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Code to be executed on the UI thread.
				if(alertListItems!=null&&myAlertAdapter!=null)
				{
					alertListItems.clear();
					myAlertAdapter.notifyDataSetChanged();
				}
			}
		});	
	}

	public void sendChatMessage(String text){
		if(tx!=null)tx.sendChatMessage(text);
	}
	
	public void setTCPConnection(TCPConnection value){tc=value;}
	public TCPConnection getTCPConnection(){return tc;}
	public void setRx(Receiver value){rx=value;}
	public void setTx(Transmitter value){tx=value;}
	public Receiver getRx(){return rx;}
	public Transmitter getTx(){return tx;}
	
	public boolean getAzimuthConfirmed(){
		return azimuthConfirmed;
	}

	public boolean getAntennaConfirmed(){
		return antennaConfirmed;
	}
	
	public void setAzimuthConfirmed(boolean value){
		azimuthConfirmed=value;
	}
	public void setAntennaConfirmed(boolean value){
		antennaConfirmed=value;
	}

	public void setMainActivity(Activity area){
		mainActivity=area;
	}

	public void setMicLevel(int level){
		parms.MIC_LEVEL=level;
		if(tx!=null){tx.setMicLevel(level);}
	}

	public int getMicLevel(){
		return parms.MIC_LEVEL;
	}
	
	/**
	 * Maps gain onto a mirrored scale, e.g. gain 55 gives 255-55 = 200 and adds 200/200.0 = 1.0 to
	 * angle.
	 */
	public double getRfGainDeflection(double angle){
		//Return ina value for display 
		return angle+(255-getRfGain())/200.0;
	}
	
	public int getRfGainDeflection(){
		//Return ina value for display Mirrored display of the gain scale
		return 255-getRfGain();
	}
	
	public void setFrequency(int qrg){
		validateQrgAndSet(qrg);
	}
	
	/**
	 * Takes an absolute frequency in Hz. The last band whose limits strictly contain it wins, and
	 * exact limit values match nothing. Above 100 MHz the distance from the lower limit is divided
	 * by 10 to fit FM_QRG's 10 Hz steps. Examples: 7055000 gives band 5 and 55000; 145500000 gives
	 * band 14 and 500000/10 = 50000.
	 */
	public void validateQrgAndSet(int qrg){
		double freq=qrg;
		int bandIndex=-1;
		//Select a new band accoringly
		for(int i=0;i<HSConstant.MAX_BANDS;i++){
			int lower=bands[i].getLower();
			int upper=bands[i].getUpper();
			if(freq>lower&&freq<upper)
			{
				bandIndex=i;
			}
		}
		//Do not set other then what we asked for
		if(bandIndex!=-1){
			int bandQrg=(int)(freq-bands[bandIndex].getLower());
			if(freq>100000000){
				//Rescale the number
             bandQrg=bandQrg/10;
			}
			// The band must change first, because setRxQrg and setTxQrg choose between FM_QRG and
			// RX_QRG/TX_QRG from the current band.
			setBand(bandIndex,"validateQrgAndSet");
			setRxQrg(bandQrg,99008);
			setTxQrg(bandQrg,99009);
		}
	}
	
	public void setAntennaStatus(int status){
		antennaStatus=status;
	}
	
	public int getAntennaStatus(){
		return antennaStatus;
	}
	
	public void registerOnHMB(ADPlugin plugin){
		for(int i=0;i<HMBmodules.size();i++){
			ADPlugin hmp=this.HMBmodules.get(i);
			hmp.getName().contains(plugin.getName());
		}
		
		// After appending, the list is re-sorted so higher getHMBPriority values come first, which
		// is the order HMBRxAction and HMBTxAction call the modules in.
		HMBmodules.add(plugin);
		//Sort the array after priority, highest priority first
	    Collections.sort(HMBmodules, new Comparator<ADPlugin>()
	    	    {
	    	        @Override
	    	        public int compare(ADPlugin p1, ADPlugin p2)
	    	        {
	    	        	int pp1=p1.getHMBPriority();

	    	        	int pp2=p2.getHMBPriority();
	    	            return pp1>pp2?-1:1;
	    	        }
	    	    });
	    
	    
	}

	public void unRegisterFromHMB(ADPlugin plugin){
		HMBmodules.remove(plugin);
	}

	public boolean getInhibitRXAGCAutoUpdates(){
		return inhibitAutoRXAGCUpdates;
	}
	
	public void setInhibitRXAGCAutoUpdates(boolean value){
		inhibitAutoRXAGCUpdates=value;
	}

	public boolean getInhibitBufferUpdates(){
		return inhibitBufferUpdates;
	}
	
	public void setInhibitBufferUpdates(boolean value){
		inhibitBufferUpdates=value;
	}

	//TX AGC UPDATE
	public boolean getInhibitTXAGCAutoUpdates(){
		return inhibitAutoTXAGCUpdates;
	}
	
	public void setInhibitTXAGCAutoUpdates(boolean value){
		inhibitAutoTXAGCUpdates=value;
	}
	
	public void HMBRxAction(){
		for(int i=0;i<HMBmodules.size();i++){
			ADPlugin plugin=HMBmodules.get(i);
			plugin.processRxAudio(rxReadBuffer);
		}
	}

	public void HMBTxAction(){
		for(int i=0;i<HMBmodules.size();i++){
			ADPlugin plugin=HMBmodules.get(i);
			plugin.processTxAudio(txReadBuffer);
		}
	}

	public String getUIdMd5(){
		return myUidMd5;
	}
	
	public void setUIdMd5(String value){
		myUidMd5=value;
	}
	
	public String getQth(){
		return myQth;
	}

	public String getLat(){
		return myLat;
	}

	public String getLng(){
		return myLng;
	}

	/**
	 * Non-numeric or empty coordinates print a stack trace and give 0.0.
	 */
	public double getLatDouble(){
		double lat=0.0;
		try{lat= Double.parseDouble(getLat());}catch(Exception e){e.printStackTrace();}
		return lat;
	}

	public double getLngDouble(){
		double lng=0.0;
		try{lng= Double.parseDouble(getLng());}catch(Exception e){e.printStackTrace();}
		return lng;
	}

	public void setQth(String value){
		myQth=value;
	}

	public void setLat(String value){
		myLat=value;
	}

	public void setLng(String value){
		myLng=value;
	}

	public String getSubStatus(){
		return mySubStatus;
	}

	public void setSubStatus(String value){
		mySubStatus=value;
	}
	
	
	/**
	 * Computes a six-character Maidenhead locator: two field letters of 20 by 10 degrees, two
	 * digits of 2 by 1 degrees, then two lowercase subsquare letters of 1/12 by 1/24 degree.
	 * Example: latitude 52.5 and longitude 13.4 shift to 142.5 and 193.4 and give J, O, 6, 2, q,
	 * m, so JO62qm.
	 */
	public String geoToGridSquare(double yLat,double xLong){
		  String gridSquare = "";

		  xLong+=180.0;
		  yLat+=90.0;
		  gridSquare +=(char)(int)(xLong/20.0+65.0);  //Field Char 1
		  gridSquare +=(char)(int)(yLat/10.0+65.0);   //Field Char 2
		  gridSquare +=(char)(int)(xLong%20.0/2.0+48.0);   //Square Num 1
		  gridSquare +=(char)(int)(yLat%10.0/1.0+48.0);    //Square Num 2
		  gridSquare +=(char)(int)(xLong%2.0/0.08333333333333333+97.0);   //Edge Square 1
		  gridSquare +=(char)(int)(yLat%1.0/0.041666666666666664+97.0);   //Edge Square 2
		  return gridSquare;
		}
	
	
	public String getLastError(){
		return lastError;
	}
	
	public void setLastError(String error){
		lastError=error;
	}
	
	  /**
	   * Downloads the antenna XML as ISO-8859-1 with 20-second timeouts and joins lines without
	   * separators. StrictMode is relaxed for the calling thread so the blocking request may run
	   * there. On failure the mode falls back to idle and two alerts are queued, which needs
	   * setupAlertBox to have run; whatever was read, often nothing, is returned.
	   */
	  public String loadAntennaData() {
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); StrictMode.setThreadPolicy(policy);

				URL url = new URL("https://server.example/mantennas.php");
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(20*1000); // timeout of twenty seconds set in milliseconds, 
				conn.setReadTimeout(20*1000); // timeout of twenty seconds set in milliseconds, 
			    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "ISO-8859-1"));
				sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
			    }
			catch(Exception e){
				e.printStackTrace();
				applicationMode=HSConstant.APPLICATION_IDLE;
				ADPeltaRen.handler.peltaRenAlert.addMessage("Can't connect to servers.\n",2);
				ADPeltaRen.handler.peltaRenAlert.addMessage("Please check your Internet connection...\n",2);
				}
			return sb.toString();
		}	

    /**
     * Writes postData as the request body through postData and reads the whole reply in
     * 65536-character blocks as ISO-8859-1. Any failure prints a stack trace and returns what was
     * read, usually an empty string, so callers cannot tell an error from an empty reply.
     */
    public String simpleHTMLGet(String UrlString,String postData)	  //Posts the data to the url and returns the response
	  {
		  StringBuilder sb = new StringBuilder();
		  URL url;
		  try {
			  url = new URL(UrlString);

			  URLConnection c = url.openConnection();
			  InputStream inputStream=postData(c,postData);
			  char[] buffer=new char[65536];
			  Reader in = new InputStreamReader(inputStream, "ISO-8859-1");
			    int read;
			    do {
			       read = in.read(buffer, 0, buffer.length);
			       if (read>0) {
			    	   sb.append(buffer,0,read);
			       }
			    } while (read>=0);
			    in.close();
			  }
		 catch (Exception e) {
			 e.printStackTrace();
			 }	    
		  	    return sb.toString();
	  }
	  
	  
	  /**
	   * Unlike the other readers this uses the platform default charset, keeps a newline after
	   * each line and lets exceptions reach the caller.
	   */
	  public String readURL(String aURL) throws Exception{
		  URL url = new URL(aURL);
		  URLConnection con = url.openConnection();
		  BufferedReader in = new BufferedReader(
		  new InputStreamReader(con.getInputStream()));
		  String inputLine;
		  StringBuilder sb = new StringBuilder();
		  while ((inputLine = in.readLine()) != null) {
			  sb.append(inputLine+"\n");
		  }
		  in.close();
		  return sb.toString();
	  }
	
	  /**
	   * The callsign goes into the query as it is. On failure the empty result makes loadServers
	   * keep its previous list.
	   */
	  public String loadServerData() {
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
				URL url = new URL("https://server.example/getrandomserver.php?callsign="+getCallsign());
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(20*1000); // timeout of twenty seconds set in milliseconds, 
				conn.setReadTimeout(20*1000); // timeout of twenty seconds set in milliseconds, 
			    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "ISO-8859-1"));

			    sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return sb.toString();
		}	
	
	
	/**
	 * Returns the text of the first child of the first element with the tag; the string
	 * concatenation turns a null node value into "null", and a missing tag throws
	 * NullPointerException.
	 */
	private String getNodeElementByTagName(Node node,String tag)
	{
		return ""+((Element)((Element)node).getElementsByTagName(tag)
	            .item(0)).getChildNodes().item(0)
	            .getNodeValue();
	}
	
	/**
	 * Returns true whenever no IOException or URISyntaxException occurs; it does not wait for a
	 * browser to start.
	 */
	public boolean showInBrowser(String url){
	     String os=System.getProperty("os.name").toLowerCase();
	     Runtime rt=Runtime.getRuntime();
	     try
	     {
	      if(os.indexOf("win")>=0)
	      {
	       URI uri = new URI(url);
	      }
	      else if(os.indexOf("mac")>=0)
	      {
	       rt.exec("open "+url);
	      }
	      else
	      {
		       String[] browsers= {"epiphany","firefox","mozilla",
		                                                "konqueror","netscape","opera","links","lynx"};

		       //The url is handed to the shell as a positional argument so it is never parsed as a command
		       StringBuffer cmd=new StringBuffer();
		       // Builds a fallback chain such as epiphany "$1" || firefox "$1" and so on, so each
		       // browser is tried only if the one before exits with failure.
		       for(int i=0;i<browsers.length;i++)
		        cmd.append((i==0?"":" || ")+browsers[i] +" \"$1\" ");

		       rt.exec(new String[] { "sh", "-c", cmd.toString(), "sh", url });
	      } 
	     }
	     catch(IOException ioe)
	     {
	      ioe.printStackTrace();
	      return false;
	     }
	     catch(URISyntaxException use)
	     {
	      use.printStackTrace();
	      return false;
	     }
	     return true;
	    }
	  
	  /**
	   * Returns the device's ANDROID_ID secure setting.
	   */
	  public String getIMEI(Context context){
		  return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	  }
	
	  public String getMD5Hash(String text){
		  String result="";
		  try {
			   MessageDigest m = MessageDigest.getInstance("MD5");
			   m.reset();
			   m.update(text.getBytes());
			   byte[] digest = m.digest();
			   // BigInteger drops leading zero bytes, so a digest starting with 0x0f prints with
			   // only 31 hex digits and is padded back to 32 below. The text is turned into bytes
			   // with the platform default charset.
			   BigInteger bigInt = new BigInteger(1,digest);
			   result = bigInt.toString(16);
			   // Now we need to zero pad it if you actually want the full 32 chars.
			   while(result.length()<32){
			     result="0"+result;
			     }
			    }
		  catch(Exception e){
			  e.printStackTrace();
		  }
		  return result;
	  }

	  
	  public static void gc() {
		    Object obj = new Object();
		    new WeakReference<Object>(obj);
		}

	  public void updatePluginPages(String plugID, int status){

	    	// Every page whose plug id contains plugID gets the new stock; null pages are skipped.
	    	for(int i=0;i<pluginPages.size();i++){
	    		ADPlugin plug=null;
	    		if(pluginPages.get(i)!=null)plug=pluginPages.get(i);
	    		else continue;
	    		if(plug.getPlugID().contains(plugID))
	    			{
	    				plug.setStock(status);
	    			}
	    	}
	  }
	  
	  /**
	   * Requests the plugin list over the SSL link and reads replies until <END> or 100 reads in a
	   * row without a parsed line. Any exception, such as a line with too few fields, ends the
	   * whole read with a stack trace. Does nothing unless logged in, and antennas must already be
	   * loaded for the ownership marking.
	   */
	  public void getAuthorizedPlugins(Context context) {
			if(isLoggedIn()){
				try{
						
							int timeoutCounter=100;
							int loop=0;
							ssl.sendData("PLUGLIST:");
							while (timeoutCounter>0) {
								
								timeoutCounter--;
								String cmd=ssl.getData();
								// A null reply still uses up one of the 100 tries.
								if(cmd==null)continue;
								// An AGC line may arrive before or among the plugin lines; it is
								// applied and not parsed as a plugin.
								if(cmd.contains("<AGC>")){
									setAgcData(cmd);
									continue;
								}
								if(cmd.contains("<END>"))break;
								// Only lines after the <BEGIN> line are parsed; the flag is set at
								// the bottom of the loop, so the <BEGIN> line itself is skipped.
								if(loop!=0){
									if(cmd!=null&&!cmd.isEmpty()){
										// Fields by position: 1 plug id, 2 name, 3 file name
										// without .jar, 4 checksum, 5 stock.
										String[] parts = cmd.split(":");
										int stock;
										//Plug directive is sent from the server
										ADPlugin plugin=getAuthorizedPluginById(parts[1]);
										if(plugin==null){
												plugin= new ADPlugin(context);
												plugin.setPlugID(parts[1]);
												plugin.setName(parts[2]);
												plugin.setFileName(parts[3]+".jar");
												plugin.setCheckSum(parts[4]);
												//Check if it's an MBP plug then directly ask for plug texts
												if(parts[1].contains("MBP")){
													plugin.loadShopData();
												}
												if(parts[1].contains("MBP000")){
													plugin.setStock(1);
													plugin.setPaused(false);
												}
												
												if(!authList.contains(plugin)){
													authList.add(plugin);
													}
												stock=Integer.parseInt(parts[5]);
												plugin.setStock(stock);
								
										}
										else{
											//Just update the status
											if(parts[1].contains("MBP")){
												plugin.loadShopData();
											}
											stock=Integer.parseInt(parts[5]);
											plugin.setStock(stock);
										}

											// Plugin pages showing the same plug get the stock
											// too, matched by substring.
											updatePluginPages(parts[1],Integer.parseInt(parts[5]));
											
										//Set antenna ownership base on plugs which refer to antennas.
										if(parts[1].contains("ANT188")){
											stock=1;
										}
										// Ownership needs an ANT id with positive stock; ANT188 is
										// forced to stock 1 and ANT183 counts regardless. The
										// digits after ANT are the antenna list index, e.g. ANT027
										// gives 27, and every member of that antenna's combo is
										// marked owned as well.
										if(parts[1].contains("ANT")&&stock>0||parts[1].contains("ANT183"))
										{
											int antID=Integer.parseInt(parts[1].substring(3));
										 	antennas.get(antID).setIsOwner(true);
										 	
										 	//Now also add the combo antennas owned by user
										 	String combo=antennas.get(antID).getCombo();
										 	String[] comboParts = combo.split(":");
										 	for(int i=0;i<comboParts.length;i++){
										 		String part = comboParts[i];
										 		if(!part.isEmpty()){
										 			int comboId=Integer.parseInt(part);
										 			antennas.get(comboId).setIsOwner(true);
										 		}
										 	}
										}
										
									
									//Reset counter 
									timeoutCounter=100;
								}
							}
							if(cmd.contains("<BEGIN>"))loop=1;
						}
				} catch (Exception e) {
						e.printStackTrace();
       }
		}
	}

	  
	public void setRadioTimeout(int value){
		radioTimeout=value;
	}
	
	public int getRadioTimeout(){
		return radioTimeout;
	}
	
	public void setRadioTimer(int value){
		radioTimer=value;
	}

	public void decrementRadioTimer(){
		radioTimer--;
	}
	
	public void resetRadioTimer(){
		radioTimer=radioTimeout;
	}
	
	public boolean isRadioTimerUp(){
		if(radioTimer<0)return true;
		else return false;
	}
	
	public int getRadioTimer(){
		return radioTimer;
	}
	
	/**
	 * Reads colon-separated fields: 1 to 3 RX AGC threshold, attack and release, 4 to 6 the TX
	 * ones, 7 the radio timeout, 8 and 9 RX and TX buffer sizes. Example:
	 * <AGC>:255:255:255:70:255:255:86400:4096:4096. Inhibited groups are skipped; parsing stops at
	 * the first bad or missing field, with earlier fields kept.
	 */
	private void setAgcData(String cmd){
		String[] parts = cmd.split(":");
		try{					
			if(!getInhibitRXAGCAutoUpdates()){
			   		setRxAGCThreshold(Integer.parseInt(parts[1]));
			   		setRxAGCAttack(Integer.parseInt(parts[2]));
					setRxAGCRelease(Integer.parseInt(parts[3]));
			}
			if(!getInhibitTXAGCAutoUpdates()){
		   		setTxAGCThreshold(Integer.parseInt(parts[4]));
		   		setTxAGCAttack(Integer.parseInt(parts[5]));
				setTxAGCRelease(Integer.parseInt(parts[6]));
			}
			setRadioTimeout(Integer.parseInt(parts[7]));
			if(!getInhibitBufferUpdates()){
				setRxBufSize(Integer.parseInt(parts[8]));
				setTxBufSize(Integer.parseInt(parts[9]));
			}
		}
		catch(Exception e){e.printStackTrace();}
	}

	
	 /**
	  * Feeds the file through MD5 1024 bytes at a time and returns the raw 16-byte digest.
	  */
	 public byte[] createChecksum(String filename) throws Exception {
	       InputStream fis =  new FileInputStream(filename);
	       byte[] buffer = new byte[1024];
	       MessageDigest complete = MessageDigest.getInstance("MD5");
	       int numRead;
	       do {
	           numRead = fis.read(buffer);
	           if (numRead > 0) {
	               complete.update(buffer, 0, numRead);
	           }
	       } while (numRead != -1);
	       fis.close();
	       return complete.digest();
	   }

	 /**
	  * Builds a multi-line body of callsign, the active server's IP and ports when one is set, the
	  * local address and then the message, and posts it to the error endpoint.
	  */
	 public void reportError(String message) {
		 
		 String ip="";
		 try {
			 ip=Inet4Address.getLocalHost().getHostAddress();
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 
		 String sendData = "error="+"Callsign: " +getCallsign()+"\n";
		 if(activeServer!=null){
			 sendData += "Active server: "+getActiveServer().getIP()+"\n";
			 sendData += "Active SSL port: "+getActiveServer().getSSLPort()+"\n";
			 sendData += "Active Radio port: "+getActiveServer().getServerPort()+"\n";
		 }
         sendData +="Local IP: "+ip+"\n\n";
         sendData += message;
         
         simpleHTMLGet("https://server.example/posterror.php",sendData);
	 
	 }

	 
	 public String getFileMD5Checksum(String filename) throws Exception {
	       byte[] b = createChecksum(filename);
	       String result = "";
	       for (int i=0; i < b.length; i++) {
	           // Adding 0x100 guarantees three hex digits and substring(1) drops the leading 1, so
	           // each byte yields two: 0x0a becomes 10a, then 0a.
	           result +=
	               Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
	       }
	       return result;
	   }
	 
    
    /**
     * Must run before the connection is opened, since setDoOutput and the timeouts cannot change
     * afterwards. The body is written as ISO-8859-1 and the writer closed; the reply stream is
     * returned, or null after an IOException.
     */
    public InputStream postData(URLConnection c,String string) {
    	
        c.setDoOutput(true);
        c.setConnectTimeout(20*1000); // timeout of twenty seconds set in milliseconds, 
		c.setReadTimeout(20*1000); // timeout of twenty seconds set in milliseconds, 
    	InputStream in = null;
		 PrintWriter out = null;
		try {
			out = new PrintWriter(new OutputStreamWriter(c.getOutputStream(), "ISO-8859-1"));
			out.print(string);
	        out.flush();
	        in=c.getInputStream(); 
		} catch (IOException e) {
			e.printStackTrace();
		}  finally {
	        //close to be sure
	        if (out != null) {
	            out.close();
	        }
	    }
		return in;
		    }

	 /**
	  * Order: logged out, radio stopped, TCP link closed again, SSL link closed, then the process
	  * ends.
	  */
	 public void terminatePeltaren(){
			setLoggedIn(false);
			stopRadio();
			getTCPConnection().disconnect("");
			ssl.disconnect();
			System.exit(0);
	    }
	 
	 /* Resets the ad images of all plugin pages */
	 public void unloadAllPlugins(){
		for(int i=0;i<pluginPages.size();i++){
			(pluginPages.get(i)).resetAdImage();
		 }
	 }
	 
	 
	  public void followLastSpot(){
		  	// Runs only while isOKToTransmit is false. The random rnd value makes each request URL
		  	// different.
		  	if(!isOKToTransmit()){
		  		String url="https://server.example/latestdxspot.php?rnd="+Math.random()*10000;
		  		new ReadTextFromURL(url,"logSpot"){
		    	   @Override
		    	   protected void onPostExecute(String result) {
		    		   result=result.trim();
		    		   int freq=7055000;// 40m
		    		   // The reply is in kHz and appending 000 gives Hz, e.g. 14250 becomes
		    		   // 14250000; a reply that does not parse keeps 7055000.
		    		   try{ freq=(int)Float.parseFloat(result+"000");}catch(Exception e){;}
		    		   // The frequency is applied only while the pager shows a page after the
		    		   // first.
		    		   if(pluginPager.getCurrentItem()>0){
		    			   validateQrgAndSet(freq);
		    		   }
		    	   }
		    	}.execute();
		  	}
	 }
	  
	 /**
	  * Band-relative values must lie from 1000 to 99000 inclusive; 999 and 99001 are rejected.
	  */
	 public boolean isQrgOutsideLimits(int qrg){
			if(qrg<1000)return true;
			else
			if((qrg>99000))return true;
			else
			return false;
			}
	  
		/**
		 * Bands above BAND_6 never report SWR. Otherwise true when the selected antenna's mask
		 * lacks the current band bit, e.g. BAND 5 tests 16, so bands 0b00110 gives true and setPtt
		 * refuses to transmit.
		 */
		public boolean isSWR(){
			if(getBand()>HSConstant.BAND_6)return false;
			else{
			Antenna antenna=antennas.get(getAntenna());
			 if((antenna.getBands()&powerOf2(getBand()-1))==0)
					{
					 return true;
					}
			return false;
			}
		}
		
		/**
		 * Multiplies by 2 pow times; zero or negative pow gives 1, so band 0 and band 1 share mask
		 * 1.
		 */
		public int powerOf2(int pow){
		  int a = 1;
		  int b = pow;
		  while (b>0)
		  {
		    a *= 2;
		    b--;
		  }
		  return a;
		}

		public void showAlert(final String string) {
			addAlertMessage(string);
		}

		  
		    private static final char[] hexChar = {
		          '0', '1', '2', '3', '4', '5', '6', '7',
		          '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
		  
		    /**
		     * Escapes all characters above 0x7F as \\uXXXX sequences.
		     *
		     * @param s The string to be escaped.
		     * @return The escaped string.
		     */
		    public static String unicodeEscape(String s) {
		        StringBuilder sb = new StringBuilder();
		        for (int i = 0; i < s.length(); i++) {
		            char c = s.charAt(i);
		            if ((c >> 7) > 0) {
		                sb.append("\\u");
		                sb.append(hexChar[(c >> 12) & 0xF]); // append the hex character for the left-most 4-bits
		                sb.append(hexChar[(c >> 8) & 0xF]);  // hex for the second group of 4-bits from the left
		                sb.append(hexChar[(c >> 4) & 0xF]);  // hex for the third group
		                sb.append(hexChar[c & 0xF]);         // hex for the last group, e.g., the right most 4-bits
		            }
		            else {
		                sb.append(c);
		            }
		        }
		        return sb.toString();
		    }
		    
		    /**
		     * Replaces each backslash-u followed by four hex digits with its char, searching again
		     * from the start after each replacement. An escape with fewer than six characters left
		     * is kept as text, and non-hex digits throw NumberFormatException.
		     */
		    public String decode(String value)
		    {
		        String returnValue=value;
		        int pos=returnValue.indexOf("\\u");
		        while(pos >-1 && pos<=returnValue.length()-6)
		        {
		            String code=returnValue.substring(pos+2,pos+6);
		            int newChar=Integer.parseInt(code,16);
		            char c=(char)newChar;

		            returnValue=returnValue.substring(0,pos)+c+returnValue.substring(pos+6);
		            pos=returnValue.indexOf("\\u");
		        }
		        return returnValue;
		    }

		    
		    public void addSoftwareLibrary(File file) throws Exception {
		        // Calls the protected addURL through reflection to add the file to the system
		        // class loader; this works only when that loader is a URLClassLoader, otherwise
		        // invoke throws.
		        Method method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
		        method.setAccessible(true);
		        method.invoke(ClassLoader.getSystemClassLoader(), new Object[]{file.toURI().toURL()});
		    }

		    public void setAssemblyLoaded(boolean value){
		    	assemblyLoaded=value;
		    }
		    
		    public boolean isAssemblyLoaded(){
		    	return assemblyLoaded;
		    }

		    public void setBytesInRxBuffer(int value){
		    	bytesInRxBuffer=value;
		    }
		    
		    public int getBytesInRxBuffer(){
		    	return bytesInRxBuffer;
		    }
		    

		    /**
		     * Stored through java.util.prefs in the node of the Parameters package, not in
		     * SharedPreferences; the matching getters return an empty string when nothing was
		     * saved.
		     */
		    public void saveUserCallsign(String callsign){
		    	Preferences p = Preferences.userNodeForPackage(Parameters.class);
		    	p.put("peltaren_rig_callsign",callsign);
		    }
		    
		    public void saveUserPassword(String password){
		    	Preferences p = Preferences.userNodeForPackage(Parameters.class);
		    	p.put("peltaren_rig_password",password);
		    }

		    
		    public String getUserCallsign(){
		    	Preferences p = Preferences.userNodeForPackage(Parameters.class);
		    	return p.get("peltaren_rig_callsign", "");
		    }

		    public String getUserPassword(){
		    	Preferences p = Preferences.userNodeForPackage(Parameters.class);
		    	return p.get("peltaren_rig_password", "");
		    }

		    /**
		     * Remote assembly names join a fixed prefix, the current callsign and the list item,
		     * so each callsign has its own set.
		     */
		    public void deleteAssemblyData(String listItem){
		    	deleteRemoteAssembly("peltaren_rig_scene_"+getCallsign()+listItem);
		    }
		    
		    public void renameAssemblyData(String oldListItem,String newListItem){
		    	renameRemoteAssembly("peltaren_rig_scene_"+getCallsign()+oldListItem,"peltaren_rig_scene_"+getCallsign()+newListItem);
		    }

		    public void copyAssemblyData(String oldListItem,String newListItem){
		    	copyRemoteAssembly("peltaren_rig_scene_"+getCallsign()+oldListItem,"peltaren_rig_scene_"+getCallsign()+newListItem);
		    }

		    
		    /**
		     * Returns null when the remote request fails.
		     */
		    public String[] getAllAssemblyNames(){
		    	String names[]=null;
		    	try{
		    			names=getRemoteAssemblyNames();
		    	}
		    	catch(Exception e){
		    	}
		    	return names;
		    }
		    
		    /**
		     * Keeps first-seen order, locals first, and drops repeats, e.g. {a,b} and {b,c} give
		     * {a,b,c}; contains makes the merge quadratic in total length.
		     */
		    public String[] mergeStrings(String[] local, String[] remote) {
		        int size = local.length + remote.length; 
		        List<String> list = new ArrayList<String>(size);

		        for ( int i = 0; i < local.length; i ++ )
		            if (!list.contains(local[i]))list.add(local[i]);
		        for ( int i = 0; i < remote.length; i ++ )
		            if (!list.contains(remote[i]))list.add(remote[i]);

		        return list.toArray(new String[]{});
		    }

		    
		    	public String getAssemblyData(String listItem){
		    		return getRemoteAssemblyData("peltaren_rig_scene_"+getCallsign()+listItem);
		    	}
		    	
		    	public void saveAssemblyData(String assemblyObject,String listItem,int selectedIndex){
		   			saveRemoteAssemblyData("peltaren_rig_scene_"+getCallsign()+listItem,assemblyObject);
		    	}
		    	
				/**
				 * Reads back only what saveUserSettings writes: Parameters, arrays of them and their
				 * byte array field. Any other class in the stored data stops the read.
				 */
				private static class ParametersInputStream extends ObjectInputStream {
					ParametersInputStream(InputStream in) throws IOException {
						super(in);
					}

					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						// Names come in JVM binary form, so the Parameters array appears as [L,
						// the class name and a semicolon.
						String name = desc.getName();
						if (!name.equals(Parameters.class.getName()) && !name.equals("[L" + Parameters.class.getName() + ";")
								&& !name.equals("[B")) {
							throw new InvalidClassException(name, "not stored settings");
						}
						return super.resolveClass(desc);
					}
				}

				/**
				 * Loads the settings first and then the memory array; either part failing is
				 * silent and leaves that part as it was. A memory array shorter than MAX_MEMORY
				 * fills the leading slots and then throws.
				 */
				public void getUserSettings(String id){
	    		//Grab the settings from remote server
	    			String key="peltaren_user_settings_"+this.getCallsign()+id;
	    			String settingsData=getRemoteUserSettings(id);
	    			byte[] settingsBytes=Base64.decode(settingsData);
	    			try {
	    				ByteArrayInputStream settingsStream = new ByteArrayInputStream(settingsBytes);
	    				ObjectInputStream settingsIn = new ParametersInputStream(settingsStream);
	    				// parms is replaced only after the whole object has been read.
	    				parms = (Parameters) settingsIn.readObject();
	    				settingsIn.close();
	    			} 
	    			catch (Exception e) { 
	    			}
	    			//Load memories
	    			key="peltaren_memory_setting_"+this.getCallsign()+id;
	    			try {
						String url = "https://server.example/getremotesettings.php";
						String data="id="+getUIdMd5()+"&template="+key;
		    			// The reply is URL-decoded before the Base64 decode, reversing the
		    			// encoding done in saveUserSettings.
		    			String memoriesData=URLDecoder.decode(simpleHTMLGet(url, data),"UTF-8");  //Unescape data from the transport protocol
						byte[] memoriesBytes=Base64.decode(memoriesData);
	    			
						ByteArrayInputStream memoriesStream = new ByteArrayInputStream(memoriesBytes);
						ObjectInputStream memoriesIn = new ParametersInputStream(memoriesStream);
	    				Parameters memories[]=(Parameters[]) memoriesIn.readObject();
	    				memoriesIn.close();
						for(int i=0;i<HSConstant.MAX_MEMORY;i++){
							memory.setParameters(memories[i], i);
						}
	    			} 
	    			catch (Exception e) { 
	    			}
			}
		
		/**
		 * Serializes parms and then a MAX_MEMORY array of memories. The two parts fail
		 * independently, each with its own alert, so memories are still saved when the settings
		 * fail.
		 */
		public void saveUserSettings(String id) {
				ByteArrayOutputStream baos;
				try {
					baos = new ByteArrayOutputStream();
					 ObjectOutputStream oos = new ObjectOutputStream(baos);
					 oos.writeObject(parms); 
					  oos.flush();
					  oos.close();
				  	String sobjbytes = Base64.encodeToString(baos.toByteArray(),false);
					String key="peltaren_user_settings_"+this.getCallsign()+id;
					saveRemoteUserSettings(sobjbytes,id);
				} 
			catch (Exception e) { 
				e.printStackTrace();
				addAlertMessage("Cannot save the settings: "+e+"\n",2);
				}
			//Save 12 memory setup by writing them to an array and then saving them to db
					Parameters memories[]=new Parameters[HSConstant.MAX_MEMORY];
					for(int i=0;i<HSConstant.MAX_MEMORY;i++){
						memories[i]=memory.getParameters(i);
						}
				try {
					baos = new ByteArrayOutputStream();
					 ObjectOutputStream oos = new ObjectOutputStream(baos);
					 oos.writeObject(memories); 
					  oos.flush();
					  oos.close();
					String sobjbytes = Base64.encodeToString(baos.toByteArray(),false);
					String key="peltaren_memory_setting_"+this.getCallsign()+id;
				
					String url = "https://server.example/saveremotesettings.php";
					// The Base64 text is URL-encoded so characters such as + and / survive inside
					// the form body.
					sobjbytes=URLEncoder.encode(sobjbytes, "UTF-8");
					String data="id="+getUIdMd5()+"&template="+key+"&data="+sobjbytes;
					simpleHTMLGet(url, data);
				} 
				catch (Exception e) { 
					e.printStackTrace();
					addAlertMessage("Cannot save the memories: "+e+"\n",2);
				}
			}

		
		/**
		 * Returns an empty string on any failure.
		 */
		public String getRemoteUserSettings(String template){
			String url="";
			String remoteData="";
			try{
				 url = "https://server.example/getremotesettings.php";
				 remoteData=URLDecoder.decode(simpleHTMLGet(url,"id="+getUIdMd5()+"&template="+template),"UTF-8");  //Unescape data from the transport protocol
			}
			catch(Exception e){;}
			return remoteData; 
		}
		
		public void saveRemoteUserSettings(String data,String template){
			
			try{
					String url = "https://server.example/saveremotesettings.php";
					String encodedData=URLEncoder.encode(data, "UTF-8");
					String sendData="id="+getUIdMd5()+"&template="+template+"&data="+encodedData;
					simpleHTMLGet(url, sendData);
				}
			catch(Exception e){;}
		}

		public String[] getRemoteAssemblyNames(){
			String remoteData[]=null;
			try{
				 String url = "https://server.example/getremotenames.php";
				 String data=URLDecoder.decode(simpleHTMLGet(url,"id="+getUIdMd5()),"UTF-8");  //Unescape data from the transport protocol
			     // split takes a regex, so the bar is escaped; an empty reply yields one empty
			     // name.
			     remoteData=data.split("\\|");
			}
			catch(Exception e){;}
			return remoteData; 
		}
		
		public String getRemoteAssemblyData(String assemblyName){
			String assemblyData="";
			try{
				String template=URLEncoder.encode(assemblyName, "UTF-8");
				String url = "https://server.example/getremoterig.php";
				// The reply is URL-decoded, Base64-decoded and read as UTF-8; any failure gives an
				// empty string.
				byte[] bytes=Base64.decode(URLDecoder.decode(simpleHTMLGet(url,"id="+getUIdMd5()+"&template="+template),"UTF-8"));
				assemblyData=new String(bytes, StandardCharsets.UTF_8);
				}
			catch(Exception e){;}
			return assemblyData;
		}
		
		public void saveRemoteAssemblyData(String assemblyName,String assemblyData){
			try{
				byte[] bytes=assemblyData.getBytes(StandardCharsets.UTF_8);
				// Reverse of getRemoteAssemblyData: UTF-8 bytes, then Base64, then URL encoding.
				String data=URLEncoder.encode(Base64.encodeToString(bytes,false), "UTF-8");
				String url = "https://server.example/saveremoterig.php";
				simpleHTMLGet(url,"template="+assemblyName+"&id="+getUIdMd5()+"&data="+data);
				}
			catch(Exception e){;}
		}
		
		/**
		 * Rename, copy and delete ignore every failure and report nothing back.
		 */
		public void renameRemoteAssembly(String oldName,String newName){
			try{
				String url = "https://server.example/renameremoterig.php";
				simpleHTMLGet(url, "id="+getUIdMd5()+"&oldname="+oldName+"&newname="+newName);
				}
			catch(Exception e){;}
		}

		public void copyRemoteAssembly(String oldName,String newName){
			try{
				String url = "https://server.example/copyremoterig.php";
				simpleHTMLGet(url, "id="+getUIdMd5()+"&oldname="+oldName+"&newname="+newName);
				}
			catch(Exception e){;}
		}
		
		public void deleteRemoteAssembly(String oldName){
			try{
				String url = "https://server.example/deleteremoterig.php";
				simpleHTMLGet(url, "id="+getUIdMd5()+"&template="+oldName);
				}
			catch(Exception e){;}
		}
		
		/**
		 * Each authorized plugin whose id contains plugID is checked on disk and loaded through
		 * its own URLClassLoader, which also becomes the thread's context loader; when several
		 * match, the last one loaded wins. Skin plugins are not instantiated, and any failure
		 * leaves plugin null.
		 */
		public ADPlugin createNewPlugin(String plugID,String PlugNo){
			ADPlugin plugin=null;
			for(int i=0;i<authList.size();i++){
				ADPlugin authPlugin=authList.get(i);
				if(authPlugin.getPlugID().contains(plugID)) {
					try{
						checkIfDownloadNeeded(authPlugin,2);
						String pluginDir="plugins/"+authPlugin.getFileName();
						URL[] urls = {
							    new File((System.getProperty("user.dir"))+"/"+pluginDir).toURL()
							};
						//Dynamic class loading
						  URLClassLoader classLoader = new URLClassLoader(urls);
						  Thread.currentThread().setContextClassLoader(classLoader);
						  //Do not instantiate skins
						  if(!authPlugin.getPlugID().contains("SKN")){
							  	String plugName=pluginDir.replace("/", ".");
							  	// The class name comes from the path: plugins/Foo.jar becomes
							  	// plugins.Foo.jar, then plugins.Foo; the class needs a public
							  	// constructor taking InputHandler.
							  	plugin=(ADPlugin) classLoader.loadClass(plugName.replace(".jar","")).getConstructor(InputHandler.class).newInstance(this);
							  	plugin.setStock(authPlugin.getStock());
							  	plugin.setPlugNo(PlugNo);
							  }
						}catch(Exception e){e.printStackTrace();}
					}
			}
		return plugin;
		}
		
		/**
		 * A missing file is downloaded first. The MD5 of the file on disk is then compared with
		 * the plugin's checksum by substring, and a mismatch downloads again with an alert; if the
		 * file still cannot be read the exception ends the check silently.
		 */
		public void checkIfDownloadNeeded(ADPlugin plugin,int option){
			String fileName=plugin.getFileName();
			String  destinationPath=ADPeltaRen.handler.getDestinationPath()+"/Android/data/com.peltaren.android.hs4hf/plugins";
			File file=new File(destinationPath);
			String finalStr=file+"/"+fileName;
			
			if(!new File(finalStr).exists()){
				download(fileName,16);
			}
			
			try {
				String md5sum=getFileMD5Checksum(finalStr);
				if(!md5sum.contains(plugin.getCheckSum())){
					//Download if missing or damaged
					addAlertMessage("Downloading:"+plugin.getPlugID(),2);
					download(fileName,16);
				}
			} catch (Exception e) {
				return;
			}
		}
	
		public void checkPluginFilesOnDisk(){
			for(int i=0;i<authList.size();i++) {
				ADPlugin plugin=authList.get(i);
				if(!plugin.getPlugID().contains("ANT")) {
					checkIfDownloadNeeded(plugin,3);
				}
			}
		}
			
		
		/**
		 * Uses delay 5, which the alert timer counts down before hiding.
		 */
		public void addAlertMessage(String message){
			  peltaRenAlert.addMessage(message, 5);
	      }

	      public void addAlertMessage(String message,int i){
		    peltaRenAlert.addMessage(message, i);
	    }
	      
	      
	      
		/**
		 * Does nothing unless logged in with a non-empty name. Sends DOWNLOAD, waits for a SIZE:n
		 * reply over up to 100 polls 10 ms apart, then reads the body in frames of frameSize bytes
		 * into the plugins folder. Example: 40 bytes with frame 16 are read as 16, 16 and 8.
		 */
		public void download(String filename,int frameSize){

			String  destinationPath=ADPeltaRen.handler.getDestinationPath()+"/Android/data/com.peltaren.android.hs4hf/plugins";
			File file=new File(destinationPath);
			String finalStr=file+"/"+filename;
		    if (isLoggedIn()&&!filename.isEmpty()) { 
				String s = "Requesting file:plugins/"+filename;
				System.out.println(s);
				ssl.sendData("DOWNLOAD:"+"plugins/"+filename);
				int timeoutCounter=100;
				 int fileSize=0;
				//Wait for the size of the file
				while (timeoutCounter>0) {
					String cmd;
					try {
						cmd = ssl.getData();
					} catch (Exception e1) {
						e1.printStackTrace();
						return;
						}
					if(cmd!=null&&cmd.contains("SIZE:")){
							fileSize=Integer.parseInt(cmd.split(":")[1]);
							break;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					timeoutCounter--;
				}

				try (FileOutputStream f_out = 
	    				new FileOutputStream(new File(finalStr))) {
	    		float oldPercent=0;
	    		int rawDataRead=1;
	    		int readLength=0;
	    		while (rawDataRead>0) {
	    			float percentRead=(int)((double)readLength/fileSize*100.0);
	    			if(percentRead!=oldPercent){
	    				oldPercent=percentRead;
	    			}
	    			byte[] rawData;
	    			int remainingBytes=fileSize-readLength;
	    			if(remainingBytes>frameSize)
	    			{ rawData=ssl.getRawDataBytes(frameSize);
	    			}
	    			else
	    			{
	    			rawData=ssl.getRawDataBytes(remainingBytes);
	    			}
	    			rawDataRead=rawData.length;
					f_out.write(rawData);
					readLength+=rawDataRead;
					if(fileSize-readLength<=0)break;
	    		} 
	    		//Downloaded file now clean up.
	    		f_out.flush();
	    		f_out.close();
				} catch (Exception e) {
					// Any failure while writing or reading logs the user out of the server and
					// switches the application to logout mode.
					ADPeltaRen.handler.peltaRenAlert.addMessage("Cannot download plugin file: "+filename+":"+e.getMessage()+"\n",2);
					ssl.sendData("LOGOUT");
					setLoggedIn(false);
					ADPeltaRen.handler.setApplicationMode(HSConstant.APPLICATION_LOGOUT,"InputHandler(1)");
					e.printStackTrace();
				}
	    		}
	    	}

	
	/**
	 * commit writes synchronously; without userPrefs the call does nothing.
	 */
	public void setUserPreference( String key, String value) {
		if(userPrefs!=null){
			SharedPreferences.Editor editor = userPrefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	/**
	 * null means no preference store is set, an empty string means the key is missing.
	 */
	public String getUserPreference( String key) {
			if(userPrefs==null)return null;
			return userPrefs.getString(key, "");
	}
	
	/**
	 * Runs one ping and blocks until it exits; exit code 0 means online, any other code or an
	 * error means offline.
	 */
	public boolean isOnline() {

	    Runtime runtime = Runtime.getRuntime();
	    try {

	        Process ipProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
	        int     exitValue = ipProcess.waitFor();

	        if (exitValue == 0)
	            return true;
	        else
	            return false;

	    } catch (IOException e)          { e.printStackTrace(); }
	    catch (InterruptedException e) { e.printStackTrace(); }

	    return false;
	}
	
	
	/**
	 * Must be called on the UI thread with an activity context, since the dialog is shown
	 * directly. Yes opens the URL through mainActivity; both buttons close the dialog, which
	 * cannot be dismissed any other way.
	 */
	public void getDialogBoxForIntent(String title,String msg,final String url){
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	builder.setTitle(title);
	builder.setMessage(msg);
	builder.setCancelable(false);
	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	   public void onClick(DialogInterface dialog, int id) {
			  Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			  mainActivity.startActivity(browserIntent);
			  dialog.cancel();
	   }
	});

	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	   public void onClick(DialogInterface dialog, int id) {
	        dialog.cancel();
	   }
	});

	AlertDialog alert = builder.create();
	alert.show();
	}
	
	/**
	 * freq is in kHz; a value that fails to parse becomes 0 and finds no band. The mode is read
	 * from ADPeltaRen.handler rather than this instance.
	 */
	public void logSpot(String callsign,String freq,String comment){
		
		String mode=ADPeltaRen.handler.getModeString(ADPeltaRen.handler.getMode());
		
		
		float frequency=0;
		try{frequency=Float.parseFloat(freq);}catch(Exception e){;}
		int band=getBandByFreq(frequency);
		// Band 0 and no match (-1) are both refused with the same error message.
		if(band>0){
			String bandString=ADPeltaRen.handler.getBandLabel(band);
			String url="https://server.example/logspotmobile.php";
			String sendData="";
			try {
				sendData="uid="+ADPeltaRen.handler.getUIdMd5()+"&submit=1&"+"&dxcallsign="+URLEncoder.encode(callsign,"UTF-8")+"&freq="+URLEncoder.encode(freq,"UTF-8")+"&band="+bandString+"&mode="+mode+"&comment="+URLEncoder.encode(comment,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new ReadTextFromURL(url+"?"+sendData+"&rnd="+Math.random()*10000,"logSpot"){
	    	   @Override
	    	   protected void onPostExecute(String result) {
	    		   // Replies containing [OK] show as type 5 (bold blue), all others as type 6
	    		   // (bold red).
	    		   if(result.contains("[OK]")){
	    			   ADPeltaRen.handler.addMessage(result, 18, 5);
	    		   }
	    		   else{
	    			   ADPeltaRen.handler.addMessage(result, 18, 6);
	    		   }
	    	   }
	    	}.execute();
	    	
		}
		else{
			ADPeltaRen.handler.addMessage("SERVER [NAK]: Frequency error, please enter freq in kHz", 18, 6);
		}
	}
	
	public int getBandByFreq(float frequency) {
		// kHz to Hz: 14250 gives 14250000, inside band 7 (14200000 to 14299000), so 7. Limits are
		// strict and the last match wins.
		float qrg=frequency*1000;
		int band=-1;
		for(int i=0;i<HSConstant.MAX_BANDS;i++){
			int lower=ADPeltaRen.handler.bands[i].getLower();
			int upper=ADPeltaRen.handler.bands[i].getUpper();
			if(qrg>lower&&qrg<upper)
			{
				band=i;
			}
		}
		return band;
	}
	
	
	public void setFreqLock(boolean value){
		freqLock=value;
	}
	
	public boolean isFreqLock(){
		return freqLock;
		}
	
	
	
	public void notifyDataSetChangedInPluginPager(){
		mainActivity.runOnUiThread(new Runnable() {
			   @Override
			   public void run() {
				   ADPeltaRen.handler.pluginPagerAdapter.notifyDataSetChanged();
			   }		   
		});	

	}
	
	
	public Bitmap changeImageColor(Bitmap sourceBitmap, int color)
	{
		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		// LightingColorFilter multiplies each channel by color and then adds color, clamped at
		// 255, leaving alpha alone; with opaque red every pixel's red saturates at 255 while green
		// and blue become 0.
		LightingColorFilter filter = new LightingColorFilter(color, color);
		p.setColorFilter(filter);
		
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(sourceBitmap, 0, 0, p);
		return resultBitmap;
	}
	
	public int getLoginCounter(){
		String value=getUserPreference("LOGIN_COUNTER");
		//If the value is not set
		if((value==null)||value.isEmpty())return 0;
		// Non-numeric stored text throws NumberFormatException.
		Integer logins=Integer.parseInt(value);
		return logins;
	}
	
	public void incrementLoginCounter(){
		String value=getUserPreference("LOGIN_COUNTER");
		Integer logins=0;
		if((value==null)||value.isEmpty())logins=0;
		else logins=Integer.parseInt(value);
		logins=logins+1;
		setUserPreference("LOGIN_COUNTER", ""+logins);
	}
		
	/* Checks whether transmitting is allowed on the current band
	 */
	public boolean isOKToTransmit(){
		// VHF/UHF bands always allow transmitting. On HF, MBP001 with stock above 0 allows it;
		// failing that, MBP002 decides by its stock, and with neither plugin it is refused. MBP001
		// with zero stock falls through to the MBP002 test.
		int band=getBand();
		if(band>=HSConstant.BAND_2)return true;
		
		ADPlugin mbp001=getAuthorizedPluginById("MBP001");
		if(mbp001!=null){
			if(mbp001.getStock()>0)return true;
		}
		//Check if license is expired
		ADPlugin mbp002=getAuthorizedPluginById("MBP002");
		if(mbp002!=null){
			if(mbp002.getStock()<=0){
				return false;
			}
			else return true;
		}
		return false;
	}
		
	
	/*****************************************/
	//OVERRIDABLE METHODS
	/*****************************************/
	
	public void addClusterLine(String string, String color){
		
	}
	
	/**
	 * Defaults for subclasses: these return fixed values, and addClusterLine above does nothing.
	 */
	public String getAlertMessage(){
		return "";
	}
	
	public String getCopyrightString(){
		return ("Copyright (C) 2014 J. Doe\n"); 
		}

	public String getLoginText(){
		return ("Logging in..."); 
	}
	
	public String getOldVersion() {
		return ("3.0"); 
		}
	
	public int getRxDamper() {
		return 1; 
		}
	
	public String getTextLoginColor() {
		return ("blue"); 
		}
	
	public String getTrademarkStringLong(){
		return ("Exampleco is a Registered Trademark (R) of Sampleworks Group, Cyprus"); 
		}
	
	public int getTxBoost() {
		return 1; 
		}

	public String getWelcomeText() {
		return ("Hello and welcome"); 
		}

	public void setApplicationMode(int value,String caller){
		applicationMode=value;
	}

	/* Alert dialog collecting messages which hides itself when the delay has run out */
	public class PeltaRenAlert {
		/**
		 * alert and builder are created on the UI thread, while message, shown and myDelay are
		 * changed both there and by the timer thread.
		 */
		AlertDialog alert;
		AlertDialog.Builder builder;
		String message="";
		boolean shown=false;
		Timer mTimer=null;
		/**
		 * Seconds left before auto-hide; addMessage only ever raises it, so the longest pending
		 * delay rules.
		 */
		int myDelay=0;

		/**
		 * Needs mainActivity set, since the dialog is built through runOnUiThread; the timer
		 * starts at once but does nothing until a message sets a delay.
		 */
		public PeltaRenAlert(){
			mTimer=new Timer();
			mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, 1000);
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					builder=new AlertDialog.Builder(context);
					builder.setCancelable(false);
					alert=builder.create();
				}
			});
		}

		public void hide(){
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					alert.hide();
					shown=false;
					// Clearing the collected text here means the next message starts fresh content
					// instead of appending to the hidden one.
					message="";
					alert.setMessage(message);
				}
			});
		}

		/**
		 * Messages are appended to the current text and the dialog is shown once; later messages
		 * only update its text.
		 */
		public void addMessage(final String msg,final int delay){
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(delay>myDelay)myDelay=delay;
					message=message+msg;
					alert.setMessage(message);
					if(!shown){
						alert.show();
						shown=true;
					}
				}
			});
		}

		//Counts the delay down once a second and hides the alert when it is about to run out
		private class TimeDisplayTimerTask extends TimerTask {
			@Override
			public void run() {
				// Example: delay 5 becomes 4, 3, 2 and 1 on successive ticks and the alert hides
				// on the fourth tick, roughly four seconds after the message.
				if(myDelay>0)myDelay--;
				if(myDelay==1)hide();
			}
		}
	}
}
