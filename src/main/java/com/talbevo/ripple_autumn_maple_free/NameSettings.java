/*
 * Settings screen for the app's preferences, plus the static fields that mirror them. loadSettings
 * copies values from the preference file into those fields, either all at once (null key) or one
 * key at a time as this activity's change listener fires. onCreate binds the screen to a named
 * preference file, styles the rows, counts openings, wires click and change handlers, fills the
 * recommendation list from an asset file and creates an ad banner. A user photo goes through pick,
 * square crop and rescale across onRequestPermissionsResult and onActivityResult, ending as
 * ownimg.jpg in private storage with a timestamp written to ownphotoasbg.
 */
package com.talbevo.ripple_autumn_maple_free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.theme.IconPreference;
import app.wallpaper.ImageUtils;
import app.wallpaper.LinkClickHandler;
import app.wallpaper.SettingsChangeHandler;
import app.wallpaper.SettingsClickHandler;

import ads.AdBanner;

import com.brivirix.party.ThemePreference;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import crop.CropOptions;

public class NameSettings extends PreferenceActivity  implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	/**
	 * Current setting values, held in static fields. Each keeps the default given here until
	 * loadSettings reads its key, and keeps its value when the key is absent, because the current
	 * value is passed as the fallback.
	 */
	public static boolean touchAdd = true;
	public static boolean bgScroll = true;
	public static boolean flipWind = true;
	public static boolean translucent = true;
	public static int bgBrightness=6;

	public static boolean trueColor;
	public static int bgBlur;
	public static boolean notify;
	/**
	 * Largest side, in pixels, for the saved photo. onCreate lowers it to 1024 on small displays,
	 * and the crop result is scaled to 2048 only while this is 2048 or more.
	 */
	public static int imageMaxSize = 2048;
	public static boolean showStars=true;
	public static int starCount = 4;
	public static int starSize = 4;
	public static boolean showBubbles=false;
	public static int bubbleCount = 4;
	public static int bubbleSize = 4;
	public static String moneyBackground = "01_Railway.jpg";
	public static int moneyMove = 2;
	public static int moneySize = 6;
	public static int moneyAmount = 8;
	public static int windDir = -1;
	public static String useTheme = "DF";
	public static String myThemeName = "FFFF00";
	/**
	 * Created at the end of onCreate; the lifecycle methods forward resume, pause and destroy to
	 * it.
	 */
	public AdBanner adController;
	

	/**
	 * Resolves fileName inside the app's private files directory, the same directory openFileInput
	 * and openFileOutput use, so a path built here names the file those calls read or write.
	 */
	public static String filePath(Context ctx, String fileName) {
		File dirFiles = ctx.getFilesDir();
		File f = new File(dirFiles, fileName);
		return f.getAbsolutePath();
	}
	
	/**
	 * Called after a value in the registered file changes; passing the changed key makes
	 * loadSettings refresh only that field.
	 */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		loadSettings(sharedPreferences,key);
	}
	
	/**
	 * A null key reloads every field; any other key reloads only the field it matches, and an
	 * unknown key changes nothing. List values are stored as strings and parsed with
	 * Integer.parseInt, with the current value as text for the fallback, so a missing key keeps
	 * the field as is, while a stored value that is not a decimal integer throws
	 * NumberFormatException out of this method.
	 */
	public static void loadSettings(SharedPreferences sharedPreferences, String key) {
		
		if(key==null || key.equals("name_mytheme")) myThemeName = sharedPreferences.getString("name_mytheme", myThemeName);
		if(key==null || key.equals("usetheme")) useTheme = sharedPreferences.getString("usetheme", useTheme);
		if(key==null || key.equals("winddir")) windDir = Integer.parseInt(sharedPreferences.getString("winddir", ""+windDir));
		if(key==null || key.equals("truecolor")) trueColor = sharedPreferences.getBoolean("truecolor", trueColor);
		if(key==null || key.equals("bgblur")) bgBlur = Integer.parseInt(sharedPreferences.getString("bgblur", ""+bgBlur));
		if(key==null || key.equals("bgscroll")) bgScroll = sharedPreferences.getBoolean("bgscroll", bgScroll);
		if(key==null || key.equals("bgbrightness")) bgBrightness = Integer.parseInt(sharedPreferences.getString("bgbrightness", ""+bgBrightness));
		if(key==null || key.equals("flipwind")) flipWind = sharedPreferences.getBoolean("flipwind", flipWind);
		if(key==null || key.equals("touchadd")) touchAdd = sharedPreferences.getBoolean("touchadd", touchAdd);
		if(key==null || key.equals("translucent")) translucent = sharedPreferences.getBoolean("translucent", translucent);
		if(key==null || key.equals("star_show")) showStars = sharedPreferences.getBoolean("star_show", showStars);
		if(key==null || key.equals("star_count")) starCount = Integer.parseInt(sharedPreferences.getString("star_count", ""+starCount));
		if(key==null || key.equals("star_size")) starSize = Integer.parseInt(sharedPreferences.getString("star_size", ""+starSize));
		if(key==null || key.equals("bubble_show")) showBubbles = sharedPreferences.getBoolean("bubble_show",showBubbles);
		if(key==null || key.equals("bubble_count")) bubbleCount = Integer.parseInt(sharedPreferences.getString("bubble_count", ""+bubbleCount));
		if(key==null || key.equals("bubble_size")) bubbleSize = Integer.parseInt(sharedPreferences.getString("bubble_size", ""+bubbleSize));
		if(key==null || key.equals("noti")) notify = sharedPreferences.getBoolean("noti", notify);
		
		if(key==null || key.equals("moneybg")) moneyBackground = sharedPreferences.getString("moneybg", moneyBackground);
		if(key==null || key.equals("moneymove")) moneyMove = Integer.parseInt(sharedPreferences.getString("moneymove", ""+moneyMove));
		if(key==null || key.equals("moneysize")) moneySize = Integer.parseInt(sharedPreferences.getString("moneysize", ""+moneySize));
		if(key==null || key.equals("moneyamt")) moneyAmount = Integer.parseInt(sharedPreferences.getString("moneyamt", ""+moneyAmount));
		
	}
	

    @Override
public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name is set before the preferences are added so that they read and write that
        // file; the listener is then registered on the same file.
        getPreferenceManager().setSharedPreferencesName("ffname20190724");
        addPreferencesFromResource(R.xml.settingscreen);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setContentView(R.layout.settings);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
		// Only displays below 1000 pixels on both sides lower the limit: 800x480 gives 1024, while
		// 720x1280 keeps 2048 because its height is not below 1000.
		if(width<1000 && height<1000) imageMaxSize = 1024;


	    final String [] catNames = new String[] {
	    		"general",
	    		"money",
	    		"galaxy",
	    		"background"
	    	};

	    {
	    	// Gives every preference in these four categories the custom row layout; each category
	    	// must exist in settingscreen, since a missing one leaves cat null and the loop
	    	// throws.
	    	for(String catName: catNames) {
	    		PreferenceGroup cat = (PreferenceCategory) findPreference(catName);
	    		int count = cat.getPreferenceCount();
	    		for(int i=0;i<count;++i) {
	    			cat.getPreference(i).setLayoutResource(R.layout.preference_layout);
	    		}
	    	}
		}

	    // Counts screen openings in a one-byte file: the stored byte is read (0 if the file is
	    // missing or empty), incremented and written back, capped at 100. A first run writes 1,
	    // and a stored 100 stays 100. Failures at any step are swallowed so they do not stop
	    // onCreate.
	    byte [] data = new byte[1];
	    data[0] = 0; 
	    try {
	        FileInputStream fis = openFileInput("opencount.dat");
	        try {
	            fis.read(data);
	        } catch (Exception ex) {} finally {
		    	try {
		    		fis.close();
		    	} catch (Exception ex) {
		    	}
	    	}
	    } catch (Exception ex) {}
	    try {
	        FileOutputStream fos = openFileOutput("opencount.dat", MODE_PRIVATE);
	        try {
	            fos.write(data[0] + 1 > 100 ? 100 : data[0] + 1);
	        } catch (Exception ex) {} finally {
		    	try {
		    		fos.close();
		    	} catch (Exception ex) {
		    	}
	    	}
	    } catch (Exception ex) {}
        
		// Handlers are attached by key; the casts need usetheme to be a ThemePreference and
		// moneybg a ListPreference in the loaded XML.
		ThemePreference useThemePref = (ThemePreference) findPreference("usetheme");
		useThemePref.setOnPreferenceChangeListener(new SettingsChangeHandler(this,0));

		Preference ownPhoto = findPreference("bgown");
		ownPhoto.setOnPreferenceClickListener(new SettingsClickHandler(this,0));

		Preference rateApp = findPreference("rateus");
		rateApp.setOnPreferenceClickListener(new SettingsClickHandler(this,1));

		Preference privacyPolicy = findPreference("privacy");
		privacyPolicy.setOnPreferenceClickListener(new SettingsClickHandler(this,2));
		
		ListPreference moneyBG = (ListPreference) findPreference("moneybg");
		moneyBG.setOnPreferenceChangeListener(new SettingsChangeHandler(this,1));

		// A failure while building the recommendation list is ignored, so the banner below is
		// still created.
		try {
			setupAdPreferences();
		} catch (Exception ex) {
		}

		adController = App.adManager.createBannerAd(
			(FrameLayout)findViewById(R.id.ad_view_container),
			this);

	}

	/**
	 * Fills one of two recommendation categories from an asset properties file and removes the
	 * other. Entries are read as ad.title.N, ad.url.N and ad.icon.N for N = 0, 1, 2 and so on, and
	 * reading stops at the first N where any of the three is missing or the icon fails to load.
	 */
	public final void setupAdPreferences() {

		// Apps that request INTERNET show the recommendations at the top
		boolean hasAdPermission = false;
		// A failed lookup, or a package with no requested permissions, leaves hasAdPermission
		// false and so selects the paid file and the bottom category.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
			String [] permissions = info.requestedPermissions;
			for(String p: permissions) {
				if(p.indexOf("INTERNET")>=0) {
					hasAdPermission = true;
					break;
				}
			}
		} catch(Exception ex) {}
			
		AssetManager am = getAssets();
	    PreferenceCategory recommendTop = (PreferenceCategory) findPreference("recommend_top");
	    PreferenceCategory recommendBottom = (PreferenceCategory) findPreference("recommend_bottom");
	    recommendTop.setTitle("App by Example Studio");
	    recommendBottom.setTitle("App by Example Studio");

		InputStream istr = null;
		// The permission decides both the file and the target: ad/ad.ini feeds recommend_top,
		// ad/adpaid.ini feeds recommend_bottom.
		String fname = hasAdPermission ? "ad/ad.ini" : "ad/adpaid.ini";
		
		int count = 0;
		
		try {
			istr = am.open(fname);
			Properties props = new Properties();
			props.load(istr);
			
			// count rises only after an entry is added, so it ends equal to the number of rows
			// shown: with entries 0 and 1 complete and entry 2 lacking a url, two rows are added
			// and count is 2.
			for(;;) {
				String title = props.getProperty("ad.title."+count);
				String url = props.getProperty("ad.url."+count);
				Bitmap bmp = ImageUtils.loadAssetBitmap(this, "ad/"+props.getProperty("ad.icon."+count));
				if(title!=null && url!=null && bmp!=null) {
					IconPreference pref = new IconPreference(this);
					pref.setTitle(title);
					pref.setIcon(new BitmapDrawable(bmp));
					pref.setOnPreferenceClickListener(new LinkClickHandler(this, url, 0));
					if(hasAdPermission) {
						recommendTop.addPreference(pref);
					}
					else {
						recommendBottom.addPreference(pref);
					}
				}
				else {
					System.out.println("******************** title="+title);
					System.out.println("******************** url="+url);
					System.out.println("******************** bmp="+bmp);
					break;
				}
				++count;
			}

		} catch (Exception ex) {
		} finally {
			// This also runs when the asset is missing or loading throws, so the categories are
			// trimmed in that case too.
			if (istr != null) {
				try {
					istr.close();
				} catch (Exception e) {
				}
			}

		    PreferenceScreen prefMain = (PreferenceScreen) findPreference("prefmain");
			// No entries removes both categories; otherwise only the one that received no rows is
			// removed.
			if(count==0) {
				prefMain.removePreference(recommendTop);
				prefMain.removePreference(recommendBottom);
			}
			else if(hasAdPermission) {
				prefMain.removePreference(recommendBottom);
			}
			else {
				prefMain.removePreference(recommendTop);
			}
		}
	}
	
    @Override
	public final void onResume() {
		super.onResume();
		// The null checks let these lifecycle calls run when no banner object was stored.
		if(adController!=null) {
			adController.resume();
		}
	}
	
	@Override
	public final void onPause() {
		// The banner is paused before the superclass pause, and onDestroy likewise destroys it
		// before the superclass call.
		if(adController!=null) {
			adController.pause();
		}
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		if(adController!=null) {
			adController.destroy();
		}
		super.onDestroy();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, 
            String permissions[], int[] grantResults) {
    	// For code 1001, a grant creates an empty ownimgtmp.jpg and opens the image picker under
    	// requestPick, and a denial does nothing. For code 1003, a denial or an empty result
    	// unchecks keymusicon. Other codes are ignored.
    	switch (requestCode) {
    		case 1001: {
    			if (grantResults.length > 0
    					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    		        try {
    		        	// createNewFile does nothing if the file already exists; any failure here
    		        	// is ignored and the picker still opens.
    		        	File f = new File(filePath(this, "ownimgtmp.jpg"));
    		        	f.createNewFile();
    		        } catch(Exception ex) {
    		        	
    		        }
    		    	Intent intent = new Intent(Intent.ACTION_PICK);
    		    	intent.setType("image/*");
    		    	startActivityForResult(intent, requestPick);
    			} 
    			return;
    		}
			case 1003: {
				if(grantResults.length<=0 || grantResults[0]!=PackageManager.PERMISSION_GRANTED) {
					CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference("keymusicon");
					checkBoxPreference.setChecked(false);
				}
			}
    	}
    }
	
	/**
	 * Evaluates to 70, and requestGallery to 71. Both must differ from UCrop.REQUEST_CROP, the code
	 * used for the crop result.
	 */
	public static final int requestPick = UCrop.REQUEST_CROP + 1;
	public static final int requestGallery = requestPick + 1;
	
	/**
	 * Flow: a picked image is cropped to a square into ownimgtmp.jpg (UCrop.REQUEST_CROP). The crop is
	 * then scaled and saved as ownimg.jpg. A gallery result is copied as is. On a failure nothing
	 * is saved, and the user is told.
	 */
	@Override
public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results for every request code stop here.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode==requestPick) {
	    	if(data!=null) {

	            try {
		            String fileName = "ownimgtmp.jpg";
		            String fileHome = filePath(this, fileName);
		            File tmp = new File(fileHome);
		        	Uri sourceUri = data.getData();
		        	Uri destinationUri = Uri.fromFile(tmp);
		        	// The URI's own path is used when it names an existing file; otherwise the
		        	// MediaStore DATA column is queried for a path. If neither gives an existing
		        	// file, no crop starts and no message is shown.
		        	String path = sourceUri.getPath();
		        	boolean res = path != null && new File(path).exists(); 
		            if(!res) {
		            	String[] cols = {
		            			android.provider.MediaStore.Images.Media.DATA			            			
		            	};
		            	try (Cursor cur = getContentResolver().query(sourceUri, cols, null, null, null)) {
		            		// An empty or null cursor makes these calls throw, which the outer
		            		// catch turns into the error toast.
		            		cur.moveToFirst();
		            		int idx = cur.getColumnIndex(cols[0]);
		            		path = cur.getString(idx);
		            	}
		            	res = path != null && new File(path).exists();
		            }
		            if(res) {
		    			View root = findViewById(R.id.settingsroot);
		    			CropOptions cropOpt = new CropOptions(26);
		    			int toolbarColor = root.getDrawingCacheBackgroundColor();
		    			cropOpt.optionsBundle.putInt("com.yalantis.ucrop.ToolbarColor", toolbarColor);
		
			        	Intent intent = new Intent();
			        	Bundle bundle = new Bundle();
		            	bundle.putParcelable("com.yalantis.ucrop.InputUri", sourceUri);
		            	bundle.putParcelable("com.yalantis.ucrop.OutputUri",destinationUri);
		            	// Equal X and Y ratios make the crop square, which the scaling step below
		            	// depends on.
		            	bundle.putFloat("com.yalantis.ucrop.AspectRatioX", /*width*/1);
		            	bundle.putFloat("com.yalantis.ucrop.AspectRatioY", /*height*/1);
		            	// putAll comes last, so any key in the options bundle that matches one set
		            	// above replaces it.
		            	bundle.putAll(cropOpt.optionsBundle);
			        	intent.setClass(this, UCropActivity.class);
			        	intent.putExtras(bundle);
						startActivityForResult(intent, UCrop.REQUEST_CROP);
		            }
	            } catch(Exception ex) {
	            	Toast.makeText(this, R.string.errownbg, Toast.LENGTH_LONG).show();
	            }
	    	}
	    } else if(requestCode==UCrop.REQUEST_CROP) {
        	Uri resultUri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
            final String resultPath = resultUri.getPath();
        	File f = new File(filePath(this, "ownimg.jpg"));
        	Bitmap bm;
			try {
				bm = BitmapFactory.decodeFile(resultUri.getPath());
	            if(bm!=null) {
	            	// Both axes are scaled to maxScale, turning the square crop into a square of
	            	// that size: a 1500x1500 crop scales by 1024/1500, about 0.683, to 1024x1024,
	            	// and a 600x600 crop is enlarged to 1024x1024. 2048 applies only to crops at
	            	// least 2048 wide while imageMaxSize is 2048 or more.
	            	int maxScale = (bm.getWidth()>=2048 && NameSettings.imageMaxSize>=2048) ? 2048 : 1024;
	            	int imgWidth = bm.getWidth();
	            	int imgHeight = bm.getHeight();
	            	float scaleWidth = ((float) maxScale) / imgWidth;  
	            	float scaleHeight = ((float) maxScale) / imgHeight; 
	            	Matrix matrix = new Matrix();  
	            	matrix.postScale(scaleWidth, scaleHeight);
	            	Bitmap bmScaled = Bitmap.createBitmap(bm, 0, 0, imgWidth, imgHeight, matrix, false);
	            	
	            	FileOutputStream fos = openFileOutput("ownimg.jpg", MODE_PRIVATE);
	                // JPEG at quality 95 into the private ownimg.jpg, replacing any earlier file.
	                bmScaled.compress(Bitmap.CompressFormat.JPEG, 95, fos);
	            	fos.close();
	                bmScaled.recycle();
	                
	                SharedPreferences sp = getPreferenceManager().getSharedPreferences();
	            	SharedPreferences.Editor edit = sp.edit();
	            	// A fresh timestamp makes the stored value differ on every save, so change
	            	// listeners on this file are notified even when the same photo is saved again;
	            	// commit writes synchronously.
	            	edit.putLong("ownphotoasbg", System.currentTimeMillis());
	            	edit.commit();
	            } else {
	            	// An undecodable crop goes through the same catch, so the user sees the error
	            	// toast and nothing is saved.
	            	throw new IOException("the crop can't be decoded");
	            }
	            bm.recycle();
			} catch (Exception e) {
				Toast.makeText(this, R.string.errownbg, Toast.LENGTH_LONG).show();
			}
	    } else if(requestCode==requestGallery) {
    		// Let's read picked image data - its URI

	    	Uri resultUri = data.getData();
	        InputStream is = null;
	        FileOutputStream fos = null;
	        try {
		    	is = getContentResolver().openInputStream(resultUri);
            	fos = openFileOutput("ownimg.jpg", MODE_PRIVATE);
                    int size;
                    byte[] buf = new byte[1024];
                    // read returns -1 at end of stream, which ends the loop; the bytes are copied
                    // unchanged in 1024-byte chunks, whatever the image format.
                    while ((size = is.read(buf)) > 0) {
            		  fos.write(buf, 0, size);
                    }
	                is.close();
	            	fos.flush();
	            	fos.close();
	                SharedPreferences sp = getPreferenceManager().getSharedPreferences();
	            	SharedPreferences.Editor edit = sp.edit();
	            	edit.putLong("ownphotoasbg", System.currentTimeMillis());
	            	edit.commit();
		    } catch (IOException e) {
				Toast.makeText(this, R.string.errownbg, Toast.LENGTH_LONG).show();
			} finally {
				// The streams are closed after a failed read or write too.
				try { is.close(); } catch (Exception ex) { }
				try { fos.close(); } catch (Exception ex) { }
			}
    	}
    }

}
