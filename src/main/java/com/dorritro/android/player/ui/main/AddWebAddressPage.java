/*
 * Lets the user add a new online video entry or edit a stored one, made of a name, a URL, a media
 * class chosen in a spinner and an icon. onCreate wires the views and listeners, resets the
 * working fields, prepares a thumbnail folder on external storage and, when the launching intent
 * carries data, loads the stored item to edit. startIconCrop asks an image picker for a cropped
 * picture, and onActivityResult decodes it into customIcon. saveInput then checks the fields,
 * picks the icon and hands the item to MediaItemStore as an add or an update.
 */
package com.dorritro.android.player.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorritro.android.player.data.model.OnlineVideoItem;
import com.dorritro.android.player.util.Constants;
import com.dorritro.android.player.util.Logger;
import com.dorritro.android.player.pro.R;

import java.io.File;

public class AddWebAddressPage extends Activity {
	
	
	
	
	EditText nameInput;
	EditText addressInput;
	ImageView iconImage;
	private final int stateIdle  = 0;
	private final int stateActive  = 1;
	// data
	String inputName = null;
	String inputUrl = null;
	/**
	 * Media class of the entry: saveInput maps 0, 1 and 2 to their own default icons and any other
	 * value to a fourth one, and in edit mode onCreate uses it directly as the spinner position.
	 */
	int mediaType = 0;
	Bitmap customIcon = null;
	// Dir of temp file , as image cache
	String tempDir = "/mnt/sdcard/";
	
	private View cancelButton;
	private View okButton;
	// tmpFile
	File customIconFile = null;
	/**
	 * Set once a cropped image has come back; saveInput uses customIcon as the item's icon only
	 * when this is true and the bitmap is not null.
	 */
	boolean hasCustomIcon = false;
	//that for update;
	boolean isEditMode = false;
	/**
	 * Path the edited item had when loaded, passed to MediaItemStore.isValidForUpdate together
	 * with the edited item.
	 */
	String originalPath = null;
	/**
	 * Store id parsed from the launching intent's data; the target of MediaItemStore.update.
	 */
	int editId = 0;
	/**
	 * Icon the edited item had when loaded; saveInput keeps it unless a custom icon was picked or
	 * iconChanged is true.
	 */
	Bitmap editIcon = null;
	// CLASS TYPE DROP DOWN LIST SELECTOR
	private Spinner classSpinner;
	
	boolean defaultIconShown = true;
	boolean iconChanged = false;

	/*
	 * READS THE INPUTS AND ADDS OR UPDATES THE ITEM, RETURNS TRUE WHEN SAVED
	 */
	boolean saveInput(){
		boolean saved = false;
		inputName = nameInput.getText().toString();
		// Checks run in this order: name, then URL, then URL scheme; each failure shows its own
		// toast and leaves saved false.
		if(inputName != null && inputName.length() > 0){
			inputUrl = addressInput.getText().toString();
			if(inputUrl != null && inputUrl.length() > 0){
				if(!inputUrl.contains("http://") && !inputUrl.contains("https://") && !inputUrl.contains("rtsp://")){
					Logger.info("<AddWebAddressPage>","input url is not correcte ");
					Toast.makeText(this, R.string.info_onlinevideo_url_format_error, Toast.LENGTH_LONG).show();
				}else{
					OnlineVideoItem item = new OnlineVideoItem();
					item.setName(inputName);
					item.setPath(inputUrl);
					item.setMediaType(mediaType);
					// A custom icon wins; otherwise a default is picked by mediaType, e.g.
					// mediaType 2 gives online_class_tv.
					if(hasCustomIcon && customIcon != null){
						item.icon = customIcon;
					}else{
						// DEFAULT ICON BY CLASS TYPE
						if(mediaType == 0){
							customIcon = BitmapFactory.decodeResource(getResources(), R.drawable.online_class_stream);
						}else if(mediaType == 1){
							customIcon = BitmapFactory.decodeResource(getResources(), R.drawable.online_class_camera);
						}else if(mediaType == 2){
							customIcon = BitmapFactory.decodeResource(getResources(), R.drawable.online_class_tv);
						}else{
							customIcon = BitmapFactory.decodeResource(getResources(), R.drawable.online_class_websit);
						}
						item.icon = customIcon;
						// KEEP THE OLD ICON WHEN EDITING AND THE ICON WAS NOT CHANGED
						if(isEditMode && !iconChanged){
							item.icon = editIcon;
						}
					}
					// If the store rejects the item, the method returns false here without showing
					// a toast of its own.
					if(isEditMode){
						if(!MediaItemStore.isValidForUpdate(item, originalPath)){
							return saved;
						}
						MediaItemStore.update(item, editId);
					}else{
						if(!MediaItemStore.isValidForAdd(item)){
							return saved;
						}
						MediaItemStore.add(item);
					}
					Logger.info("<AddWebAddressPage>","result: name=" + item.getName() + " path=" + item.getPath() + " mediatype=" + item.getMediaType());
					saved = true;
				}
			}else{
				Logger.info("<AddWebAddressPage>","input url is null ");
				Toast.makeText(this, R.string.info_add_website_url_null, Toast.LENGTH_LONG).show();
			}
		}else{
			Logger.info("<AddWebAddressPage>","input file name is null ");
			Toast.makeText(this, R.string.info_add_website_name_null, Toast.LENGTH_LONG).show();
		}
		return saved;
	}

	// START THE ACTION TO A
	// BOJECT WHICH CAN EDIT IMAGE
	public final void startIconCrop(int width , int height){
        // The picker result comes back to onActivityResult under request code 1, and the cropped
        // JPEG is written through EXTRA_OUTPUT to customIconFile, so that field must point at a
        // writable file before this is called.
        Intent mediaPicker = new Intent(Intent.ACTION_PICK);
		mediaPicker.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
				"image/*");
		mediaPicker.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(customIconFile));
		mediaPicker.putExtra("crop", "true");
		// The crop box is held to a 180:107 width-to-height ratio, and the output size is width by
		// height pixels.
		mediaPicker.putExtra("aspectX", 180);
		mediaPicker.putExtra("aspectY", 107);
		
		mediaPicker.putExtra("outputX", width);
		mediaPicker.putExtra("outputY", height);
		mediaPicker.putExtra("outputFormat", "JPEG");
		startActivityForResult(mediaPicker, 1);
	}

	
	/**
	 * Built when the page is constructed, each holding this page, and attached to their views in
	 * onCreate.
	 */
	private View.OnClickListener iconClickListener = new IconClickListener(this);
	
	private View.OnClickListener okClickListener = new OkClickListener(this); 
	
	private View.OnClickListener cancelClickListener = new CancelClickListener(this); 

	@Override
	public void finish(){
		super.finish();
		Logger.info("<AddWebAddressPage>","finish()");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		if (resultCode == Activity.RESULT_OK) 
		{
			if(requestCode == 1){
				//IT IS A RESIZED IMAGE
				Logger.error("<AddWebAddressPage>","ActivityResult got customs icon succdfull.");
				hasCustomIcon = true;
				// The icon is read back from the file the crop wrote, not from the result intent;
				// if decoding fails customIcon is null, and saveInput then falls back to a default
				// icon.
				customIcon = BitmapFactory.decodeFile(customIconFile.getAbsolutePath());
				if(customIcon!= null && iconImage!=null){
					iconImage.setBackgroundDrawable( new BitmapDrawable(customIcon));
					hasCustomIcon = true;
				}					
			}
		}
		else {
			// A cancelled or failed pick leaves the current icon state as it was.
			Logger.error("<AddWebAddressPage>","ActivityResult resultCode error");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("<AddWebAddressPage>","onCreate()");
		// Window features must be requested before setContentView, and FEATURE_LEFT_ICON must be
		// requested for the left icon set below to show.
		super.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.add_webaddress);
		setTitle(R.string.dialog_add_website_title);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.file_url_light);
		iconChanged = false;
		defaultIconShown = true;
		//INIT THE DROP DOWN LIST
        classSpinner = (Spinner) findViewById(R.id.add_website_class_spinner);
        ArrayAdapter<CharSequence> classSpinnerAdapter = ArrayAdapter.createFromResource(this,  R.array.add_website_class_spinner, android.R.layout.simple_spinner_item);
        classSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        classSpinner.setAdapter(classSpinnerAdapter);
        classSpinner.setOnItemSelectedListener(new ClassSpinnerListener(this));
        
		
		/*
		 * INIT IMAGES
		 */

		iconImage = (ImageView) findViewById(R.id.add_website_icon_img); // editable
		// The icon view is sized to Constants.iconWidth by Constants.iconHeight and centred in its
		// layout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Constants.iconWidth, Constants.iconHeight); 
		params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL; 
		iconImage.setLayoutParams(params);
		hasCustomIcon = false;	
		//editName
		 nameInput =  (EditText)findViewById(R.id.add_website_name_input);
		 addressInput =  (EditText)findViewById(R.id.add_website_address_input); 
		/*
		 * INIT BUTTONS LISTENER
		 */
		cancelButton = findViewById(R.id.cancel);
		okButton = findViewById(R.id.OK); 
		cancelButton.setOnClickListener(cancelClickListener);
		okButton.setOnClickListener(okClickListener);
		iconImage.setOnClickListener(iconClickListener);
		/*
		 * RESET STATE
		 */
		mediaType = 0;
		inputName = null;
		inputUrl = null;
		customIconFile = null;
		customIcon = null;
		editIcon = null;
		
		
		//OPEN FILE
		 tempDir = Environment.getExternalStorageDirectory().getPath();
		try{	
			String rootDir = Environment.getExternalStorageDirectory().getPath()+"/.PlayerX";
			File rootDirFile = new File(rootDir);
			if(!rootDirFile.exists()){
				rootDirFile.mkdirs();
			}
			rootDir += "/.onlinethumbnail";
			rootDirFile = new File(rootDir);
			if(!rootDirFile.exists()){
				rootDirFile.mkdirs();
			}	
			tempDir= rootDirFile.getAbsolutePath();
			Logger.info("<AddWebAddressPage>"," temp image rootDir: "+ tempDir);
		}catch(Exception ee){
			Logger.error("<AddWebAddressPage>"," find rootDir fail.. ");
		}
		
		/*
		 * WHEN EDIT -- ADD
		 */
		Intent intent = getIntent();
		if(intent != null){
			// No data means add mode; otherwise the decoded data string must be the integer id of
			// a stored item, e.g. data "12" edits item 12.
			if(intent.getData() == null){
				Logger.info("<AddWebAddressPage>","intent.getData()=null add online video in got action");
				isEditMode = false;
			}else{
				Logger.info("<AddWebAddressPage>","intent.getData()\uff01=null add online video in updata action");
				setTitle(R.string.dialog_add_website_redefine_title);
				Uri uri = intent.getData();
				String id = null;
				if(uri != null){
					id = Uri.decode(uri.toString());
					if(id != null){
						editId = Integer.parseInt(id);
						OnlineVideoItem item = MediaItemStore.getById(editId);
						// If no item has that id, the fields stay empty but the page still runs in
						// edit mode with that id.
						if(item != null){
							nameInput.setText(item.getName());
							addressInput.setText(item.getPath());
							editIcon = item.icon;
							iconImage.setBackgroundDrawable(new BitmapDrawable(editIcon));
							originalPath = item.getPath();
							mediaType = item.getMediaType();
							// The spinner position is taken to be equal to the media type number.
							classSpinner.setSelection(mediaType);
						}
						isEditMode = true;
					}
				}	
			}
		}		   
	}

}
