package com.belsatec.android.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the sample's settings from the application's default SharedPreferences. When a key has
 * never been stored, each getter returns its built-in default.
 */
public class IrDASampleSetting {

    public final static String TAG = "IrDASample";
    public final static boolean DBG = false;

	// For HW
	private final static String OPT_HW_EMULATOR_B = "hw_setting_emulatormode";
	private final static String OPT_HW_IPADDRESS_S = "hw_setting_ipaddress";
	private final static String OPT_HW_IPPORTNO_S = "hw_setting_ipportno";

	/**
	 * Keys ending in _I are returned as int but stored as strings, because list and edit-text
	 * preferences write String values. Their getters read with getString and then parse.
	 */
	private final static String OPT_HW_DEVICEKIND_I = "hw_setting_devicekind";
	private final static String OPT_HW_DEVICEFILE_S = "hw_setting_devicefile";

	private final static String OPT_HW_DEBUGOUT_B = "hw_setting_debugout";
	private final static String OPT_HW_FORCETPDISC_B = "hw_setting_forcetpdisc";
	private final static String OPT_HW_ABORTBUFFER_B = "hw_setting_abortbuffer";

	// For IrDA
	private final static String OPT_IRDA_SHORTDEVICENAME_S = "irda_setting_shortdevicename";
	private final static String OPT_IRDA_LONGDEVICENAME_S = "irda_setting_longdevicename";

	// For Client
	private final static String OPT_CLIENT_CONNECT_MODE_I = "client_setting_connect_mode";
	private final static String OPT_CLIENT_CONNECT_TIMEOUT_I = "client_setting_connect_timeout";
	private final static String OPT_CLIENT_CONNECT_ACKLESS_B = "client_setting_connect_ackless";
	private final static String OPT_CLIENT_CONNECT_AUTH_B = "client_setting_connect_auth";
	private final static String OPT_CLIENT_CONNECT_PASS_S = "client_setting_connect_pass";
	private final static String OPT_CLIENT_SEND_FILE_B = "client_setting_send_file";
	private final static String OPT_CLIENT_SEND_BUFFERSIZE_I = "client_setting_send_buffersize";
	private final static String OPT_CLIENT_RECV_FILE_B = "client_setting_recv_file";
	private final static String OPT_CLIENT_RECV_BUFFERSIZE_I = "client_setting_recv_buffersize";

	// For Server
	private final static String OPT_SERVER_CONNECT_MODE_I = "server_setting_connect_mode";
	private final static String OPT_SERVER_CONNECT_TIMEOUT_I = "server_setting_connect_timeout";
	private final static String OPT_SERVER_CONTINUANCE_CONNECTION_B = "server_setting_continuance_connection";
	private final static String OPT_SERVER_CONNECT_AUTH_B = "server_setting_connect_auth";
	private final static String OPT_SERVER_CONNECT_PASS_S = "server_setting_connect_pass";
	private final static String OPT_SERVER_SEND_FILE_B = "server_setting_send_file";
	private final static String OPT_SERVER_SEND_BUFFERSIZE_I = "server_setting_send_buffersize";
	private final static String OPT_SERVER_RECV_FILE_B = "server_setting_recv_file";
	private final static String OPT_SERVER_RECV_BUFFERSIZE_I = "server_setting_recv_buffersize";
	private final static String OPT_SERVER_SERVICE_TIMEOUT_I = "server_setting_service_timeout";

	/**
	 * Holds no state. Each getter reads the store again, so changes saved from the preference
	 * screens show on the next call.
	 */
	public IrDASampleSetting() {
	}

	/**
	 * Get emulator mode.
	 *
	 * @param context
	 *            context of application
	 * @return boolean stored value.
	 */
    public boolean get_hw_emulator(Context context) {
		// getBoolean throws ClassCastException if this key was stored with a non-boolean type.
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		// Emulator mode defaults to true when never set.
		return store.getBoolean(OPT_HW_EMULATOR_B, true);
    }

	/**
	 * Get ip address.
	 *
	 * @param context
	 *            context of application
	 * @return String stored ip address.
	 */
	public String get_hw_ipaddress(Context context) {
		SharedPreferences store = PreferenceManager
				.getDefaultSharedPreferences(context);
		return store.getString(OPT_HW_IPADDRESS_S, "192.168.16.30");
	}

	/**
	 * Get ip port number.
	 *
	 * @param context
	 *            context of application
	 * @return int stored port number.
	 */
	public int get_hw_ipportno(Context context) {
		SharedPreferences store = PreferenceManager
				.getDefaultSharedPreferences(context);
		String strVal = store.getString(OPT_HW_IPPORTNO_S, "49152");
		// Integer.parseInt throws NumberFormatException for an empty, non-numeric or
		// out-of-int-range stored value, and nothing here catches it. A stored "49152" returns
		// 49152.
		return Integer.parseInt(strVal);
	}

	/**
	 * Get device kind.
	 *
	 * @param context
	 *            context of application
	 * @return int stored device kind.
	 */
	public int get_hw_devicekind(Context context) {
		SharedPreferences store = PreferenceManager
				.getDefaultSharedPreferences(context);
		String strVal = store.getString(OPT_HW_DEVICEKIND_I , "6");
		return Integer.parseInt(strVal);
	}

	/**
	 * Get device file path.
	 *
	 * @param context
	 *            context of application
	 * @return String stored device file path.
	 */
	public String get_hw_devicefile(Context context) {
		SharedPreferences store = PreferenceManager
				.getDefaultSharedPreferences(context);
		return store.getString(OPT_HW_DEVICEFILE_S , "/dev/ttyHS1");
	}

	/**
	 * Get debug out.
	 *
	 * @param context
	 *            context of application
	 * @return boolean stored value.
	 */
    public boolean get_hw_debugout(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		return store.getBoolean(OPT_HW_DEBUGOUT_B, false);
    }

	/**
	 * Get Force TP disc.
	 *
	 * @param context
	 *            context of application
	 * @return boolean stored value.
	 */
    public boolean get_hw_forcetpdisc(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		// This flag also defaults to true, while the other hardware flags default to false.
		return store.getBoolean(OPT_HW_FORCETPDISC_B, true);
    }

	/**
	 * Get Abort Buffer.
	 *
	 * @param context
	 *            context of application
	 * @return boolean stored value.
	 */
    public boolean get_hw_abortbuffer(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		return store.getBoolean(OPT_HW_ABORTBUFFER_B, false);
    }

	/**
	 * Get short device name.
	 * @param context
	 *            context of application
	 * @return String stored short device name.
	 */
	public String get_irda_shortdevicename(Context context) {
		SharedPreferences store = PreferenceManager
				.getDefaultSharedPreferences(context);
		return store.getString(OPT_IRDA_SHORTDEVICENAME_S, "egsdk");
	}

	/**
	 * Get long device name.
	 * @param context
	 *            context of application
	 * @return String stored long device name.
	 */
	public String get_irda_longdevicename(Context context) {
		SharedPreferences store = PreferenceManager
				.getDefaultSharedPreferences(context);
		return store.getString(OPT_IRDA_LONGDEVICENAME_S,
				"Sample Devices Inc.");
	}

	/**
	 * Get client connect mode.
	 * @param context
	 *            context of application
	 * @return int stored connect mode.
	 */
	public int get_client_connect_mode(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		// The default "3" parses to 3. Any other stored string must parse as an int, or this
		// getter throws.
		String strVal = store.getString(OPT_CLIENT_CONNECT_MODE_I, "3");
		return Integer.parseInt(strVal);
	}

	/**
	 * Get client connect timeout value.
	 * @param context
	 *            context of application
	 * @return int stored timeout.
	 */
	public int get_client_connect_timeout(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		// There is no range check, so a stored zero or negative value is returned unchanged. The
		// default "60000" returns 60000.
		String strVal = store.getString(OPT_CLIENT_CONNECT_TIMEOUT_I, "60000");
		return Integer.parseInt(strVal);
	}

	/**
	 * Get client ackless.
	 * @param context
	 *            context of application
	 * @return boolean stored value.
	 */
    public boolean get_client_connect_ackless(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		return store.getBoolean(OPT_CLIENT_CONNECT_ACKLESS_B, false);
    }

	/**
	 * Get client auth.
	 * @param context
	 *            context of application
	 * @return boolean stored value.
	 */
    public boolean get_client_connect_auth(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		return store.getBoolean(OPT_CLIENT_CONNECT_AUTH_B, false);
    }

	/**
	 * Get client password.
	 * @param context
	 *            context of application
	 * @return String stored password.
	 */
	public String get_client_connect_pass(Context context) {
		SharedPreferences store = PreferenceManager
				.getDefaultSharedPreferences(context);
		return store.getString(OPT_CLIENT_CONNECT_PASS_S, "0000");
	}

	/**
	 * Get client send file.
	 * @param context
	 *            context of application
	 * @return boolean stored value.
	 */
    public boolean get_client_send_file(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		return store.getBoolean(OPT_CLIENT_SEND_FILE_B, false);
    }

	/**
	 * Get client send buffersize.
	 * @param context
	 *            context of application
	 * @return int stored buffersize.
	 */
	public int get_client_send_buffersize(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		// The client send buffer defaults to 16000, while the other three buffer sizes default to
		// 4080.
		String strVal = store.getString(OPT_CLIENT_SEND_BUFFERSIZE_I, "16000");
		return Integer.parseInt(strVal);
	}

	/**
	 * Get sample client recv file.
	 * @param context
	 *            context of application
	 * @return boolean stored value.
	 */
    public boolean get_client_recv_file(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		return store.getBoolean(OPT_CLIENT_RECV_FILE_B, false);
    }

	/**
	 * Get sample client recv buffersize.
	 * @param context
	 *            context of application
	 * @return int stored buffersize.
	 */
	public int get_client_recv_buffersize(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		String strVal = store.getString(OPT_CLIENT_RECV_BUFFERSIZE_I, "4080");
		return Integer.parseInt(strVal);
	}

	/**
	 * Get server connect mode.
	 * @param context
	 *            context of application
	 * @return int stored connect mode.
	 */
	public int get_server_connect_mode(Context context) {
		// The server getters use the same keys that IrDASamplePreferenceSettingServer attaches its
		// listeners to.
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		String strVal = store.getString(OPT_SERVER_CONNECT_MODE_I, "3");
		return Integer.parseInt(strVal);
	}

	/**
	 * Get server connect timeout.
	 * @param context
	 *            context of application
	 * @return int stored timeout.
	 */
	public int get_server_connect_timeout(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		String strVal = store.getString(OPT_SERVER_CONNECT_TIMEOUT_I, "60000");
		return Integer.parseInt(strVal);
	}

	/**
	 * Get continuance connection.
	 * @param context
	 *            context of application
	 * @return boolean stored value.
	 */
    public boolean get_server_continuance_connection(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		return store.getBoolean(OPT_SERVER_CONTINUANCE_CONNECTION_B, false);
    }

	/**
	 * Get server auth.
	 * @param context
	 *            context of application
	 * @return boolean stored value.
	 */
    public boolean get_server_connect_auth(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		return store.getBoolean(OPT_SERVER_CONNECT_AUTH_B, false);
    }

	/**
	 * Get server password.
	 * @param context
	 *            context of application
	 * @return String stored password.
	 */
	public String get_server_connect_pass(Context context) {
		SharedPreferences store = PreferenceManager
				.getDefaultSharedPreferences(context);
		return store.getString(OPT_SERVER_CONNECT_PASS_S, "0000");
	}

	/**
	 * Get server send file.
	 * @param context
	 *            context of application
	 * @return boolean stored value.
	 */
    public boolean get_server_send_file(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		return store.getBoolean(OPT_SERVER_SEND_FILE_B, false);
    }

	/**
	 * Get server send buffersize.
	 * @param context
	 *            context of application
	 * @return int stored buffersize.
	 */
	public int get_server_send_buffersize(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		String strVal = store.getString(OPT_SERVER_SEND_BUFFERSIZE_I, "4080");
		return Integer.parseInt(strVal);
	}

	/**
	 * Get sample server recv file.
	 * @param context
	 *            context of application
	 * @return boolean stored value.
	 */
    public boolean get_server_recv_file(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		return store.getBoolean(OPT_SERVER_RECV_FILE_B, false);
    }

	/**
	 * Get sample server recv buffersize.
	 * @param context
	 *            context of application
	 * @return int stored buffersize.
	 */
	public int get_server_recv_buffersize(Context context) {
		SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(context);
		String strVal = store.getString(OPT_SERVER_RECV_BUFFERSIZE_I, "4080");
		return Integer.parseInt(strVal);
	}

	/**
	 * Get service timeout.
	 * @param context
	 *            context of application
	 * @return int stored service timeout.
	 */
	public int get_server_service_timeout(Context context) {
		SharedPreferences store = PreferenceManager
				.getDefaultSharedPreferences(context);
		// The default "180000" parses to 180000, three times the 60000 default connect timeout.
		String strVal = store.getString(OPT_SERVER_SERVICE_TIMEOUT_I, "180000");
		return Integer.parseInt(strVal);
	}

}
