/*
 * Builds an XmlNode tree from XML text by reading one byte at a time and checking whether a markup
 * token has just ended at the tail of a growing buffer. A state keyed by the last opening token
 * skips comments and processing instructions, hands start and empty tags to parseTagHeader, and on
 * an end tag stores the text gathered since the last reset as the current node's content, then
 * moves up to the parent. current, depth and buffer are instance state shared by these steps, so a
 * parser runs one parse at a time. Names and text go through ArabicText for trimming and Arabic
 * shaping.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public final class XmlParser {
	
	// constants -----------------------------------------------------------------------
	private static final byte[]	 commentOpen    = "<!--".getBytes(),
								 commentClose   = "-->" .getBytes(),
								 piOpen         = "<?"  .getBytes(),
								 piClose        = "?>"  .getBytes(),
								 emptyTagClose  = "/>"  .getBytes(),
								 endTagOpen     = "</"  .getBytes(),
								 tagOpen        = "<" .getBytes(),
								 tagClose       = ">" .getBytes();

	/**
	 * Index order matches the ids 0 to 7 used in parseStream, and these lengths drive the prefix
	 * upgrade there.
	 */
	private static final String[] tokens = {"<!--", "-->", "<?", "?>", "/>", "</", "<" , ">"};

	// local variables -----------------------------------------------------------------
	private int					depth = 0;
	private DataInputStream		input;
	private XmlNode				current;
    /**
     * Holds the bytes read since the last reset, so text before an end tag is still here when that
     * tag closes.
     */
    private byte[]              buffer;

	private int				bufferLength = 0;

	public XmlParser() {}

	/**
	 * Attributes come from the part after the first space. Each '=' is walked back to the space or
	 * quote before its name, and the slice runs to the start of the next attribute name. For `
	 * src="a" w="2"` this gives `src="a"` and then `w="2`, because the last slice ends one
	 * character short; splitting on '=' and removing quotes yields src=a and w=2.
	 */
	private boolean parseTagHeader(final String tagHeader, final boolean isEmpty) {
        String
                header = ArabicText.trim(tagHeader),
                name = null;
        String[] attrs = null;
        if (ArabicText.containsArabic(header))
            header = ArabicText.shapeArabic(header);
        if (header == "") 
            return false;
        int spacePos = header.indexOf(" ");
        if (spacePos != -1)    {
            String nameAttributes = header.substring(spacePos);
            int len = nameAttributes.length();
            Vector attribs = new Vector(0, 1);
            int pos = 0;
            int laststart;
            while (pos != -1 || pos < len) {
                pos = nameAttributes.indexOf("=", pos);
                if (pos == -1) 
                    break;
                laststart = findNameStart(nameAttributes, pos);
                pos = nameAttributes.indexOf("=", pos + 1);
                // With no further '=', the slice ends at the last character of the attribute text.
                if (pos == -1 || (pos = findNameStart(nameAttributes, pos)) == -1) 
                    pos = nameAttributes.length() - 1;
				attribs.addElement(ArabicText.trim(nameAttributes.substring(laststart, pos)));
            }
			if (attribs.size() > 0) {
				attrs = new String[attribs.size()];
				attribs.copyInto(attrs);
			}
            // The tag name is everything before the first space and is kept as written, not
            // lowercased.
            name = header.substring(0, spacePos);
        } else 
            name = header;
        final XmlNode node = new XmlNode(name, current);
        if (attrs != null) {
            for (int i = 0; i < attrs.length; i++) {
                final String[] param = ArabicText.split('=', attrs[i]);
                final String value = param[1];
                node.setAttribute(param[0], ArabicText.replace("\"", "", value));
            }
        }
        // Only non-empty tags become current and raise depth, so children of an empty tag attach
        // to its parent instead.
        if (!isEmpty) {
            depth++;
            current = node;
        }
		return true;
	}

	public final XmlNode parse(final String xml) {	
        System.gc();
        // A nameless root sits at depth 1; for balanced input, closing the top element moves
        // current back here, and this is the node returned.
        current = new XmlNode(null, null);
        depth = 1;
        XmlNode result = null;
        try {
            // If UTF-8 encoding throws, the stack trace is printed and null is returned.
            final byte[] data = xml.getBytes("UTF-8");
            final ByteArrayInputStream bais = new ByteArrayInputStream(data);
            input = new DataInputStream(bais);
            result = parseStream(input);
            input.close();
            bais.close();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        System.gc();
        return result;
	}

	/**
	 * Resets the same state as parse(String) but leaves closing the stream to the caller.
	 */
	public final XmlNode parse(final DataInputStream input, final boolean cache) {
        current = new XmlNode(null, null);
        depth = 1;
        final XmlNode node = parseStream(input);
		return node;
	}

	private XmlNode parseStream(final DataInputStream dataStreamReader) {
        if (dataStreamReader == null) 
            return null;
        try {
            // The buffer is sized from available() at the start, and reading stops after that many
            // bytes even if the stream holds more.
            buffer = new byte[dataStreamReader.available()];
            bufferLength = 0;
            int
                    i, x,
                    tokenBufferMaxLength,
                    lastCachedType = -1,
                    lastCachedTypeIndex = -1;
            tokenBufferMaxLength = 0;
            while ((x = dataStreamReader.read()) != -1 && tokenBufferMaxLength < buffer.length) {
                buffer[bufferLength++] = (byte) x;
                ++tokenBufferMaxLength;
                // Suffix checks run longest-first, so "/>", "-->" and "?>" win over a bare ">" at
                // the same position.
                i =	matchesAt(commentOpen)  ? 0 :
                    matchesAt(commentClose) ? 1 :
                    matchesAt(piOpen)       ? 2 :
                    matchesAt(piClose)      ? 3 :
                    matchesAt(emptyTagClose)? 4 :
                    matchesAt(endTagOpen)   ? 5 :
                    matchesAt(tagOpen)      ? 6 :
                    matchesAt(tagClose)     ? 7 : -1;
                // Promotes a one-character opener to a longer token sharing its prefix: after "<"
                // sets state 6, reading "/" matches "</" exactly one byte later (its length minus
                // 1), so the state becomes 5; "<!--" and "<?" are promoted the same way.
                if (lastCachedType != -1 && i != -1 && i != lastCachedType && (bufferLength - lastCachedTypeIndex) == (tokens[i].length()-1)) {
                    lastCachedTypeIndex = bufferLength;
                    lastCachedType = i;
                    i = -1;
                }
                // While the state stays -1, plain text bytes keep accumulating in the buffer.
                switch (lastCachedType)    {
                    case -1:
                        if (i != -1) {
                            // points right after the tag/header opening
                            lastCachedTypeIndex = bufferLength;
                            lastCachedType = i;
                        } else continue;
                        break;
                    case 0:
                        // Everything from "<!--" to "-->" is discarded by resetting the buffer;
                        // processing instructions are handled the same way below.
                        if (i == 1) {
                            lastCachedType = -1; bufferLength = 0;
                        } else continue;
                        break;
                    case 2:
                        if (i == 3) {
                            lastCachedType = -1; bufferLength = 0;
                        } else continue;
                        break;
                    case 5:
                        if (i == 7) {
                            // For "hi</b>" read after a reset, lastCachedTypeIndex is 4 and
                            // bufferLength is 6, so the name is one byte from index 4, "b", and
                            // the content is the first 4 - 2 = 2 bytes, "hi".
                            String	code  = ArabicText.decodeUtf8(buffer, lastCachedTypeIndex, bufferLength-lastCachedTypeIndex - tagClose.length),
                                    tempContent = ArabicText.decodeUtf8(buffer, 0, lastCachedTypeIndex - endTagOpen.length);
                            code = ArabicText.trim(code);
                            String	content = "";
                            if (tempContent != null) {
                                content = ArabicText.trim(tempContent);
                            }
                            if (ArabicText.containsArabic(code))
                                code = ArabicText.shapeArabic(code);
                            if (ArabicText.containsArabic(content))
                                content = ArabicText.shapeArabic(content);
                        
                            // The end-tag name is lowercased, so it matches only a current node
                            // whose name is already lowercase.
                            code = code.toLowerCase();
                            if (current != null && current.getName().equals(code)) {
                                if (content != "")
                                    current.setContent(content);
                                // An end tag whose name differs from current changes nothing, but
                                // the buffer is still reset below.
                                --depth;
                                // The guard keeps current unchanged once depth falls to 0.
                                if (depth > 0) {
                                    current = current.getParent();
                                }
                            }
                            lastCachedType = -1; bufferLength = 0;
                        }
                        continue;
                    case 6:
                        // The name and attributes lie between the opener and ">" or "/>"; the
                        // return value of parseTagHeader is not used.
                        if (i == 7) {
                            String code = ArabicText.decodeUtf8(buffer, lastCachedTypeIndex, bufferLength - lastCachedTypeIndex - tagClose.length);
                            parseTagHeader(code, false);
                            lastCachedType = -1; bufferLength = 0;
                        } else if (i == 4) {
                            String code = ArabicText.decodeUtf8(buffer, lastCachedTypeIndex, bufferLength - lastCachedTypeIndex - emptyTagClose.length);
                            parseTagHeader(code, true);
                            lastCachedType = -1; bufferLength = 0;
                        }
                        continue;
                }
            }
        } catch (EOFException eofe) {
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        // For balanced input, current is the nameless root again at this point.
        depth = 0;
        return current;
	}

	/**
	 * Tells if the pattern matches at the end
	 */
	private boolean matchesAt(final byte[] pattern) {
		// Raw bytes are compared; in UTF-8 the ASCII bytes of these tokens never occur inside a
		// multi-byte character, so Arabic text cannot match by accident.
		if (bufferLength < pattern.length) 
            return false;
		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i] != buffer[(bufferLength - pattern.length) + i]) {
                return false;
			}
		}
		return true;
	}

    private static int findNameStart(final String header, int pos) {
        // Walks left until it meets a space or a quote and returns the index just after it; the
        // attribute text always starts with a space, so the walk stops at index 0 at the latest.
        while (header.charAt(pos) != ' ' && header.charAt(pos)  != '"') {
            --pos;
        }
        return ++pos;
	}
}
