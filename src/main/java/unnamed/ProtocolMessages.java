package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * This class contains methods for parsing and creating BEB "Common" messages.
 */
public final class ProtocolMessages {

	/**
	 * Builds the error message.
	 * @param description the text description of the error
	 * @return the error message
	 */
	public static byte[] errorResponse( String description ) {
		try {
			BinaryStructWriter writer = new BinaryStructWriter();
			writer.beginStruct( "event" );
			writer.writeDescriptor( "name", "Common" );
			writer.beginStruct( "message" );
			writer.writeDescriptor( "name", "Error" );
			writer.writeString( "status", description );
			writer.endStruct();
			writer.endStruct();
			return writer.toByteArray();
		}
		catch( RuntimeException e ) {
			Logger.error( "Failed to create common error message", e );
			return null;
		}
	}

	/**
	 * Parses the "common" message header and returns the content string.
	 *
	 * @param bebMessage -
	 *            the Beb-encoded message's data array
	 * @param offset -
	 *            not used, the message is read from the start of the array
	 * @param length -
	 *            the length of the message in bytes
	 * @return the string array containing the event name and it's string value
	 *         as the first and second members of the array, respectively
	 */
	public static String[] parse( byte[] bebMessage, int offset, int length ) {
		ConvBEBReader in = null;
		String[] values = null;

		try {
			in = new ConvBEBReader( bebMessage, 0, length );
			in.readTyped( "event", 14 );
			String name = in.readNamed( "name" ).getDescriptor();

			if( name.equalsIgnoreCase( "Common" ) ) {
				Element element = null;
				in.readTyped( "message", 14 );
				name = in.readNamed( "name" ).getDescriptor();
				if( name.equalsIgnoreCase( "Error" ) ) {
					String msg = in.readNamed( "status" ).getString();
					values = new String[]{"Error",msg};
				}
				else if( name.equalsIgnoreCase( "ProtocolVersion" ) && ( element = in.readElement() ) != null && element.getType() == 10 && ( element.getName().equals( "version" ) || element.getName().equals( "versions" ) ) ) {
					String msg = element.getString();
					values = new String[]{"ProtocolVersion",msg};
				}
			}

			in.readTyped( "message", -2 );
			in.readTyped( "event", -2 );
		}
		catch( FormatException ex ) {
			Logger.error( "Error parsing common message", ex );
			values = null;
		}
		catch( IOException e ) {
			Logger.error( "Error parsing common message", e );
			values = null;
		}

		if( values == null )
			throw new IllegalArgumentException( "Invalid common message" );

		return values;
	}

	/**
	 * Finds a protocol version that both version lists contain. The ranges
	 * of the first list are searched in order, each from its highest value
	 * downwards.
	 *
	 * @param clientVersions
	 *            the version list the client offered
	 * @param serverVersions
	 *            the version list the server supports
	 *
	 * @return a string with the selected protocol and version numbers separated
	 *         with a dot or null if no match is found.
	 */
	public static String negotiateVersion( String clientVersions, String serverVersions ) {
		try {
			Vector[] cVecList = parseVersionList( clientVersions );
			Vector[] sVecList = parseVersionList( serverVersions );

			long protoNr = 0;
			long bestVersion = -1;

			long clientLow = 0;
			long clientHigh = 0;
			long serverLow = 0;
			long serverHigh = 0;

			long[] match = null;
			
			// go through the first vector array
			search:
			for( int cVecNr = 0; cVecNr < cVecList.length; cVecNr++ ) {
				protoNr = ( (Long)cVecList[cVecNr].elementAt( 0 ) ).longValue();
				Vector sVector;
				Vector cVector = cVecList[cVecNr];
				
				for( int sVecNr = 0; sVecNr < sVecList.length; sVecNr++ ) {
					if( protoNr != ( (Long)sVecList[sVecNr].elementAt( 0 ) ).longValue() ) continue;
					
					sVector = sVecList[sVecNr];
					
					for( int cElemNr = 1; cElemNr < cVector.size(); cElemNr++ ) {
						clientHigh = clientLow = ( (Long)cVector.elementAt( cElemNr ) ).longValue();
						
						if( cElemNr < cVector.size() - 2 && ( ( (Long)cVector.elementAt( cElemNr + 1 ) ).longValue() == -1 ) ) {
							clientHigh = ( (Long)cVector.elementAt( cElemNr + 2 ) ).longValue();
							cElemNr += 2;
						}
						
						for( int sElemNr = 1; sElemNr < sVector.size(); sElemNr++ ) {
							serverLow = ( (Long)sVector.elementAt( sElemNr ) ).longValue();
							serverHigh = serverLow;
							
							if( sElemNr < sVector.size() - 2 && ( ( (Long)sVector.elementAt( sElemNr + 1 ) ).longValue() == -1 ) ) {
								serverHigh = ( (Long)sVector.elementAt( sElemNr + 2 ) ).longValue();
								sElemNr += 2;
							}
							
							// take the highest value that both ranges contain
							bestVersion = -1;
							long testValue = clientHigh < serverHigh ? clientHigh : serverHigh;
							if( testValue >= clientLow && testValue >= serverLow ) {
								// match!
								bestVersion = testValue;
							}
							
							if( bestVersion != -1 ) {
								match = new long[]{protoNr, bestVersion};
								break search;
							}
						}
					}
				}
			}
			
			if( match == null ) return null;
			
			StringBuffer b = new StringBuffer();
			
			b.append( match[0] );
			b.append( '.' );
			b.append( match[1] );
			
			return b.toString();
		}
		catch( NumberFormatException e ) {
			throw new IllegalArgumentException( "Invalid version list syntax (#2)" );
		}
		catch( ArrayIndexOutOfBoundsException e ) {
			throw new IllegalArgumentException( "Invalid version list syntax (#1)" );
		}
	}

	/**
	 * Builds a "ProtocolVersion" Common message with the given versionlist.
	 *
	 * @param versionList the version list
	 * @return the version message
	 */
	public static byte[] versionResponse( String versionList ) {
		versionList = versionList == null ? "" : versionList;

		BinaryStructWriter writer = new BinaryStructWriter();
		writer.beginStruct( "event" );
		writer.writeDescriptor( "name", "Common" );
		writer.beginStruct( "message" );
		writer.writeDescriptor( "name", "ProtocolVersion" );
		writer.writeString( "version", versionList );
		writer.endStruct();
		writer.endStruct();
		return writer.toByteArray();
	}

	/**
	 * Example: versionList = 1.[1-1],2.[2-5,7,10-11]
	 *
	 * @param versionList the version list to parse
	 * @return the vector's stored in an array. Element nr. 0 of each vector is
	 *         always the main protocol number, a range is stored as its start,
	 *         -1 and its end.
	 */
	private static Vector[] parseVersionList( String versionList ) {
		int listCount = 0;
		int endPos = 0;
		int vecNr = -1;

		boolean parsingError = false;
		boolean readingProtocol = true; // the readingProtocol boolean indicates
		// that the next non-digit char has to be a '.'
		boolean insideBraces = false;
		
		String numberStr = null;

		// find out the number of vectors
		for( int i = 0; i < versionList.length(); i++ ) {
			char c = versionList.charAt( i );
			
			switch( c ) {
				case '[':
					insideBraces = true;
					break;
				case ']':
					insideBraces = false;
					break;
				case ',':
					if( !insideBraces ) listCount++;
					break;
				default:
					break;
			}
		}
		listCount++; // number of vectors is one bigger than ','s found

		Vector[] vecList = new Vector[listCount];

		int length = versionList.length();
		int numStart = -1;
		int numEnd = 0;
		int rangeMarker = 0;
		char c;
		insideBraces = false;
		readingProtocol = true;
		
		// iterate through versionList
		// increase numEnd appropriately when iterating ASCII digits
		// iterate until next number:
		// - '.' after number => protocol number
		// - ']' after number => end of the version numbers
		// - ',' => one complete version number part
		// - '-' after number => start of a range
		for( endPos = 0; endPos < length && !parsingError; endPos++ ) {
			c = versionList.charAt( endPos );

			if( Character.isDigit( c ) ) {
				if( numStart == -1 ) {
					numStart = endPos;
					numEnd = endPos - 1;
				}
				numEnd++;
			}
			else {
				// If the protocol number is not completed yet, the char has to be a digit
				// or '.'
				if( readingProtocol ) {
					if( c != '.' ) {
						parsingError = true;
						continue;
					}
					
					numberStr = versionList.substring( numStart, numEnd + 1);
					
					vecNr++;
					vecList[vecNr] = new Vector();
					readingProtocol = false;
				}
				else if( c == '[' ) {
					insideBraces = true;
				}
				else if( c == ']' ) {
					if( !insideBraces || ( numStart == -1 ) ) {
						parsingError = true;
						continue;
					}
					
					numberStr = versionList.substring( numStart, numEnd + 1 );
					insideBraces = false;
				}
				else if( c == ',' ) {
					if( numStart > -1 ) numberStr = versionList.substring( numStart, numEnd + 1 );
					if( !insideBraces ) {
						readingProtocol = true;
					}
				}
				else if( c == '-' && insideBraces ) {
					String rangeStartStr = versionList.substring( numStart, numEnd + 1 );
					long number = Long.parseLong( rangeStartStr );
					vecList[vecNr].addElement( new Long( number ) );
					numberStr = null;
					numStart = -1;
					rangeMarker = -1;
					vecList[vecNr].addElement( new Long( rangeMarker ) );
				}
				else {
					parsingError = true;
				}
			}

			if( numberStr != null ) {
				long number = Long.parseLong( numberStr );
				vecList[vecNr].addElement( new Long( number ) );
				numberStr = null;
				numStart = -1;
			}

		} // end of for loop

		if( numStart > -1 ) {
			String lastNumberStr = versionList.substring( numStart, numEnd + 1 );
			long number = Long.parseLong( lastNumberStr );
			vecList[vecNr].addElement( new Long( number ) );
		}

		// security check - check no array is null and each vector has a length
		// greater or equal to 2
		boolean incompleteList = false;
		for( int j = 0; j < vecList.length; j++ ) {
			if( vecList[j] == null || vecList[j].size() <= 1 ) {
				incompleteList = true;
				break;
			}
		}

		if( parsingError || incompleteList )
			throw new IllegalArgumentException( "Invalid version list syntax (#3)" );

		return vecList;
	}
}
