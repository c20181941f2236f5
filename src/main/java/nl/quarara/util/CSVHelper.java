/*
 * Reads CSV-like text held in memory as UTF-8 bytes and steps through it one line and one value at
 * a time. The whole input is split into lines up front. A cursor pair then moves through it:
 * lineIndex points to the next line, and values/valueIndex hold the current line's fields. A line
 * must be read before its values can be read.
 */
package nl.quarara.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class CSVHelper {
	
	private byte[] bytes;
	/**
	 * Matched literally because of Pattern.quote, so a regex character such as "|" works as a
	 * plain separator.
	 */
	private String separator = ";";
	private ByteArrayInputStream stream; 
	private String bigString;
	private String[] lines;
	private String[] values;
	int lineIndex;
	int valueIndex = 0;

	public CSVHelper( byte[] bytes) {
		this.bytes = bytes;
		stream = new ByteArrayInputStream(bytes); 
		// BufferedReader.lines() accepts \n, \r\n or \r, so all line endings come out the same
		// after rejoining with \n.
		bigString = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).lines().collect(Collectors.joining("\n"));
		lines = bigString.split("\n");
	}
	
	// Only the first line is checked: it must contain more than two values.
	public boolean isCSV() throws Exception {
		if (lines.length > 0) {
			// Empty input still gives one empty line, which splits into a single value, so the
			// result is false.
			String[] values = lines[0].split(Pattern.quote(separator));
			// Example: "a;b;c" gives 3 values and returns true, while "a;b" returns false.
			// String.split drops trailing empty fields, so "a;b;;" also returns false.
			return values.length > 2;
		}
		return false;
	}
	
	public String[] readFirstLine() throws Exception {
		lineIndex = 0;
		String line = lines[lineIndex];
		values = line.split(Pattern.quote(separator));
		lineIndex++;
		return values;
	}

	public String[] readNextLine() throws Exception {
		if (lineIndex < lines.length) {
			String line = lines[lineIndex];
			values = line.split(Pattern.quote(separator));
			lineIndex++;
			return values;
		}
		// Past the last line this returns null and leaves values unchanged.
		return null;
	}
	
	public String readFirstValue() throws Exception {
		valueIndex = 0;
		// values is only set by readFirstLine or readNextLine, so one of them must be called
		// first.
		String value = values[0];
		valueIndex = 1;
		return value;
	}
	
	
	public String readNextValue() throws Exception {
		if (valueIndex < values.length) {
			String value = values[valueIndex];
			valueIndex++;
			return value;
		}
		return null;
	}
	
	public boolean hasMoreLines() throws Exception {
		return lineIndex < lines.length;
	}
	
	public boolean hasMoreValues() throws Exception {
		return valueIndex < values.length;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public static void main(String[] args) throws Exception {
		String filename = "testCSV.csv";
		// The MIME type result is only printed and does not affect parsing.
		File myFile = new File("c:\\"+filename);
		byte[] byteArray = new byte[(int) myFile.length()];

		try (FileInputStream inputStream = new FileInputStream(myFile)) {
			inputStream.read(byteArray);
		}
		MimeTypeHelper helper = new MimeTypeHelper();
		String mimeType = helper.getMimeType(byteArray, filename);
		System.out.println(mimeType);

		CSVHelper reader = new CSVHelper(byteArray);
		System.out.println(reader.isCSV());

		System.out.println(Arrays.toString(reader.readFirstLine()));
		System.out.println(reader.readFirstValue());

		while (reader.hasMoreValues()) {
			System.out.println(reader.readNextValue());
		}		
		
		while (reader.hasMoreLines()) {
			System.out.println(Arrays.toString(reader.readNextLine()));
			System.out.println(reader.readFirstValue());
			
			while (reader.hasMoreValues()) {
				System.out.println(reader.readNextValue());
			}		
		}

	}

}
