/*
 * Connects a Qt Android activity to platform features that are reached through static methods:
 * reading the device's secure ID, taking a photo or picking one from the gallery, opening the
 * store listing, and running a license check. The static methods reach the activity through
 * m_instance, which the constructor sets, so the activity must be constructed before any of them
 * is called. onActivityResult tells camera and gallery results apart by request codes 1 and 2, and
 * in both cases writes the chosen image's path as one line to the text file whose path the caller
 * passed in. doCheck uses the mChecker and callback that initializeLicenseChecker builds, so that
 * method must run first. A failed check shows a dialog whose retry button runs the check again.
 */
package com.pelvara.starter.demo;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.qtproject.qt5.android.bindings.QtActivity;

public class AndroidExtras extends QtActivity
{
	/**
	 * Passed to LicenseChecker together with the policy when the checker is built.
	 */
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	/**
	 * Set by the constructor; every static method dereferences it, so a call made before the
	 * activity exists throws NullPointerException.
	 */
	private static AndroidExtras m_instance;
	/**
	 * Holds the path of the last camera output file; openCamera reads it to pick the next name,
	 * and onActivityResult re-encodes that file and reports its path.
	 */
	private static String cameraImagePath = "";
	private static String cameraImageName = "";
	/**
	 * Path of the text file that receives the result path; each camera or gallery call replaces it
	 * before launching its activity.
	 */
	private static String locationTXTPath = "";
	
	// Salt for the license cache obfuscator; replace with your own 20 random bytes.
	private static final byte[] SALT = new byte[] 

	{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0 };
	
	private LicenseChecker mChecker;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	
	public static String getDeviceUId() {
		    return Settings.Secure.getString(m_instance.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	
	
	public static void openCamera(String _locationTXTPath) {
		
		locationTXTPath = _locationTXTPath;
		// Concatenating with an empty string turns the Pictures directory File into its path
		// string.
		File newdir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"");
	    // if the directory doesn't exists, create it
	    if(!newdir.exists())
	    {
	        // create one directory
	        
	        newdir.mkdir();
	    	}
	    // Alternates between two fixed file names in the Pictures directory. From the empty start
	    // the else branch picks the second name; the next call sees a set path that does not end
	    // with the first name and picks the first; the call after that picks the second again. A
	    // new capture therefore does not overwrite the file from the capture just before it.
	    if(cameraImagePath.equals("")==false && cameraImagePath.endsWith("4f3yn9ya1z.jpg")==false ){
	    	cameraImagePath =  Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES)
					+ "/4f3yn9ya1z.jpg";
	    } else {
	    // image naming and path  to include sd card  appending name you choose for file
	    cameraImagePath =  Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES)
			+ "/5f2xk8ze4z.jpg";
	    }
	    // create new Intent
	    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // With EXTRA_OUTPUT set, the camera app writes the full-size photo to this file rather
	    // than returning only a thumbnail in the result intent.
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
	    // Request code 1 marks the result as a camera capture in onActivityResult.
	    m_instance.startActivityForResult(intent, 1);
	}
	
	public static void openGallery (String _locationTXTPath)
	{
		locationTXTPath = _locationTXTPath;
		Intent pickIntent = new Intent( Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
		// Request code 2 marks the result as a gallery pick.
		m_instance.startActivityForResult(pickIntent, 2);	
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that were cancelled or that carry any other request code match neither branch,
        // and nothing is written.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            try{
            	Bitmap orig = BitmapFactory.decodeFile(cameraImagePath);
            	// Re-encodes the captured photo as JPEG at quality 70, overwriting the same file;
            	// a photo that cannot be decoded is left as it is.
            	if (orig != null) {
            		// Writes back to the same path it decoded from, so the smaller JPEG replaces
            		// the camera's file.
            		FileOutputStream out = new FileOutputStream(cameraImagePath);
            		try {
            			orig.compress(Bitmap.CompressFormat.JPEG, 70, out); 
            		} finally {
            			out.close();
            		}
            	}
            	
            } catch (Exception e){}
            // Runs after the try block, so the path is still reported when decoding or re-encoding
            // fails.
            writePicturePathToTXT(cameraImagePath);
            
        }else if (requestCode == 2 && resultCode == RESULT_OK) {
        
         	 Uri selectedImage = data.getData();

             // Turns the picked content URI into a file path by querying only the DATA column and
             // reading it from the first row.
             String[] filePathColumn = { MediaStore.Images.Media.DATA };

             Cursor cursor = getContentResolver().query(selectedImage,
                     filePathColumn, null, null, null);
             cursor.moveToFirst();

             int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
             String picturePath = cursor.getString(columnIndex);
             cursor.close();
             writePicturePathToTXT(picturePath);
        }
    }

	/**
	 * Creates or truncates the target file and writes the path followed by a line separator. If
	 * the file cannot be opened, nothing is written and no exception reaches the caller.
	 */
	public void writePicturePathToTXT(String picturePath)
	{
		File file = new File(locationTXTPath);
		PrintWriter writer = null;
		try{
			writer = new PrintWriter(file);
			writer.println(picturePath);
		}catch(FileNotFoundException e)
		{
			
		}finally
		{
			// The writer stays null when the PrintWriter constructor throws, so there is nothing
			// to close.
			if (writer !=null)
				writer.close();
		}
		
		
	}
	
	public native static void activityResultFinished (String picturePath);
	
	
	public static void seeFullVersionOnGooglePlay ()
	{
		// Tries the store app's market URI first; if no activity can handle it, the same listing
		// opens over HTTPS in a browser.
		try {
		    m_instance.startActivity(new Intent(Intent.ACTION_VIEW, 
		    		Uri.parse("market://details?id=com.pelvara.starter")));
		} catch (ActivityNotFoundException anfe) {
			 m_instance.startActivity(new Intent(Intent.ACTION_VIEW, 
					 Uri.parse("https://play.google.com/store/apps/details?id=com.pelvara.starter")));
		}
	}

    public AndroidExtras ()
    {
       super();
       // Records this activity so that the static entry points can reach it.
       m_instance = this;
    }
    
    public static void initializeLicenseChecker() {
	    // Static entry point that forwards to the instance method, which needs this activity's
	    // context and package name.
	    m_instance.initializeLicenseCheckerNonStatic();
	}
	public void initializeLicenseCheckerNonStatic() {
    	// The policy caches responses through an AES-based wrapper keyed by SALT, the package name
    	// and this ANDROID_ID, which ties the cached license data to this app on this device.
    	String m_androidId = Settings.Secure.getString(m_instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    	mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// Try to use more data here. ANDROID_ID is a single point of attack.

		// Construct the LicenseChecker with a policy.
		mChecker = new LicenseChecker(
			this, new ServerManagedPolicy(this,
			    new AESObfuscator(SALT, getPackageName(), m_androidId)),
			BASE64_PUBLIC_KEY);
    }
    	
    
    
    /**
     * Handles the three possible outcomes of checkAccess; only a denial or an application error
     * changes what the user sees.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		public void allow(int policyReason) {
		    // Stops any response from acting once the activity has begun closing.
		    if (isFinishing()) {
			// If finishing, do nothing
			return;
		    }
		    // Should allow user access.
		}

		public void dontAllow(int policyReason) {
		    if (isFinishing()) {
			// If finishing, do nothing
				return;
			}

		    // The dialog cannot be cancelled, so its only button is the way out; that button calls
		    // doCheck() to run checkAccess again with the same callback.
		    AlertDialog.Builder builder = new AlertDialog.Builder(m_instance);

		    builder.setMessage(licenseErrorLabel)
		            .setCancelable(false)
		            .setPositiveButton(licenseErrorButtonLabel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                	doCheck();
		                    
		                }
		            });
		    AlertDialog alert = builder.create();
		    alert.show();
		}

		/**
		 * Shows the same retry dialog as a denial, with the same labels.
		 */
		public void applicationError(int errorCode) {
		    // There is a problem.
		    if (isFinishing()) {
			// If finishing, do nothing
			return;
		    }
		    AlertDialog.Builder builder = new AlertDialog.Builder(m_instance);

		    builder.setMessage(licenseErrorLabel)
		            .setCancelable(false)
		            .setPositiveButton(licenseErrorButtonLabel, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                	doCheck();
		                }
		            });
		    AlertDialog alert = builder.create();
		    alert.show();
		}

	}
    
    /**
     * Empty until doCheck(String) fills it, so both dialogs need that method to have run first.
     */
    String licenseErrorLabel = "";
    String licenseErrorButtonLabel = "";

	/**
	 * Picks the dialog text by language code: en, hu, mt, am, it and pl each have their own
	 * branch, mt adds a second line beneath the English text, and any other code falls back to
	 * English.
	 */
	public static void doCheck(String language)
	{
		if(language.equals("en")){
			m_instance.licenseErrorLabel = "License verification was not successful. Please check your internet connection, and try again.";
	    	m_instance.licenseErrorButtonLabel = "Try again";
		} else if (language.equals("hu")) {
			m_instance.licenseErrorLabel = "A licensz ellenörzése nem sikerült. Kérjük, csatlakozzon az internethez és próbálja újra.";
	    	m_instance.licenseErrorButtonLabel = "Újra";
		} else if(language.equals("mt")){
			m_instance.licenseErrorLabel = "License verification was not successful. Please check your internet connection, and try again.\n"
					+ "Mhemmx internet. Jekk jogħġbok erga’ pprova.";
	    	m_instance.licenseErrorButtonLabel = "Try again";
		}else if (language.equals("am")) {
			m_instance.licenseErrorLabel = "Լիցենզավորված տարբերակը հաջողված չէ: Խնդրում ենք ստուգեք ինտերնետ կապը և փորձեք կրկին";
	    	m_instance.licenseErrorButtonLabel = "Կրկին փորձել";
		} else if (language.equals("it")) {
			m_instance.licenseErrorLabel = "Verifica della licenza fallita. Controllare la connessione a Internet e riprovare.";
	    	m_instance.licenseErrorButtonLabel = "Riprova!";
		} else if (language.equals("pl")) {
			m_instance.licenseErrorLabel = "Weryfikacja licencji nie powiodła się.  Sprawdź swoje połączenie internetowe i spróbuj ponownie.";
	    	m_instance.licenseErrorButtonLabel = "Jeszcze raz!";
		}else {
			m_instance.licenseErrorLabel = "License verification was not successful. Please check your internet connection, and try again.";
	    	m_instance.licenseErrorButtonLabel = "Try again";
		}

		// mChecker is null until initializeLicenseChecker has run, so that call must come first.
		m_instance.mChecker.checkAccess(m_instance.mLicenseCheckerCallback);
	}
	/**
	 * Used by the retry button; it keeps the labels that the last doCheck(String) set.
	 */
	public void doCheck()
	{
		m_instance.mChecker.checkAccess(m_instance.mLicenseCheckerCallback);
	}
	
	public native static void licenseCheckFinished (String message);
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Finish the licensing service.
		mChecker.onDestroy();
	}
}
