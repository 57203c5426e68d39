package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class Localization
{

	/** List of all locale ids. */
	private static Vector localeIds = new Vector();
	/** List of all locale names. */
	private static Vector localeNames = new Vector();
	/** Index of default locale. */
	private static int defaultIndex = 0;
	/** Stores the index of current locale. */
	private static int currentIndex = 0;
	/** Hashtable that maps the xml tags to locale translations. */
	private static Hashtable strings = null;

	/**
	 * Loads all locales
	 *
	 * @param locales XmlNode containing all locales
	 */
	public static void loadLocales(XmlNode locales)
	{
		XmlNode[] nodes = locales.findChildrenByName("locale");

		// get default locale from preferences
		String localeId = Preferences.getInstance().getString("LANG" , systemLocale());

		// With no locale nodes both lists stay empty, and translate then builds its path from the
		// system locale.
		if (nodes == null) {
			return;
		}

		// extract locale values

		for (int i = 0; i < nodes.length; i++)
		{
			// localeIds and localeNames stay index-aligned: position i in both comes from
			// nodes[i], and setLocale and getLocale use that position.
			String id = nodes[i].getAttribute("id");
			localeIds.addElement(id);
			String name = nodes[i].getAttribute("name");
			if (ArabicText.containsArabic(name))
			{
				name = ArabicText.shapeArabic(name);
			}
			localeNames.addElement(name);
			// When several ids match the last one wins; with no match defaultIndex keeps its
			// previous value, 0 at start.
			if (id.equals(localeId))
			{
				defaultIndex = i;
			}

		}
		currentIndex = defaultIndex;
	}


	/**
	 * Sets the current locale of the game.
	 *
	 * @param localeId The new locale to set.
	 */
	public static void setLocale(int localeId)
	{
		// Returning early on the same index means preferences are written only on a real change.
		if (Localization.currentIndex == localeId) {
			return;
		}
		// save new lang to prefs
		Preferences.getInstance().putString((String) Localization.localeIds.elementAt(
												localeId), "LANG");
		// save all prefs
		Preferences.getInstance().save();

		Localization.currentIndex = localeId;

		// Dropping the cache makes the next translate reload the strings file for the new locale.
		Localization.strings = null;
	}

	/**
	 * Returns index of current locale.
	 *
	 * @return Index of current locale.
	 */
	public static int getLocale() {
		return Localization.currentIndex;
	}

	/**
	 * Translates text into current locale.
	 *
	 * @param text Text to be translated.
	 *
	 * @return The localized text.
	 */
	public static String translate(String text)
	{
		// Strings load lazily on first use; for example, locale id "en" gives the path
		// "/strings.en".
		if (Localization.strings == null)
		{
			String name = "strings";

			// strip a leading slash from the base name
			if ( "strings".indexOf('/') == 0) {
				name = name.substring(1);
			}

			// load from file
			strings = Localization.loadStrings(Localization.localeIds.size() == 0
					? "/" + name + "." + Localization.systemLocale()
					: "/" + name + "." + (String) Localization.localeIds.elementAt(Localization.currentIndex));
		}
		// Lookup uses the lower-cased text, so tag names in the file must be lower case to match;
		// unknown text is returned unchanged.
		String value = (String) Localization.strings.get(text.toLowerCase());
		return value == null ? text : value;
	}

	/**
	 * Loads strings from XML document.
	 *
	 * @param path Path to xml file.
	 *
	 * @return A Hashtable containing the data related to strings object in XML format.
	 */
	private static Hashtable loadStrings(String path)
	{
		Hashtable result = new Hashtable(32);
		XmlParser parser = new XmlParser();
		XmlNode stringsNode = parser.parse(PakInputStream.open(path) , true);

		if (stringsNode == null || stringsNode.isLeaf()) {
			return result;
		}

		stringsNode.childCount();
		for (int i = 0; i < stringsNode.childCount(); i++)
		{
			XmlNode string = stringsNode.childAt(i);
			String name = string.getName();
			String value = string.getContent();
			if (name == null)
				continue;
			// When a tag repeats, the first occurrence is kept.
			if (result.containsKey(name))
			{
				continue;
			}
			if (value == null)
				continue;

			if (ArabicText.containsArabic(value) )
			{
				value = ArabicText.shapeArabic(value);
			}
			result.put(name, value);
		}
		return result;
	}

	/**
	 * Gets a String representation of locale according to the device system locale.
	 *
	 * @return A String representing system locale.
	 */
	private static String systemLocale()
	{
		// Only the two-letter language part is kept, so "en-US" gives "en"; a missing or shorter
		// property gives an empty string.
		String locale = System.getProperty("microedition.locale");
		if (locale == null || locale.length() < 2) {
			return "";
		}
		return locale.substring(0,2);
	}
}
