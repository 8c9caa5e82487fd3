/*
 * Stores hearing profiles as plain text files in a profiles folder under the app's external files
 * directory, one file per profile, named after it. setProfile writes twelve integers, one per
 * line, in right-ear then left-ear order from 250 to 8000. setNfcId appends an id after them, and
 * getProfile reads only the first twelve lines back into a Profile. Every method rebuilds the
 * folder path and calls mkdir, so any of them can be called first.
 */
package com.zenrelor.acehearing.utility;

import android.content.Context;

import com.zenrelor.acehearing.Profile;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

public class ProfileStorageUtil {
	/**
	 * Returns bare file names, oldest first, because the comparator orders by ascending
	 * lastModified.
	 */
	public static String[] getProfiles(Context context){
		// get directory for storage
		File rootdirectory = context.getExternalFilesDir(null);
		String profileDirPath = rootdirectory.getAbsolutePath()+"/profiles";
		File profileDir = new File(profileDirPath);
		profileDir.mkdir();
		
		// retrieve files and sort by file last modified time
		File[] files = profileDir.listFiles();
		Arrays.sort(files, new Comparator<File>(){
		    public int compare(File o1, File o2) {

		        if (o1.lastModified() > o2.lastModified()) {
		            return 1;
		        } else if (o1.lastModified() < o2.lastModified()) {
		            return -1;
		        } else {
		            return 0;
		        }
		    }

		});
		String[] list_return = new String[files.length];
		
		int i = 0;
		for(File file : files){
			list_return[i++] = file.getName();
		}
        
        return list_return;
    }
	
	// register a profile according to given profile name 
	public static String setProfile(Context context, String profileName, int right250, int right500, int right1000,
			int right2000, int right4000, int right8000, int left250, int left500, 
			int left1000, int left2000, int left4000, int left8000)
	{
		// get the directory for storage
		File rootdirectory = context.getExternalFilesDir(null);
		String profileDirPath = rootdirectory.getAbsolutePath()+"/profiles";
		new File(profileDirPath).mkdir();
		
		// check whether profile name is valid
		if(profileName.equals("") || profileName.contains("/")){
			// An empty name, or one containing "/" that would point into a subfolder, is replaced
			// by the current time formatted as yyyy-MM-dd HH_mm_ss.
			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH_mm_ss"); 
			profileName = sdf.format(Calendar.getInstance().getTime());
		}

		// check whether profile name conflicts with other file
		File tryFileName = new File(profileDirPath+"/"+profileName);
		try {
			// createNewFile returns false when a file of that name already exists, so an existing
			// profile is not overwritten by name. The timestamp name is used instead, and the
			// caller learns it from the return value.
			if(tryFileName.createNewFile() == false){
				SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH_mm_ss"); 
				profileName = sdf.format(Calendar.getInstance().getTime());
			}
		} catch (IOException e) {
			e.printStackTrace();
			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH_mm_ss"); 
			profileName = sdf.format(Calendar.getInstance().getTime());
		}
		
		String FILENAME = profileDirPath+"/"+profileName;
		FileWriter profile = null;
		try {
			// write profile data into a file
			profile = new FileWriter(FILENAME, false);
			profile.write(right250+"\n");
			profile.write(right500+"\n");
			profile.write(right1000+"\n");
			profile.write(right2000+"\n");
			profile.write(right4000+"\n");
			profile.write(right8000+"\n");
			profile.write(left250+"\n");
			profile.write(left500+"\n");
			profile.write(left1000+"\n");
			profile.write(left2000+"\n");
			profile.write(left4000+"\n");
			// No newline follows the last value. setNfcId starts its write with one, so the id
			// lands on its own line.
			profile.write(left8000+"");
			profile.flush(); 
			profile.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(profile);
		}
		
		return profileName;
	}
	
	// read the profile by given profile name, return a Profile object
	public static Profile getProfile(Context context, String profileName)
	{
		// If the file has fewer than twelve lines, the missing values stay 0.
		int[] resultArray = new int[12];
		
		// get storage directory
		File rootdirectory = context.getExternalFilesDir(null);
		String profileDirPath = rootdirectory.getAbsolutePath()+"/profiles";
		new File(profileDirPath).mkdir();
	
		String FILENAME = profileDirPath+"/"+profileName;
		BufferedReader profile = null;
		try {
			// get the profile file
			profile = new BufferedReader(new FileReader(FILENAME));
		    String eachLine = null;
		    int index = 0;
		    
		    // read data to resultArray
		    while((eachLine = profile.readLine()) != null){
		    	eachLine = eachLine.trim();
		    	// Lines after the twelfth, such as an appended NFC id, are read but not parsed. A
		    	// non-numeric line among the first twelve makes parseInt throw
		    	// NumberFormatException, which is not caught here.
		    	if(index<12)resultArray[index++] = Integer.parseInt(eachLine);
		    }
			profile.close();
			
		} catch (FileNotFoundException e) {
			// A missing or unreadable file yields null rather than a Profile, so callers must
			// check for it.
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(profile);
		}
			
		return new Profile(profileName, resultArray[0], resultArray[1], resultArray[2], resultArray[3], resultArray[4], resultArray[5],
						resultArray[6], resultArray[7], resultArray[8], resultArray[9], resultArray[10], resultArray[11]);
	}
	
	// remove profile file according to given profile name
	public static boolean removeProfile(Context context, String profileName)
	{
		boolean isSuccess = false;
		// get the storage 
		File rootdirectory = context.getExternalFilesDir(null);
		String profileDirPath = rootdirectory.getAbsolutePath()+"/profiles";
		new File(profileDirPath).mkdir();
		String FILENAME = profileDirPath+"/"+profileName;
		File profile = new File(FILENAME);
		// A file that is already absent counts as removed; false comes only from a failed delete.
		if(profile.exists()){
			isSuccess = profile.delete();
		}
		else{
			isSuccess = true;
		}
		return isSuccess;
	}
	
	// remove all profiles within appFolder
	public static void removeAllProfiles(Context context)
	{
		// get profile
		File rootdirectory = context.getExternalFilesDir(null);
		String profileDirPath = rootdirectory.getAbsolutePath()+"/profiles";
		File profileDir = new File(profileDirPath);
		profileDir.mkdir();
		// list names every entry in the folder, so anything stored there is deleted. The result of
		// each delete is ignored.
		String[] list_profile = profileDir.list();

		// delete each profile
		for(String profileName : list_profile)
		{
			File profile = new File(profileDirPath+"/"+profileName);
			if(profile.exists()){
				profile.delete();
			}
		}
	}

	/**
	 * Opens the file in append mode, so the id follows the twelve values and each call adds
	 * another id. getProfile skips all of them.
	 */
	public static void setNfcId(Context context, String profileName, String id) {
		// get storage directory
		File rootdirectory = context.getExternalFilesDir(null);
		String profileDirPath = rootdirectory.getAbsolutePath()+"/profiles";
		new File(profileDirPath).mkdir();
	
		String FILENAME = profileDirPath+"/"+profileName;
		FileWriter profile = null;
		try {
			// append an NFCid to profile data
			profile = new FileWriter(FILENAME, true);
			profile.write("\n"+id+"\n");
			profile.flush();
			profile.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(profile);
		}
	}

	// Closes a profile file after a failed write or read too; closing twice does nothing.
	private static void close(Closeable file) {
		if (file != null)
			try {
				file.close();
			} catch (IOException e) {
			}
	}
}
