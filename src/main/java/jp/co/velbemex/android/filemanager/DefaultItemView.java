package jp.co.velbemex.android.filemanager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.FileInfo;

public class DefaultItemView extends LinearLayout {
    /** Name */
    private TextView mName = null;
    /** Size */
    private TextView mSize = null;
    /** Update time */
    private TextView mTime = null;
    /** Icon */
    private ImageView mIcon = null;
    /** Path */
    private TextView mPath = null;
    /** Date Create */
    private TextView mDateCreate = null;
    /** File information */
    private FileInfo mFileInfo = null;
    /** Image Check */
    private ImageView mCheck = null;

    /**
     * @param context The context
     * @param aFileInfo File Information
     * @param kind View mode
     * @param adapter the mode data adapter
     */
    public DefaultItemView(Context context, FileInfo aFileInfo, EModeView kind,
            DefaultModeDataAdapter adapter) {
        super(context);
        mFileInfo = aFileInfo;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (kind == EModeView.LIST) {
            layoutInflater.inflate(R.layout.item_list, this, true);
            // Specify view will be use in list view
            mIcon = (ImageView) findViewById(R.id.image);
            mName = (TextView) findViewById(R.id.title);
            mSize = (TextView) findViewById(R.id.size);
            mPath = (TextView) findViewById(R.id.path);
            mTime = (TextView) findViewById(R.id.time);
            mDateCreate = (TextView) findViewById(R.id.label_time);
            mDateCreate.setTextColor(Color.WHITE);
            mTime.setTextColor(Color.WHITE);
            mSize.setTextColor(Color.WHITE);
            mPath.setTextColor(Color.WHITE);
        } else if (kind == EModeView.GRID) {
            // Specify view will be use in grid view
            layoutInflater.inflate(R.layout.item_grid, this, true);
            mIcon = (ImageView) findViewById(R.id.image);
            mName = (TextView) findViewById(R.id.title);
        } else if (kind == EModeView.SMALL_LIST) {
            // Specify view will be use in small list view
            layoutInflater.inflate(R.layout.item_list, this, true);
            mIcon = (ImageView) findViewById(R.id.image);
            mName = (TextView) findViewById(R.id.title);
            mSize = (TextView) findViewById(R.id.size);
            mPath = (TextView) findViewById(R.id.path);
            mTime = (TextView) findViewById(R.id.time);
            mDateCreate = (TextView) findViewById(R.id.label_time);
            mDateCreate.setTextColor(Color.WHITE);
            mTime.setTextColor(Color.WHITE);
            mSize.setTextColor(Color.WHITE);
            mPath.setTextColor(Color.WHITE);
        } else if (kind == EModeView.THUMB_LEFT || kind == EModeView.THUMB_RIGHT) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View retval = inflater.inflate(R.layout.view_right, this, true);
            mName = (TextView) retval.findViewById(R.id.title);
            mIcon = (ImageView) retval.findViewById(R.id.image);
        }
        mName.setTextColor(Color.WHITE);
    }

    /**
     * Set name
     * @param words the words
     */
    public void setName(String words) {
        if (mName != null) {
            mName.setText(words);
        }
    }

    /**
     * Set name
     * @param words the words
     * @param size the size
     */
    public void setName(String words, float size) {
        if (mName != null) {
            mName.setTextSize(size);
            mName.setText(words);
        }
    }

    /**
     * Set size Size
     * @param size the size
     */
    public void setSize(String size) {
        if (mSize != null) {
            mSize.setText(size);
        }
    }

    /**
     * Set size
     * @param size the size text
     * @param sz the text size
     */
    public void setSize(String size, float sz) {
        if (mSize != null) {
            mSize.setTextSize(sz);
            mSize.setText(size);
        }
    }

    /**
     * Set time
     * @param time the text
     */
    public void setTime(String time) {
        if (time != null) {
            if (mTime != null) {
                mTime.setText(time);
            }
        } else {
            if (mTime != null) {
                mTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set label time
     * @param label_time the text
     */
    public void setLabelTime(String label_time) {
        if (label_time != null) {
            if (mDateCreate != null) {
                mDateCreate.setText(label_time);
            }
        } else {
            if (mDateCreate != null) {
                mDateCreate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set icon
     * @param bullet the icon
     */
    public void setIcon(Drawable bullet) {
        if (mIcon != null) {
            mIcon.setImageDrawable(bullet);
            mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Set icon
     * @param bullet the drawable
     * @param width the width
     * @param height the height
     */
    public void setIcon(Drawable bullet, int width, int height) {
        if (mIcon != null) {
            LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            mIcon.setLayoutParams(lp);
            mIcon.setImageDrawable(bullet);
            mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Set path
     * @param path the path
     */
    public void setPath(String path) {
        if (path != null) {
            if (mPath != null) {
                mPath.setText(path);
            }
        } else {
            if (mPath != null) {
                mPath.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Get file info
     * @return FileInfo
     */
    public FileInfo getFileInfo() {
        return mFileInfo;
    }

    /**
     * Set selectable
     * @param selectable are selectable
     */
    public void setSelectable(boolean selectable) {
        if (mCheck != null) {
            if (selectable) {
                mCheck.setVisibility(View.VISIBLE);
            } else {
                mCheck.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Get name view
     * @return the name
     */
    public TextView getNameText() {
        return mName;
    }

    /**
     * Get icon view
     * @return the icon
     */
    public ImageView getIcon() {
        return mIcon;
    }
}
