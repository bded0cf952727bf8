/*
 * Shows a file or folder's properties in a dialog with no window title: name, size, last-modified
 * time, path, and then either the MIME type (for a file) or subfolder and file counts (for a
 * folder). The constructor binds and clears every row. setContent fills the values known at once
 * and chooses which rows show. updateContent later rewrites size and counts as a caller computes
 * them. A static initializer looks up the platform's Formatter.formatFileSize by reflection and
 * leaves the handle null if the lookup fails.
 */
package jp.co.velbemex.android.filemanager.operation;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Locale;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.controller.commons.FileUtils;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;
import jp.co.velbemex.android.filemanager.data.BaseFile;

public class PropertyDialog extends Dialog{
	
	/**
	 * View references bound in the constructor from property_layout; each id must exist in that
	 * layout or the later setText calls fail.
	 */
	Button 		mCancelButton;
	ImageView 	mIcon;
	TextView	mTitle;
	TextView 	mName;
	TextView 	mSize;
	TextView 	mCreateDate;
	TextView 	mPath;
	TextView 	mNumFolder;
	TextView 	mNumFile;
	TextView 	mMimeType;
	
	Context mContext;
	
	/**
	 * Reflective handle to Formatter.formatFileSize(Context, long), or null when the class or
	 * method cannot be found.
	 */
	static Method formatter_formatFileSize;
	
	static {
		// Load formatFileSize function for Compatibility
	    initializeCupcakeInterface();
	}
	
	/**
	 * Any lookup exception is swallowed and leaves the handle null, so loading this class never
	 * fails on it.
	 */
	private static void initializeCupcakeInterface() {
	    try {
	    	Class<?> formatter_class = Class.forName("android.text.format.Formatter");
	    	formatter_formatFileSize = formatter_class.getMethod(
	    			"formatFileSize", new Class[] { Context.class, long.class });
	    } catch (Exception e) {
	    	formatter_formatFileSize = null;
	    }
	}
	
	public PropertyDialog(Context context){
		super(context);
		// Window features must be requested before setContentView, so these two calls cannot be
		// swapped.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.property_layout);
        
		// findViewById only finds these views after setContentView has inflated the layout.
		mCancelButton = (Button)	findViewById(R.id.cancelButton);
		mIcon		  = (ImageView)	findViewById(R.id.icon_dlg);
		mTitle 		  = (TextView)	findViewById(R.id.title);
		mName 		  = (TextView)	findViewById(R.id.prop_name);
		mSize 		  = (TextView)	findViewById(R.id.prop_size);
		mCreateDate   = (TextView)	findViewById(R.id.prop_create_date);
		mPath 		  = (TextView)	findViewById(R.id.prop_path);
		mNumFolder 	  = (TextView)	findViewById(R.id.prop_num_folder);
		mNumFile 	  = (TextView)	findViewById(R.id.prop_num_file);
		mMimeType 	  = (TextView)	findViewById(R.id.prop_mimetype);
		
		mContext = context;
		
		// Rows start empty so nothing from the layout shows before setContent runs.
		mTitle.setText(	 "");
		mName.setText(	 "");
		mSize.setText(	 "");
		mCreateDate.setText("");
		mPath.setText(	 "");
		mNumFolder.setText("");
		mNumFile.setText(  "");
		mMimeType.setText( "");
		
		mIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fe_dialog));
		((LinearLayout)findViewById(R.id.titleView)).
		                       setBackgroundResource(android.R.drawable.title_bar_tall);
		((RelativeLayout)findViewById(R.id.bottomView)).
		                       setBackgroundResource(android.R.drawable.bottom_bar);
	}

	/**
	 * A file shows its MIME row and hides both count rows.
	 */
	private void setupViewForFileProperty() {
		mNumFolder.setVisibility(android.view.View.GONE);
		mNumFile.setVisibility(android.view.View.GONE);
		mMimeType.setVisibility(android.view.View.VISIBLE);
	}
	
	/**
	 * A folder shows both count rows and hides the MIME row.
	 */
	private void setupViewForFolderProperty() {
		mNumFolder.setVisibility(android.view.View.VISIBLE);
		mNumFile.setVisibility(android.view.View.VISIBLE);
		mMimeType.setVisibility(android.view.View.GONE);
	}
	
	/**
	 * With the window title removed, each setTitle overload writes to the layout's own title view.
	 */
	@Override
	public void setTitle(CharSequence title){
		mTitle.setText(title);
	}
	

	@Override
	public void setTitle(int resTitleId){	
		mTitle.setText(resTitleId);
	}
	
	/**
	 * Handles String arguments, as the more specific overload next to setTitle(CharSequence).
	 */
	public void setTitle(String title){
		mTitle.setText(title);
	}
	
	public void setIcon(Drawable icon){
		mIcon.setImageDrawable(icon);
	}
	
	/**
	 * Loads the drawable through the context that was stored in the constructor.
	 */
	public void setIcon(int resId){
		mIcon.setImageDrawable(mContext.getResources().getDrawable(resId));
	}
	
	public void setContent(BaseFile file, MimeTypes mimeTypes){
		String name = file.getName();
		// The pattern and Locale.JAPAN fix the format, giving year-month-day then 24-hour time to
		// the second.
		SimpleDateFormat sdl = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.JAPAN);
		String date = sdl.format(file.lastModified());
		String path = file.getAbsolutePath();
		
		
		//Common setting
		mName.setText(	 mContext.getString(R.string.prop_label_name)		+ " " + 
						name);
		// Size starts at formatSize(0.0) and stays there until updateContent replaces it.
		mSize.setText(	 mContext.getString(R.string.prop_label_size)		+ " " + 
						FileUtils.formatSize(0.0));
		mCreateDate.setText(mContext.getString(R.string.prop_label_create_date)	+ " " + 
						date);
		mPath.setText(	 mContext.getString(R.string.prop_label_path)		+ " " + 
						path);
		
		// Only directories get the count rows; any other entry is shown as a file.
		if (file.isDirectory()) {
			//Folder setting
			setupViewForFolderProperty();
			// Counts start at 0 as placeholders for updateContent.
			mNumFolder.setText(mContext.getString(R.string.prop_label_num_folder)	+ " " + 
							0);
			mNumFile.setText(  mContext.getString(R.string.prop_label_num_file)	+ " " + 
							0);
		} else {
			//File setting
			setupViewForFileProperty();
			// The MIME type is looked up by name only; a null result shows the unknown_mime_type
			// string.
			String mimetype = mimeTypes.getMimeType(file.getName());
			mMimeType.setText( 
					mContext.getString(R.string.prop_label_mime_type)	+ " " + 
					(mimetype != null ? mimetype : mContext.getString(R.string.unknown_mime_type)));
		}
	}
	
	/**
	 * Each row keeps the same "label value" form as setContent; the counts are written even while
	 * their rows are hidden for a file.
	 */
	public void updateContent(long size, int numFolder, int numFile ){
		//Common setting
		mSize.setText(	 mContext.getString(R.string.prop_label_size)		+ " " + 
				FileUtils.formatSize(size));
		mNumFolder.setText(mContext.getString(R.string.prop_label_num_folder)	+ " " + 
				numFolder);
		mNumFile.setText(  mContext.getString(R.string.prop_label_num_file)	+ " " + 
				numFile);
		}
	
	/**
	 * The dialog's only button; the listener decides what a press does.
	 */
	public void setNegativeButton(int resLabel, View.OnClickListener oncl){
		mCancelButton.setText(resLabel);
		mCancelButton.setOnClickListener(oncl);
	}
	
}
