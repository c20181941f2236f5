/*
 * Packs a subclass's data into a URL parameter and unpacks it again with an integrity check.
 * encode takes the string from getEncodeData, prefixes its checksum as "checksum;data", scrambles
 * it shaker times and URL-encodes it under PARAMETER_ID. decode reverses those steps and rejects
 * input whose checksum part is missing, not numeric or not matching the data. It then hands the
 * data to setDecodeData and calls validate. Subclasses supply these three hooks.
 */
package nl.quarara.util.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

import nl.quarara.util.Scrambler;
import nl.quarara.util.Scrambler2;

public abstract class DecodedURLParameters implements Serializable {
    public static String PARM_UTF_8 = "UTF-8";
	public static String PARAMETER_ID = "dURLp";
	
	/**
	 * Number of scramble passes; encoding and decoding must use the same count, and being static
	 * it is shared by every instance.
	 */
	private static int shaker = 1;

	public static String SEPERATOR = ";";
	
	protected void decode(String codedParameters) throws ClassNotFoundException, IOException, CorruptParameterException {
		String unscrambledString = URLDecoder.decode(codedParameters, PARM_UTF_8);
		for (int i = 0; i < shaker; i++)
			unscrambledString = Scrambler.unscramble(unscrambledString);

		if (unscrambledString.indexOf(SEPERATOR) == -1)
			throw new CorruptParameterException("DecodedURLParameters::decode - Checksum failed!!");
		// Only the first separator splits, so the data may itself contain separators: "12345;a;b"
		// gives checksum text "12345" and data "a;b".
		String chk = unscrambledString.substring(0, unscrambledString.indexOf(SEPERATOR));
		long checksum = -1;
		try {
			checksum = Long.parseLong(chk);
		} catch (NumberFormatException e) {
			throw new CorruptParameterException("DecodedURLParameters::decode - Checksum failed!!");
		}
		String x = unscrambledString.substring(unscrambledString.indexOf(SEPERATOR) + 1);

		//throw CorruptParameterException wenn werte nicht gueltig 
		if (checksum != calculateChecksum(x)) {
			throw new CorruptParameterException("DecodedURLParameters::decode - Checksum failed!!");
		}
		// Subclass state is set only after the checksum matches; validate can still reject the
		// decoded values afterwards.
		setDecodeData(x);
		validate();
	}

	protected void decode2(String codedParameters) throws ClassNotFoundException, IOException, CorruptParameterException {
		// Same steps and checks as decode, but unscrambles with Scrambler2.
		String unscrambledString = URLDecoder.decode(codedParameters, PARM_UTF_8);
		for (int i = 0; i < shaker; i++)
			unscrambledString = Scrambler2.unscramble(unscrambledString);

		if (unscrambledString.indexOf(SEPERATOR) == -1)
			throw new CorruptParameterException("DecodedURLParameters::decode - Checksum failed!!");
		String chk = unscrambledString.substring(0, unscrambledString.indexOf(SEPERATOR));
		long checksum = -1;
		try {
			checksum = Long.parseLong(chk);
		} catch (NumberFormatException e) {
			throw new CorruptParameterException("DecodedURLParameters::decode - Checksum failed!!");
		}
		String x = unscrambledString.substring(unscrambledString.indexOf(SEPERATOR) + 1);

		//throw CorruptParameterException wenn werte nicht gueltig 
		if (checksum != calculateChecksum(x)) {
			throw new CorruptParameterException("DecodedURLParameters::decode - Checksum failed!!");
		}
		setDecodeData(x);
		validate();
	}

	public String encode() throws IOException {
		String x = getEncodeData();
		long checksum = calculateChecksum(x);
		x = checksum + SEPERATOR + x;

		for (int i = 0; i < shaker; i++) {
			x = Scrambler.scramble(x);
		}

		// The result is ready to append to a query string as "dURLp=" followed by the encoded
		// text.
		return PARAMETER_ID + "=" + URLEncoder.encode(x, PARM_UTF_8);
	}
	
	public String encodeSimple() throws IOException {
		String x = getEncodeData();
		long checksum = calculateChecksum(x);
		x = checksum + SEPERATOR + x;

		for (int i = 0; i < shaker; i++) {
			x = Scrambler.scramble(x);
		}

		// Returns the scrambled text without URL encoding and without the parameter name.
		return x;
	}	

	private long calculateChecksum(String x) throws IOException {
		Adler32 adler32 = new Adler32();
		// Bytes come from the platform default charset; reading every byte through the
		// CheckedInputStream feeds them all into the Adler32 sum.
		CheckedInputStream cis = new CheckedInputStream(new ByteArrayInputStream(x.getBytes()), adler32);
		while (cis.read() != -1) {
		}

		return cis.getChecksum().getValue();
	}

	protected abstract String getEncodeData();
	protected abstract void setDecodeData(String data);
	protected abstract void validate() throws CorruptParameterException;
}
