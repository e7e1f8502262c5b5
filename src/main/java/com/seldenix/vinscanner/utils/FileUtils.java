/*
 * Reads and writes small text files in the app's private storage through the Context passed in, so
 * readAFileAsString can load what saveFilefromString stored under the same name. Both log failures
 * through Utils.logE and do not throw.
 */
package com.seldenix.vinscanner.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {
	
	/**
	 * readLine drops line breaks, so a file holding a, a newline, then b returns "ab". A missing
	 * or unreadable file returns null, and an empty file returns an empty string.
	 */
	public static String readAFileAsString(String filename, Context context) {
			String resultStr = null;
			StringBuilder stringBuilder = new StringBuilder();
			try (FileInputStream fis = context.openFileInput(filename);
					InputStreamReader inputStreamReader = new InputStreamReader(fis);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
				
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line);
				}
			}
			catch (FileNotFoundException e) {
				Utils.logE(e.toString());
				e.printStackTrace();
				return resultStr;
			}
			catch (IOException e) {
				Utils.logE(e.toString());
				e.printStackTrace();
				return resultStr;
			}
			
			resultStr = stringBuilder.toString();
			return resultStr;
		}
	
	public static void saveFilefromString(Context context, String content, String filename) {
		
		FileOutputStream fos;
		try {
			// MODE_PRIVATE replaces any existing file of that name instead of appending to it.
			fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos);
			outputStreamWriter.write(content);
			outputStreamWriter.flush();
			outputStreamWriter.close();
			fos.close();
		} catch (FileNotFoundException e) {
			Utils.logE(e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Utils.logE(e.toString());
			e.printStackTrace();
		}
	}
	
}
