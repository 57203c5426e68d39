package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Provides functionality of saving and loading Midlet preferences.
 */
public final class Preferences {
        // Writes all preferences to the record store.
	public final void save()
{
	// Writing this key on every save means isFresh reports false once any save has run.
	putString("NO", fsFlagKey);
	try
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream ds = null;
		ds = new DataOutputStream(os);
		// Record layout: an int count and that many UTF names from keyOrder, then an int count of
		// values, each a UTF key followed by a UTF string, or for vectors an int size and that
		// many UTF items. load reads in this same order.
		ds.writeInt(keyOrder.size());
		for (int i = 0; i < keyOrder.size(); i++)
		{
			ds.writeUTF((String) keyOrder.elementAt(i));
		}
		ds.writeInt(values.size());
		Enumeration keys = values.keys();
		while (keys.hasMoreElements())
		{
			String key = (String) keys.nextElement();
			Object value = values.get(key);
			if (value instanceof Vector)
			{
				// The prefix lets load tell vector entries from strings, so a plain key that
				// starts with this prefix would be read back as a vector.
				key = vectorKeyPrefix + key;
				Vector vctValue = (Vector) value;
				ds.writeUTF(key);
				ds.writeInt(vctValue.size());
				for (int i = 0; i < vctValue.size(); i++)
				{
					// Vector items must be Strings; any other type ends the save in the catch
					// before writeRecord, leaving the previous record in place.
					ds.writeUTF((String) vctValue.elementAt(i));
				}
			}
			else
			{
				ds.writeUTF(key);
				// Non-vector values must be Strings for the same reason.
				ds.writeUTF((String) value);
			}
		}
		// writeRecord replaces the whole store, so each save rewrites every value.
		writeRecord(os.toByteArray(), storeName);
		ds.close();
		os.close();
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
	}
}
	/**
	 * Gets whether the preferences have never been saved.
	 * @return True iff never saved.
	 */
	public final boolean isFresh() {
		if ( null == values.get( fsFlagKey ) ) return true;
		return false;
	}

	/**
	 * Saves specified binary data in a separate record.
	 *
	 * @param data The data to be saved.
	 * @param key Record name.
	 */
	public final void saveBytes(byte[] data, String key) {
		// Each record name is listed once; the list itself is persisted only by the next save.
		if (!keyOrder.contains(key)) {
			keyOrder.addElement(key);
		}
		writeRecord(data, key);
	}

	public final void putBoolean(boolean val, String key)
	{
		String stringBoolean = (val) ? trueValue : falseValue;
		values.put(key, stringBoolean);
	}

	/**
	 * Puts integer data into record.
	 *
	 * @param val The data to be saved.
	 * @param key Record name.
	 */
	public final void putInt(int val, String key) {
		values.put(key, Integer.toString(val));
	}

	/**
	 * Puts string data into record.
	 *
	 * @param val The data to be saved.
	 * @param key Record name.
	 */
	public final void putString(String val, String key) {
		values.put(key, val);
	}

	/**
	 * Puts vector data into record.
	 *
	 * @param val The data to be saved.
	 * @param key Record name.
	 */
	public final void putVector(Vector val, String key) {
		values.put(key, val);
	}

	/**
	 * Loads data contained in binary record.
	 *
	 * @param key Record name.
	 */
	public final byte[] loadBytes(String key) {
		return readRecord(key);
	}

	/**
	 * Retrieves string of specified vector.
	 *
	 * @param key Name of vector.
	 *
	 * @return The vector containing strings.
	 */
	public final Vector getVector(String key) {
		return (Vector) values.get(key);
	}

	/**
	 * Gets integer value of property.
	 *
	 * @param key Key name of the value.
	 * @param defaultValue Value to be returned if there are no such value stored in the system.
	 *
	 * @return Integer value of the property stored in record or the supplied defaultValue parameter.
	 */
	public final int getInt(String key, int defaultValue)
	{
		String value = (String) values.get(key);
		// A stored value that is not a decimal integer throws NumberFormatException instead of
		// returning the default.
		Integer result = value == null ? null : new Integer(Integer.parseInt(value));
		return result == null ? defaultValue : result;
	}

	/**
	 * Retrieves a boolean value with the specified key from the system.
	 *
	 * @param key The key of the boolean value.
	 * @param defaultValue The value to be returned if there are no such value stored in the system.
	 *
	 * @return The boolean value which key was specified or defaultValue if such does not exists.
	 */
	public final boolean getBoolean(String key, boolean defaultValue)
	{
		String value = (String) values.get(key);
		Boolean result = null;
		// Only the exact false marker reads as false; any other stored string reads as true.
		if ((value == null))
		{
			result = null;
		}
		else if (value.equals(falseValue))
		{
			result = new Boolean(false);
		}
		else
		{
			result = new Boolean(true);
		}
		return result == null ? defaultValue : (boolean) result;
	}

	/**
	 * Gets string value of property.
	 *
	 * @param key Key name of the value.
	 * @param defaultValue Value to be returned if there are no such value stored in the system.
	 *
	 * @return String value of the property stored in record or the supplied defaultValue parameter.
	 */
	public final String getString(String key, String defaultValue)
	{
		String result = (String) values.get(key);
		return result == null ? defaultValue : result;
	}

	/** Loads preferences data. */
	private void load()
	{
		// prepare storages
		keyOrder = new Vector();
		values = new Hashtable();
		// read store
		byte[] storeData = readRecord(storeName);
		// With no stored record both collections stay empty, so isFresh returns true.
		if (storeData == null) return;

		ByteArrayInputStream is = new ByteArrayInputStream(storeData);
		DataInputStream ds = new DataInputStream(is);
		try
		{
			// Read order mirrors save; on a truncated or malformed record the exception is
			// swallowed and the entries read so far are kept.
			int count = ds.readInt();
			for (int i = 0; i < count; i++)
			{
				keyOrder.addElement(ds.readUTF());
			}
			count = ds.readInt();
			for (int i = 0; i < count; i++)
			{
				String key = ds.readUTF();
				if (key.startsWith(vectorKeyPrefix))
				{
					int size = ds.readInt();
					Vector value = new Vector(size);
					for (int j = 0; j < size; j++)
					{
						value.addElement(ds.readUTF());
					}
					key = key.substring(vectorKeyPrefix.length());
					values.put(key, value);
				}
				else
				{
					String value = ds.readUTF();
					values.put(key, value);
				}
			}
			ds.close();
			is.close();
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Loads binary data contained in the specified record store.
	 *
	 * @param recordName Name of record to be loaded.
	 *
	 * @return Load data.
	 */
	private static byte[] readRecord(String recordName)
	{
		byte[] result = null;
		try
		{
			// Opening without create makes a missing store throw, which is reported as null.
			RecordStore rs = RecordStore.openRecordStore(recordName, false);
			try
			{
				RecordEnumeration re = rs.enumerateRecords(null, null, false);
				// Only the first record is read, matching writeRecord, which stores exactly one.
				result = re.nextRecord();
				re.destroy();
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception ex)
		{
			result = null;
		}
		return result;
	}

	/**
	 * Writes binary data to specified record store.
	 *
	 * @param buff Buffer with data to be written.
	 * @param recordName Name of the record to be written.
	 */
	private static void writeRecord(byte[] buff, String recordName)
	{
		try
		{
			try
			{
				// Deleting first leaves a single record in the new store; deleting a missing store
				// throws and is ignored.
				RecordStore.deleteRecordStore(recordName);
			}
			catch (Exception ex)
			{
			}
			RecordStore rs = RecordStore.openRecordStore(recordName, true);
			try
			{
				rs.addRecord(buff, 0, buff.length);
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public static Preferences getInstance() {
		// The first call creates the instance and reads the stored data through load.
		if (instance == null) {
			instance = new Preferences();
		}
		return instance;
	}

	/** Constructs application preferences. */
	private Preferences() {
		load();
	}

	/** Hashtable that stores all preference values in memory. */
	private Hashtable values;

	/** Names of the records saved with saveBytes. */
	private Vector keyOrder;

	/** Name of the RecordStore where the preferences are stored. */
	private static String storeName = "wlib.prefs";

	private static String fsFlagKey = "wlib-fs";

	private static String trueValue = "1";
	private static String falseValue = "0";

	/** Prefix used for saving vectors */
	private static String vectorKeyPrefix = "wlib.VectorKey:";

	private static Preferences instance = null;

}
