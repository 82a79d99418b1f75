/*
 * Gathers the fixed numbers and strings the program shares: ports and text encoding, audio buffer
 * sizes, ids for message classes, application states, functions, bands and modes, wire command
 * bytes, style names and LED and antenna display values. Every member is a static final constant
 * set from a constant expression, so each value is copied into the code that reads it, and
 * changing one means rebuilding that code too. Several groups reuse the same numbers, for example
 * CLASS_DEBUG and FUNCTION_DEBUG are both 10, so a value has meaning only with the group it came
 * from.
 */
package com.peltaren.android.hs4hf;

public class HSConstant{			 																			
																												
	public static final int HS_PORT = 5000;
	public static final int SSL_PORT = 5001;
	/**
	 * ISO-8859-1 maps each byte value 0 to 255 to exactly one char and back, so bytes turned into
	 * a String with it and back keep every value unchanged, which a multibyte encoding such as
	 * UTF-8 would not.
	 */
	public static final String DEFAULT_ENCODING = "ISO-8859-1";
	
	/**
	 * Memory allocates exactly this many Parameters slots, so valid slot indexes run 0 to 11.
	 */
	public static final int MAX_MEMORY = 12;
	/**
	 * The other three audio sizes derive from this one: with 320 the receive frame is 320, the
	 * transmit buffer 320 / 2 = 160 and the transmit frame 320, so changing it rescales all four.
	 */
	public static final int RX_AUDIO_BUFFER_SIZE = 320;										
	public static final int RX_AUDIO_FRAME_SIZE = RX_AUDIO_BUFFER_SIZE;	
	public static final int TX_AUDIO_BUFFER_SIZE = RX_AUDIO_BUFFER_SIZE / 2;								
	public static final int TX_AUDIO_FRAME_SIZE = RX_AUDIO_BUFFER_SIZE;
	/**
	 * 0xFF does not fit a signed byte, so the cast is needed and the stored value is -1; compare
	 * it with bytes, not with the int 255.
	 */
	public static final byte COMMAND_SERVER_FULL = (byte) 0xFF;

	/**
	 * Class ids are listed out of order; each value from 2 to 31 except 8 and 9 is used exactly
	 * once, so a new class needs an unused number.
	 */
	public static final int CLASS_DEBUG = 10;
	public static final int CLASS_LOGIN = 16;
	public static final int CLASS_VFO = 2;
	public static final int CLASS_MODE = 3;
	public static final int CLASS_GROUP = 4;
	public static final int CLASS_BAND_SCOPE = 5;
	public static final int CLASS_MEMORY = 6;
	public static final int CLASS_FILTER = 7;
	public static final int CLASS_CONTROL = 15;
	public static final int CLASS_TX = 13;
	public static final int CLASS_RX = 14;
	public static final int CLASS_MESSAGE = 18;
	public static final int CLASS_CHAT = 20;
	public static final int CLASS_WEB_PAGE = 19;
	public static final int CLASS_EXIT = 17;
	public static final int CLASS_RXTX = 21;
	public static final int CLASS_LOG_BOOK = 23;
	public static final int CLASS_ERROR_MESSAGE = 22;
	public static final int CLASS_SSL = 24;
	public static final int CLASS_EDITOR = 25;
	public static final int CLASS_TRANSCEIVER = 26;
	public static final int CLASS_SHOP = 27;
	public static final int CLASS_PURCHASE = 28;
	public static final int CLASS_BAND_SELECTOR = 29;
	public static final int CLASS_PLUGIN = 30;
	public static final int CLASS_POWER = 31;
	
	public static final int CLASS_ANY = 11;
	public static final int CLASS_LOGOUT = 12;

	/**
	 * States are plain ints 0 to 4, so the compiler does not stop a value from another group being
	 * passed where a state is expected.
	 */
	public static final int APPLICATION_IDLE = 0;
	public static final int APPLICATION_LOGOUT = 1;
	public static final int APPLICATION_LOGIN = 2;
	public static final int APPLICATION_LOADING = 3;
	public static final int APPLICATION_RUNNING = 4;

	/**
	 * Style names are plain strings; PLAIN_BLACK is Message's default color, and a name that
	 * arrives as text must be matched with equals, not ==.
	 */
	public static final String TEXT_STYLE_PLAIN_GREEN = "plain_green";
	public static final String TEXT_STYLE_PLAIN_BLACK = "plain_black";
	public static final String TEXT_STYLE_PLAIN_BLUE = "plain_blue";
	public static final String TEXT_STYLE_PLAIN_RED = "plain_red";
	public static final String TEXT_STYLE_BOLD_BLACK = "bold_black";
	public static final String TEXT_STYLE_BOLD_BLUE = "bold_blue";
	public static final String TEXT_STYLE_BOLD_GREEN = "bold_green";
	public static final String TEXT_STYLE_BOLD_RED = "bold_red";
	public static final String TEXT_STYLE_UNDERLINE = "underline";
	public static final String TEXT_STYLE_GREEN = "green";
	public static final String TEXT_STYLE_ITALIC = "italic";
	public static final String TEXT_STYLE_BLACK = "black";
	public static final String TEXT_STYLE_BLUE = "blue";
	public static final String TEXT_STYLE_RED = "red";
	public static final String TEXT_STYLE_HIGHLIGHT = "highlight";
	public static final String TEXT_STYLE_TABLE_PARAGRAPH = "table_paragraph";

	/**
	 * Band labels are display text not indexed by the BAND_ ids below: BAND_48 has no label, while
	 * BC and ENT have no BAND_ id.
	 */
	public static final String BAND_160M_LABEL = "160m";
	public static final String BAND_80M_LABEL = "80m";
	public static final String BAND_60M_LABEL = "60m";
	public static final String BAND_40M_LABEL = "40m";
	public static final String BAND_30M_LABEL = "30m";
	public static final String BAND_20M_LABEL = "20m";
	public static final String BAND_17M_LABEL = "17m";
	public static final String BAND_15M_LABEL = "15m";
	public static final String BAND_12M_LABEL = "12m";
	public static final String BAND_11M_LABEL = "11m";
	public static final String BAND_10M_LABEL = "10m";
	public static final String BAND_BC_LABEL = "BC";
	public static final String BAND_2M_LABEL = "2m";
	public static final String BAND_70CM_LABEL = "70cm";
	public static final String BAND_6M_LABEL = "6m";
	public static final String BAND_ENTER_LABEL = "ENT";
	
	/**
	 * The label order here differs from the MODE_ ids below, which run 0 to 3 with CW first.
	 */
	public static final String MODE_LSB_LABEL = "LSB";
	public static final String MODE_USB_LABEL = "USB";
	public static final String MODE_CW_LABEL = "CW";
	public static final String MODE_FM_LABEL = "FM";

	/**
	 * Antenna and LED colors are separate number sets: green is 1 for an antenna but 3 for an LED,
	 * so a value must be read with the set it was written with.
	 */
	public static final int ANTENNA_GREY = 0;
	public static final int ANTENNA_GREEN = 1;
	public static final int ANTENNA_YELLOW = 2;
	public static final int ANTENNA_RED = 3;
	public static final int LED_GRAY = 0;
	public static final int LED_GREEN = 3;
	public static final int LED_YELLOW = 4;
	public static final int LED_RED = 5;
	public static final int LED_GREEN_GRAY = 0;
	public static final int LED_YELLOW_GRAY = 1;
	public static final int LED_RED_GRAY = 2;

	public static final int ASSEMBLY_ERROR_GENERAL = 1;
	public static final int ASSEMBLY_ERROR_COPYRIGHT_INTERSECT = 2;
	public static final int ASSEMBLY_ERROR_COPYRIGHT_NOT_FOUND = 3;
	public static final int ASSEMBLY_ERROR_COPYRIGHT_CONTAINS = 4;

	/**
	 * These are ints 1 to 4, while the wire commands below are bytes; COMMAND_LOGIN is also 1, so
	 * the two kinds must not be compared.
	 */
	public static final int COMMAND_UPDATE = 1;
	public static final int COMMAND_SAVE = 2;
	public static final int COMMAND_DELETE = 3;

	public static final int COMMAND_ALERT = 4;

	public static final int SERVER_MSG_PRIVATE = 1;
	public static final int SERVER_MSG_SERVER = 2;
	public static final int SERVER_MSG_COMMAND = 3;
	public static final int SERVER_MSG_CLUSTER = 4;
	public static final int SERVER_MSG_CHAT = 5;
	public static final int SERVER_MSG_ALERT = 6;
	public static final int SERVER_MSG_KICKED = 7;
	public static final int SERVER_MSG_CONTROL = 8;
	public static final int SERVER_MSG_CREDENTIALS = 9;

	/**
	 * Every command code is below 0x80, so each fits a signed byte without a cast; all seventeen
	 * differ, and the codec choices sit together at 0x30, 0x31 and 0x32.
	 */
	public static final byte COMMAND_LOGIN = 0x01;
	public static final byte COMMAND_NO_CODEC = 0x30;
	public static final byte COMMAND_SPEEX_CODEC = 0x31;
	public static final byte COMMAND_RX_QRG = 0x51;
	public static final byte COMMAND_TX_QRG = 0x58;
	public static final byte COMMAND_AGC = 0x47;
	public static final byte COMMAND_FILTER = 0x46;
	public static final byte COMMAND_ANTENNA = 0x41;
	public static final byte COMMAND_BAND = 0x42;
	public static final byte COMMAND_MODE = 0x4D;
	public static final byte COMMAND_CHAT = 0x43;
	public static final byte COMMAND_INLINE_DATA = 0x49;
	public static final byte COMMAND_ALT_CODEC = 0x32;
	public static final byte COMMAND_POWER = 0x50;
	public static final byte COMMAND_RF_GAIN = 0x52;
	public static final byte COMMAND_PTT = 0x54;
	public static final byte COMMAND_AZIMUTH = 0x44;

	public static final int HMB_POST_CHAIN = 0;
	public static final int HMB_PRE_CHAIN = 1;

	public static final int LATCH_TYPE_ONE_SHOT = 0;
	public static final int LATCH_TYPE_ON_OFF = 1;

	/**
	 * Button states are doubles, not ints; compare them exactly only when the value was set from
	 * these constants, not computed.
	 */
	public static final double BUTTON_ON = 1.0;
	public static final double BUTTON_OFF = 0.0;

	/**
	 * Listed out of order, the function ids still cover 1 to 37 with each number used once, so a
	 * new function needs an unused value such as 38.
	 */
	public static final int FUNCTION_VOLUME = 1;
	public static final int FUNCTION_POWER = 2;
	public static final int FUNCTION_QRG = 16;
	public static final int FUNCTION_MIC = 3;
	public static final int FUNCTION_RF_GAIN = 4;
	public static final int FUNCTION_VOX = 5;
	public static final int FUNCTION_ANTENNA = 6;
	public static final int FUNCTION_ROTATOR = 7;
	public static final int FUNCTION_DEBUG = 10;
	public static final int FUNCTION_TCPIP = 11;
	public static final int FUNCTION_LOGIN = 8;
	public static final int FUNCTION_EXIT = 9;
	public static final int FUNCTION_RX = 12;
	public static final int FUNCTION_RX_MSG = 13;
	public static final int FUNCTION_TX = 14;
	public static final int FUNCTION_TX_MSG = 15;
	public static final int FUNCTION_PTT_LOCK = 19;
	public static final int FUNCTION_PTT = 18;
	public static final int FUNCTION_WEB_REGISTER = 28;
	public static final int FUNCTION_COMPR_THRESH = 29;
	public static final int FUNCTION_COMPR_RELEASE = 31;
	public static final int FUNCTION_RX_EQUAL_TX = 25;
	public static final int FUNCTION_COMPR_ATTACK = 30;
	public static final int FUNCTION_INC_QRG = 21;
	public static final int FUNCTION_DEC_QRG = 22;
	public static final int FUNCTION_AGC_THRESH = 32;
	public static final int FUNCTION_AGC_ATTACK = 33;
	public static final int FUNCTION_AGC_RELEASE = 34;
	public static final int FUNCTION_VOX_GAIN = 23;
	public static final int FUNCTION_VOX_DELAY = 24;
	public static final int FUNCTION_START = 26;
	public static final int FUNCTION_STOP = 27;
	public static final int FUNCTION_RXTX = 20;
	public static final int FUNCTION_CHAT_MSG = 17;
	
	public static final int FUNCTION_CODEC_OFF = 35;
	public static final int FUNCTION_CODEC_SPEEX = 36;
	public static final int FUNCTION_CODEC_ALT = 37;

	/**
	 * Band ids run 1 to 15 without gaps; MAX_BANDS is one past the highest, so an array of 16
	 * slots can be indexed directly by any band id.
	 */
	public static final int BAND_160 = 1;
	public static final int BAND_80 = 2;
	public static final int BAND_60 = 3;
	public static final int BAND_48 = 4;
	public static final int BAND_40 = 5;
	public static final int BAND_30 = 6;
	public static final int BAND_20 = 7;
	public static final int BAND_17 = 8;
	public static final int BAND_15 = 9;
	public static final int BAND_12 = 10;
	public static final int BAND_11 = 11;
	public static final int BAND_10 = 12;
	public static final int BAND_6 = 13;
	public static final int BAND_2 = 14;
	public static final int BAND_07 = 15;
	public static final int MAX_BANDS = 16;

	public static final int MODE_CW = 0;
	public static final int MODE_LSB = 1;
	public static final int MODE_USB = 2;
	public static final int MODE_FM = 3;

	public static final int SIZE_SMALL = 0;
	public static final int SIZE_MEDIUM = 1;
	public static final int SIZE_LARGE = 2;

	public static final int MODEL_ROUND = 0;
	public static final int MODEL_RECT_V = 1;
	public static final int MODEL_RECT_H = 2;

	public static final int PACKET_BUFFER_SIZE = 8192;

	public static final int PELTAREN_AUTO_CLOSE = 300;
	public static final double POWER_100W = 108.0;
	public static final double POWER_1KW = 200.0;
}
