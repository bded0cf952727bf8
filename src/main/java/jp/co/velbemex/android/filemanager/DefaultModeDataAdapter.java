/*
 * Backs a file list with FileInfo entries kept in one list and builds a row view for each entry
 * according to the view mode: list, grid, small list, or one of two thumbnail layouts. Sorting
 * splits the entries into directories and files so that directories come first. The screen type
 * set through setSearchResult decides whether list rows show size, date and parent path. Selection
 * state is stored on each FileInfo, and the counting and collecting methods read it from there. Of
 * the adapter's own methods, only sort calls notifyDataSetChanged.
 */
package jp.co.velbemex.android.filemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.velbemex.android.filemanager.data.Def;
import jp.co.velbemex.android.filemanager.data.EModeView;
import jp.co.velbemex.android.filemanager.data.FileInfo;

public class DefaultModeDataAdapter extends BaseAdapter {
	/**
	 * Starts as the default screen, and only setSearchResult changes it; it affects LIST rows
	 * only.
	 */
	private int mScreenType = Def.SCREEN_DEFAULT;
	protected Context mContext;
	/** 保存オリジナルデータ. */
	protected List<FileInfo> mOriginalItems = new ArrayList<FileInfo>();

	/** 表示モード. */
	protected EModeView mViewKind;

	/**
	 * With no mode given, rows are built in LIST mode.
	 */
	public DefaultModeDataAdapter(Context context) {
		mContext = context;
		mViewKind = EModeView.LIST;
	}

	public DefaultModeDataAdapter(Context context, EModeView kind) {
		mContext = context;
		mViewKind = kind;
	}

	/**
	 * Does not notify the view, so the caller must refresh the list itself.
	 */
	public void clearData() {
		mOriginalItems.clear();
	}

	/**
	 * アイコンを再設定.
	 */
	public void refreshIcon() {
		// Looks up each item's icon again from the shared icon manager and stores it on the
		// FileInfo, where getView reads it; no refresh is triggered.
		for (FileInfo fileInfo : mOriginalItems) {
			Drawable icon = BaseBrowser.getIconManager().getFileIcon(mContext,fileInfo);
			fileInfo.setIcon(icon);
		}
	}

	/**
	 * Returns the backing list itself, so a caller's changes alter what the adapter shows without
	 * any data-set notification.
	 */
	public List<FileInfo> getAllItems() {
		return mOriginalItems;
	}

	/**
	 * データソートを行う.
	 * <pre>
	 * ディレクトリデータリストとファイルデータリストに分け、
	 * それぞれ設定されたソートタイプに従ってソートを行い、データのリストを再構築する。
	 * </pre>
	 *
	 * @param sortType: ソートタイプ
	 */
	public void sort(int sortType) {
		// Directories and files are sorted separately and joined directories-first. For example,
		// [x.txt, dir1, y.txt] becomes dir1 followed by the two files in sorted order, whatever
		// the sort type.
		List<FileInfo> dirs = new ArrayList<FileInfo>();
		List<FileInfo> files = new ArrayList<FileInfo>();
		for (FileInfo f : mOriginalItems) {
			if (f.isDirectory()) {
				dirs.add(f);
			} else {
				files.add(f);
			}
			// Collections.sort uses FileInfo's natural ordering, so every item is given the sort
			// type before either list is sorted.
			f.setSortType(sortType);
		}

		Collections.sort(dirs);
		Collections.sort(files);

		// The list is refilled in place, so a reference taken from getAllItems stays current.
		mOriginalItems.clear();
		mOriginalItems.addAll(dirs);
		mOriginalItems.addAll(files);
		notifyDataSetChanged();
	}

	/**
	 * データ追加.
	 */
	public void addItem(FileInfo fi) {
		// Appends the item without notifying the view.
		mOriginalItems.add(fi);
	}

	/**
	 * 一覧表示データを設定.
	 * <pre>
	 * ディレクトリリストとファイルリストを連結して、リストデータを構築する。
	 * </pre>
	 *
	 * @param dirs: ディレクトリリスト
	 * @param files: ファイルリスト
	 */
	public void setListItems(List<FileInfo> dirs, List<FileInfo> files) {
		// Replaces all items, directories before files; the view is not notified here.
		mOriginalItems.clear();
		mOriginalItems.addAll(dirs);
		mOriginalItems.addAll(files);
	}

	public int getCount() {
		return mOriginalItems.size();
	}

	public Object getItem(int position) {
		// An out-of-range position returns null instead of throwing, and
		// GetFileBrowser.onItemClick checks for that null.
		if (mOriginalItems == null || position < 0 || position >= mOriginalItems.size()) {
			return null;
		}

	    return mOriginalItems.get(position);
	}

	public boolean areAllItemsSelectable() {
	    return false;
	}

	/**
	 * The id is just the position, so an item's id changes after sorting.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Thumbnail modes inflate a new view on every call and ignore convertView; the other modes
	 * reuse convertView as a DefaultItemView and set the fields their mode needs.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
	    View view = null;
		// Unlike getItem, this lookup has no bounds check.
		FileInfo item = mOriginalItems.get(position);
		if (mViewKind == EModeView.THUMB_LEFT || mViewKind == EModeView.THUMB_RIGHT) {
			view = getThumbView(position, parent, item);
		} else {
			DefaultItemView itemView = null;
			if (convertView == null) {
				itemView = new DefaultItemView(mContext, mOriginalItems.get(position), mViewKind, this);
				view = itemView;
			} else {
				itemView = (DefaultItemView) convertView;
				view = itemView;
			}

			switch (mViewKind) {
			case LIST:
				itemView.setName(item.getName());
				// Size is shown only for files outside the bookmark screen; folders and bookmarks
				// get an empty string.
				if (item.isFile() && mScreenType != Def.SCREEN_BOOKMARK) {
					itemView.setSize(item.getSize());
				} else {
					itemView.setSize("");
				}
				// The bookmark screen hides the date; other screens prefix the localized date
				// label to the item's time.
				if(mScreenType == Def.SCREEN_BOOKMARK){
					itemView.setTime(null);
				}else{
					StringBuilder lLabelTime = new StringBuilder(mContext
							.getResources().getString(R.string.label_date));
					lLabelTime.append(item.getTime());
					itemView.setTime(lLabelTime.toString());
				}
				itemView.setIcon(item.getIcon());
				// The parent path is shown only on the search result, bookmark and recycle bin
				// screens, and is blanked elsewhere.
				if (mScreenType == Def.SCREEN_SEARCH_RESULT
						|| mScreenType == Def.SCREEN_BOOKMARK
						|| mScreenType == Def.SCREEN_RECYCLE_BIN) {
					itemView.setPath(item.getParentPath());
				} else {
					itemView.setPath("");
				}
				// The selection mark mirrors the flag stored on the FileInfo.
				itemView.setSelectable(item.isSelected());
				break;
			case GRID:
				itemView.setName(item.getName());
				itemView.setIcon(item.getIcon());
				itemView.setSelectable(item.isSelected());
				break;
			case SMALL_LIST:
				// Small list passes fixed numbers to the setters and clears the date label, date
				// and path.
				itemView.setName(item.getName(), 15);
				if (item.isFile()) {
					itemView.setSize(item.getSize(), 13);
				} else {
					itemView.setSize("");
				}
				itemView.setLabelTime(null);
				itemView.setTime(null);
				itemView.setIcon(item.getIcon(), 60, 60);
				itemView.setPath(null);
				itemView.setSelectable(item.isSelected());
				break;
			}
		}

	    return view;
	}

	/**
	 * サムネイル表示のアイテムビューを取得.
	 */
	private View getThumbView(int position, ViewGroup parent, FileInfo it) {
		// Inflates the left or right layout with no root. A focused item shows the icon manager's
		// touch icon instead of its own, and the position is kept as the view's tag.
		View retval;
		if (mViewKind == EModeView.THUMB_LEFT) {
			retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_left, null);
		} else {
			retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_right, null);
		}

		TextView title = (TextView) retval.findViewById(R.id.title);
		title.setText(it.getName());

		ImageView img = (ImageView) retval.findViewById(R.id.image);

		if (it.isFocus()) {
			img.setImageDrawable(BaseBrowser.getIconManager().getTouchIcon(mContext, it));
		} else {
			img.setImageDrawable(it.getIcon());
		}
		retval.setTag(position);
		return retval;
	}

	/**
	 * チェックされたアイテムの数を取得.
	 *
	 * @return 数
	 */
	public int countSelectedItem() {
		// Counts selected entries with a linear scan.
		int count = 0;
		int total = mOriginalItems.size();
		for (int i = 0; i < total; i++) {
			if (mOriginalItems.get(i).isSelected()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * チェックされたアイテムを取得.
	 *
	 * @return: チェックされたアイテムリスト
	 */
	public List<FileInfo> getSelectedItems() {
		// Collects the selected FileInfo objects, not copies, in display order.
		List<FileInfo> list = new ArrayList<FileInfo>();
		int total = mOriginalItems.size();
		for (int i = 0; i < total; i++) {
			FileInfo it = mOriginalItems.get(i);
			if (it.isSelected()) {
				list.add(it);
			}
		}
		return list;
	}

	/**
	 * 表示を切り替える.
	 */
	public void setSearchResult(int screenType) {
		// Takes effect on the next getView calls, because no notification is sent here.
		mScreenType = screenType;
	}

	/**
	 * 表示モードを取得する.
	 */
	public EModeView getViewKind() {
		return mViewKind;
	}

	/**
	 * 表示モードを設定する.
	 */
	public void setViewKind(EModeView viewKind) {
		// Changing the mode does not redraw the list by itself.
		mViewKind = viewKind;
	}
}
