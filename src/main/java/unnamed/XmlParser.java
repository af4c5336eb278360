package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Stack;
import java.util.Vector;

/**
 * A small, non-validating XML parser suitable for a MIDP environment.
 * The parser can be used to parse XML data to a stream of events.
 */
final public class XmlParser {
	// the handler for the xml events
	private XmlHandler handler = null;
	private char[] chars = null;
	private int position = 0;
	private int textStart;
	private int textEnd;
	private Vector attrNames = null;
	private Vector attrValues = null;
	private Stack tagStack = null;

	/**
	 * Parses the XML data.
	 *
	 * @param data the raw xml data
	 * @param events the xml event handler
	 * @throws ParseException if a parsing error occurs
	 */
	public final void parse( byte[] data, XmlHandler events ) throws ParseException {
		if( data == null || events == null )
			throw new IllegalStateException( "no callback!" );
		
		this.handler = events;

		try {
			String dataStr = new String( data, "UTF-8");
			this.chars = new char[dataStr.length()];
			dataStr.getChars(0, dataStr.length(), this.chars, 0);
		}
		catch( UnsupportedEncodingException uee ) {
			throw new ParseException( this, "Unsupported encoding" );
		}
		
		this.position = 0;
		this.textStart = -1;
		this.textEnd = -1;
		this.attrNames = new Vector();
		this.attrValues = new Vector();
		this.tagStack = new Stack();

		try {
			parseContent();
		}
		catch( ArrayIndexOutOfBoundsException ex ) {
			throw new ParseException( this, "Unexpected end of XML data" );
		}
	}

	private void parseContent()	throws ParseException	{
		while( position < chars.length ) {
			if( chars[position] == '<' ) {
				textEnd = position - 1;
				this.position++;
				skipWhitespace();

				if( chars[position] == '/' ) {
					position++;
					skipWhitespace();
					int nameBegin = position;
					int nameEnd = 0;

					while( isNameChar( chars[position] ) ) {
						position++;
					}

					nameEnd = position - 1;

					if( hasText() ) {
						handler.characters( chars, textStart, textEnd - textStart + 1 );
					}

					String name = new String( chars, nameBegin, nameEnd - nameBegin + 1 );

					// Check nesting
					if( tagStack.size() == 0 || !name.equals( tagStack.pop() ) ) {
						throw new ParseException( this, "Start and end tags do not match" );
					}

					handler.endElement( name );

					textStart = -2;
				}
				else if( chars[position] == '!' ) {
					position++;

					if( chars[position] == 'D' ) {
						skipDoctype();
					}
					else if( chars[position] == '[' ) {
						parseCdata();
					}
					else {
						parseComment();
					}
				}
				else if( chars[position] == '?' ) {
					position++;
					skipProcessingInstruction();
				}
				else {
					parseStartTag();
				}
			}
			else if( textStart == -1 ) {
				textStart = position;
			}

			this.position++;
		}

		if( tagStack.size() != 0 ) {
			throw new ParseException( this, "Start and end tags do not match" );
		}
	}

	private void skipProcessingInstruction() {
		while( chars[position] != '?' && chars[position + 1] != '>' ) {
			position++;
		}

		position++;
	}

	private void parseStartTag() throws ParseException {
		textStart = -1;

		skipWhitespace();

		int nameBegin = position;
		int nameEnd = 0;

		while( isNameChar( chars[position] ) ) {
			position++;
		}

		nameEnd = position - 1;

		int namelen = nameEnd - nameBegin + 1;

		if( namelen <= 0 ) {
			throw new ParseException( this, "Empty tagname" );
		}

		String name = new String( chars, nameBegin, nameEnd - nameBegin + 1 );

		skipWhitespace();

		while( chars[position] != '>' && chars[position] != '/' ) {
			parseAttribute();
			skipWhitespace();
		}

		// get the attributes parsed so far
		String[] attrNamesArray = new String[attrNames.size()];
		String[] attrValuesArray = new String[attrNames.size()];

		attrNames.copyInto( attrNamesArray );
		attrValues.copyInto( attrValuesArray );

		handler.startElement( name, attrNamesArray, attrValuesArray );

		attrNames.removeAllElements();
		attrValues.removeAllElements();

		if( chars[position] == '/' ) {
			position++;
			skipWhitespace();

			if( chars[position] != '>' ) {
				throw new ParseException( this, "Illegal end of tag" );
			}

			handler.endElement( name );

			textStart = -2;
		}
		else {
			tagStack.push( name );
		}
	}

	private void parseAttribute() throws ParseException	{
		int nameStart = position;
		int nameEnd = 0;

		while( isNameChar( chars[position] ) ) {
			position++;
		}

		nameEnd = position - 1;

		int nameLen = nameEnd - nameStart + 1;
		
		if( nameLen <= 0 )
			throw new ParseException( this, "Attribute name not defined" );
		
		skipWhitespace();
		
		if( chars[position] != '=' )
			throw new ParseException( this, "Illegal attribute definition" );
		
		position++;
		
		skipWhitespace();
		
		if(	chars[position] != '"' && chars[position] != '\'' )
			throw new ParseException( this, "Illegal/no attribute value" );

		char delimiter = chars[position];

		position++;

		int valueStart = position;
		int valueEnd = 0;

		while( chars[position] != delimiter ) {
			position++;
		}

		valueEnd = position - 1;

		String name = new String( chars, nameStart, nameLen );
		String value = unescapeXml( chars, valueStart, valueEnd - valueStart + 1 );
	
		attrNames.addElement( name );
		attrValues.addElement( value );
	
		position++;
	}

	private void parseComment()	throws ParseException	{
		if( chars[position] == '-' && chars[position + 1] == '-' ) {
			if( textStart >= 0 ) {
				flushText();
			}

			position += 4;

			while( !(chars[position] == '>' && chars[position - 1] == '-' && chars[position - 2] == '-') ) {
				position++;
			}
		}
		else {
			throw new ParseException( this, "Illegal comment tag" );
		}
	}

	private void skipDoctype() {
		int level = 1;

		while( level > 0 ) {
			position++;
			char c = chars[position];

			if( c == '<' ) {
				level++;
			}
			else if( c == '>' ) {
				level--;
			}
		}

		textStart = -1;
	}

	private void parseCdata() {
		if( textStart > 0 ) {
			textEnd = position - 3;
			flushText();
		}

		position += 7; // past "[CDATA["
		int cdataStart = position;

		while( chars[position] != ']' || chars[position + 1] != ']' || chars[position + 2] != '>' ) {
			position++;
		}

		if( position > cdataStart ) {
			handler.characters( chars, cdataStart, position - cdataStart );
		}

		position += 2;
	}

	
	private void flushText() {
		if( textStart >= 0 ) {
			// report the bytes only if they contain at least ONE non-white space character
			if( hasText() ) {
				handler.characters( chars, textStart, textEnd - textStart + 1 );
				textStart = -2; // forbid flushing the text a 2nd time
			}
			else {
				textStart = -1; // discard the white space
			}
		}
	}

///// Helper functions /////
	private final void skipWhitespace() {
		while( chars[position] <= ' ' ) {
			position++;
		}
	}

	private static boolean isNameChar( char c ) {
		return (c > ' ' && c != '=' && c != '>' && c != '/');
	}

	private final boolean hasText()	{
		if( textStart <= 0 )
			return false;
		
		for( int i = textStart; i <= textEnd; i++ ) {
			if( chars[i] > ' ' )
				return true;
		}

		return false;
	}


///// Static functions /////

	/**
	 * Replaces escaped characters in data.
	 * It can handle all five escape sequences defined in XML:
	 * 1. Predefined escape sequences: &amp;lt; &amp;gt; &amp;apos; &amp;amp; &amp;quot;
	 * 2. Numeric character refs: &#x[a-f|A-F|0-9]+; (hexadecimal) and &#[0-9]+; ( decimal)
	 * @param data the data to unescape
	 * @param start the start index
	 * @param length the length
	 * @return the unescaped form of the string
	 */
	public static String unescapeXml( char[] data, int start, int length ) {
		StringBuffer result = new StringBuffer();
		
		int startPos = start;
		int endPos = start + length;
		
		// Compare with three UPPER than string length, because both
		// predefined and numeric character ref has atleast 4 characters.
		// In these cases we don't need to check further for lonely '&' chars.
		for( int i = start; i + 3 < endPos; i++ ) {
			if( data[i] == '&' ) {
				// Append everything we've collected so far..
				int count = i - startPos;
				if( count > 0 ) {
					result.append( data, startPos, count );
					startPos = i + 1;
				}

				int availLen = endPos - i;

				// now detect what we have here!
				
				// predefined escape sequences -- if the character isn't
				// a predefined one, it might be a substitution which we
				// pass through untouched...
				
				// &lt; or &gt;
				if( data[i + 2] == 't' && data[i + 3] == ';' ) {
					// less than..
					if( data[i + 1] == 'l' ) {
						result.append( '<' );
						i += 3;
					}
					// greater than
					else if( data[i + 1] == 'g' ) {
						result.append( '>' );
						i += 3;
					}
				}
				// &amp;
				else if( data[i + 1] == 'a' && availLen > 4 ) {
					if( data[i + 2] == 'm' && data[i + 3] == 'p' && data[i + 4] == ';' ) {
						result.append( '&' );
						i += 4;
					}
					// apos ..
					else if( availLen > 5 && data[i + 2] == 'p' && data[i + 3] == 'o' && data[i + 4] == 's' && data[i + 5] == ';' ) {
						result.append( '\'' );
						i += 5;
					}
				}
				else if( data[i + 1] == 'q' && availLen > 5 && data[i + 2] == 'u' && data[i + 3] == 'o' && data[i + 4] == 't' && data[i + 5] == ';' ) {
					// quotation
					result.append( '"' );
					i += 5;
				}
				else if( data[i + 1] == '#' ) {
					// numeric character reference..
					int charStartPos = 0;
					if( data[i + 2] == 'x' ) {
						// hexadecimal
						charStartPos = 4;
					}
					else if( data[i + 2] >= '0' && data[i + 2] <= '9' ) {
						// decimal
						charStartPos = 3;
					}

					if( charStartPos > 0 ) {
						int maxLen = availLen < 7 ? availLen : 7;
						for( int j = charStartPos; j <= maxLen; j++ ) {
							if( data[i + j] == ';' ) {
								String escapedChar = new String( data, i + charStartPos - 1, j - (charStartPos - 1) );
								result.append( (char)Integer.parseInt( escapedChar, charStartPos == 4 ? 16 : 10 ) );
								i += j;
								break;
							}
						}
					}
				}

				// value was not substituted, include the ampersand in the result..
				if( startPos == i + 1 ) {
					result.append( '&' );
				}
				else {
					startPos = i + 1;
				}
			}
		}

		if( startPos < endPos ) {
			result.append( data, startPos, endPos - startPos );
		}

		return result.toString();
	}

	/**
	 * Escapes &lt;,&gt;,&quot;,&amp;,&apos; in xml.
	 * @param unescaped unescaped string
	 * @return escaped xml
	 */
	public static String escapeXml( String unescaped )	{
		StringBuffer output = new StringBuffer();
		
		String escaped = null;
		
		int count;
		int startPos = 0;
		int length = unescaped.length();

		int i = 0;
		for( ; i < length; i++ ) {
			char c = unescaped.charAt( i );

			// Check for && Replace..
			escaped = null;

			switch( c ) {
				case '&': escaped = "amp"; break;
				case '<': escaped = "lt"; break;
				case '>': escaped = "gt"; break;
				case '"':escaped = "quot"; break;
				case '\'':escaped = "apos"; break;
			}

			if( escaped != null ) {
				count = i - startPos;
				if( count > 0 ) {
					output.append( unescaped.substring( startPos, i ) );
				}

				output.append( '&' );
				output.append( escaped );
				output.append( ";" );

				startPos = i + 1;
			}
		}

		// Don't forget the last few characters
		count = i - startPos;
		if( count > 0 ) {
			output.append( unescaped.substring( startPos, i ) );
		}
		
		return  output.toString();
	}

}
