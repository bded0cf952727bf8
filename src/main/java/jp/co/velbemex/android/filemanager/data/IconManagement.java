/*
 * Loads every list icon drawable once in the constructor and then hands out those shared
 * instances. getFileIcon and getTouchIcon pick an icon for a FileInfo: a bookmarked entry gets a
 * bookmark icon, a file gets one by its MIME type, and a folder gets one by its stored folder
 * type. Selected entries get the "decided" variants. getIconById maps a drawable resource id to
 * the instance already loaded for it. freeImage detaches and drops all of them, after which every
 * icon getter returns null, so it has to be the last call on the object.
 */
package jp.co.velbemex.android.filemanager.data;

import android.content.Context;
import android.graphics.drawable.Drawable;

import jp.co.velbemex.android.filemanager.R;
import jp.co.velbemex.android.filemanager.bookmark.BookmarkControl;
import jp.co.velbemex.android.filemanager.controller.commons.MimeTypes;

public class IconManagement {

	/**
	 * Context
	 */
	private Context mContext;

	/**
	 * Mime type
	 */
	protected MimeTypes mMimeTypes;
	/**
	 * Icons for unselected entries.
	 */
	private Drawable mFileIcon;
	private Drawable mDefaultFolderIcon;
	private Drawable mMusicFolderIcon;
	private Drawable mMovieFolderIcon;
	private Drawable mPictureFolderIcon;
	private Drawable mMusicIcon;
	private Drawable mMovieIcon;
	private Drawable mArchiveIcon;
	private Drawable mImageIcon;

	/**
	 * "Decided" variants, returned for selected entries.
	 */
	private Drawable mFileIconSelected;
	private Drawable mFolderIconSelected;
	private Drawable mMusicFolderIconSelected;
	private Drawable mMovieFolderIconSelected;
	private Drawable mPictureFolderIconSelected;
	private Drawable mMusicIconSelected;
	private Drawable mMovieIconSelected;
	private Drawable mArchiveIconSelected;
	private Drawable mImageIconSelected;

	/**
	 * Flick control images, reachable only through their getters and through getIconById.
	 */
	private Drawable mflick_center_decided;
	private Drawable mflick_center_normal;
	private Drawable mflick_ctr_decided2;
	private Drawable mflick_ctr_decided;
	private Drawable mflick_ctr_normal2;
	private Drawable mflick_ctr_normal;

	/**
	 * Bookmark icons take priority over both the MIME type and the folder type choices.
	 */
	private Drawable mBookmarkFolderBlack;
	private Drawable mBookmarkFolderSelected;
	private Drawable mBookmarkFileBlack;
	private Drawable mBookmarkFileSelected;

	/**
	 * Class constructor
	 */
	public IconManagement(Context context,MimeTypes aMimeTypes) {
		mMimeTypes = aMimeTypes;
		mContext = context;
		// Every drawable is loaded before the constructor returns, so no getter returns null until
		// freeImage runs.
		loadImage();
	}

	public void freeImage() {
		// Free unused images.
		mFileIcon.setCallback(null);
		mDefaultFolderIcon.setCallback(null);
		mMusicFolderIcon.setCallback(null);
		mMovieFolderIcon.setCallback(null);
		mPictureFolderIcon.setCallback(null);

		mMusicIcon.setCallback(null);
		mMovieIcon.setCallback(null);
		mArchiveIcon.setCallback(null);
		mImageIcon.setCallback(null);

		mFileIconSelected.setCallback(null);
		mFolderIconSelected.setCallback(null);
		mMusicFolderIconSelected.setCallback(null);
		mMovieFolderIconSelected.setCallback(null);
		mPictureFolderIconSelected.setCallback(null);

		mMusicIconSelected.setCallback(null);
		mMovieIconSelected.setCallback(null);
		mArchiveIconSelected.setCallback(null);
		mImageIconSelected.setCallback(null);

		mflick_center_decided.setCallback(null);
		mflick_center_normal.setCallback(null);
		mflick_ctr_decided2.setCallback(null);
		mflick_ctr_decided.setCallback(null);
		mflick_ctr_normal2.setCallback(null);
		mflick_ctr_normal.setCallback(null);

		mBookmarkFolderBlack.setCallback(null);
		mBookmarkFolderSelected.setCallback(null);
		mBookmarkFileBlack.setCallback(null);
		mBookmarkFileSelected.setCallback(null);

		// Dropping the references lets the drawables be collected; the icon getters and choosers
		// return null from now on.
		mFileIcon = null;
		mDefaultFolderIcon = null;
		mMusicFolderIcon = null;
		mMovieFolderIcon = null;
		mPictureFolderIcon = null;

		mMusicIcon = null;
		mMovieIcon = null;
		mArchiveIcon = null;
		mImageIcon = null;

		mFileIconSelected = null;
		mFolderIconSelected = null;
		mMusicFolderIconSelected = null;
		mMovieFolderIconSelected = null;
		mPictureFolderIconSelected = null;

		mMusicIconSelected = null;
		mMovieIconSelected = null;
		mArchiveIconSelected = null;
		mImageIconSelected = null;

		mflick_center_decided = null;
		mflick_center_normal = null;
		mflick_ctr_decided2 = null;
		mflick_ctr_decided = null;
		mflick_ctr_normal2 = null;
		mflick_ctr_normal = null;

		mBookmarkFolderBlack = null;
		mBookmarkFolderSelected = null;
		mBookmarkFileBlack = null;
		mBookmarkFileSelected = null;

		// This is only a request; the runtime decides whether to collect.
		System.gc();

	}

	private void loadImage() {

		// Load all icons

		mFileIcon = mContext.getResources().getDrawable(
				R.drawable.file_doc_black);
		mDefaultFolderIcon = mContext.getResources().getDrawable(
				R.drawable.folder_black);
		mMusicFolderIcon = mContext.getResources().getDrawable(
				R.drawable.folder_music_black);
		mMovieFolderIcon = mContext.getResources().getDrawable(
				R.drawable.folder_movie_black);
		mPictureFolderIcon = mContext.getResources().getDrawable(
				R.drawable.folder_picture_black);
		mMusicIcon = mContext.getResources().getDrawable(
				R.drawable.file_music_black);
		mMovieIcon = mContext.getResources().getDrawable(
				R.drawable.file_movie_black);
		mArchiveIcon = mContext.getResources().getDrawable(
				R.drawable.file_arc_black);
		mImageIcon = mContext.getResources().getDrawable(
				R.drawable.file_pic_black);
		// selected
		mFileIconSelected = mContext.getResources().getDrawable(
				R.drawable.file_doc_black_decided);
		mFolderIconSelected = mContext.getResources().getDrawable(
				R.drawable.folder_black_decided);
		mMusicFolderIconSelected = mContext.getResources().getDrawable(
				R.drawable.folder_music_black_dicided);
		mMovieFolderIconSelected = mContext.getResources().getDrawable(
				R.drawable.folder_movie_black_dicided);
		mPictureFolderIconSelected = mContext.getResources().getDrawable(
				R.drawable.folder_picture_black_dicided);
		mMusicIconSelected = mContext.getResources().getDrawable(
				R.drawable.file_music_black_decided);
		mMovieIconSelected = mContext.getResources().getDrawable(
				R.drawable.file_movie_black_decided);
		mArchiveIconSelected = mContext.getResources().getDrawable(
				R.drawable.file_arc_black_decided);
		mImageIconSelected = mContext.getResources().getDrawable(
				R.drawable.file_pic_black_decided);

		// mflick
		mflick_center_decided = mContext.getResources().getDrawable(
				R.drawable.flick_center_decided);
		mflick_center_normal = mContext.getResources().getDrawable(
				R.drawable.flick_center_normal);
		mflick_ctr_decided2 = mContext.getResources().getDrawable(
				R.drawable.flick_ctr_decided2);
		mflick_ctr_decided = mContext.getResources().getDrawable(
				R.drawable.flick_ctr_decided);
		mflick_ctr_normal2 = mContext.getResources().getDrawable(
				R.drawable.flick_ctr_normal2);
		mflick_ctr_normal = mContext.getResources().getDrawable(
				R.drawable.flick_ctr_normal);

		// bookmark
		mBookmarkFolderBlack = mContext.getResources().getDrawable(
				R.drawable.folder_favorit_black);
		mBookmarkFolderSelected = mContext.getResources().getDrawable(
				R.drawable.folder_favorit_black_dicided);
		mBookmarkFileBlack = mContext.getResources().getDrawable(
				R.drawable.file_fav_black);
		mBookmarkFileSelected = mContext.getResources().getDrawable(
				R.drawable.file_fav_black_decided);
	}

	/**
	 * Returns the instance loaded in loadImage, or null once freeImage has run.
	 */
	public Drawable get_BookmarkFolderBlack() {
		return mBookmarkFolderBlack;
	}

	public Drawable get_BookmarkFolderSelected() {
		return mBookmarkFolderSelected;
	}

	public Drawable get_BookmarkFileBlack() {
		return mBookmarkFileBlack;
	}

	public Drawable get_BookmarkFileSelected() {
		return mBookmarkFileSelected;
	}

	public Drawable get_flick_center_decided() {
		return mflick_center_decided;
	}

	public Drawable get_flick_center_normal() {
		return mflick_center_normal;
	}

	public Drawable get_flick_ctr_decided2() {
		return mflick_ctr_decided2;
	}

	public Drawable get_flick_ctr_decided() {
		return mflick_ctr_decided;
	}

	public Drawable get_flick_ctr_normal2() {
		return mflick_ctr_normal2;
	}

	public Drawable get_flick_ctr_normal() {
		return mflick_ctr_normal;
	}

	public Drawable getIconById(int id) {
		// An id with no case falls through to default and returns null.
		Drawable icon = null;

		switch (id) {
		// Each case maps a resource id used in loadImage to the drawable loaded from it; for
		// example, R.drawable.folder_black yields mDefaultFolderIcon.
		case R.drawable.folder_black:
			icon = mDefaultFolderIcon;
			break;
		case R.drawable.folder_picture_black:
			icon = mPictureFolderIcon;
			break;
		case R.drawable.folder_movie_black:
			icon = mMovieFolderIcon;
			break;
		case R.drawable.folder_music_black:
			icon = mMusicFolderIcon;
			break;
		case R.drawable.file_doc_black:
			icon = mFileIcon;
			break;
		case R.drawable.file_pic_black:
			icon = mImageIcon;
			break;
		case R.drawable.file_movie_black:
			icon = mMovieIcon;
			break;
		case R.drawable.file_music_black:
			icon = mMusicIcon;
			break;
		case R.drawable.file_arc_black:
			icon = mArchiveIcon;
			break;

		case R.drawable.folder_black_decided:
			icon = mFolderIconSelected;
			break;
		case R.drawable.folder_picture_black_dicided:
			icon = mPictureFolderIconSelected;
			break;
		case R.drawable.folder_movie_black_dicided:
			icon = mMovieFolderIconSelected;
			break;
		case R.drawable.folder_music_black_dicided:
			icon = mMusicFolderIconSelected;
			break;
		case R.drawable.file_doc_black_decided:
			icon = mFileIconSelected;
			break;
		case R.drawable.file_pic_black_decided:
			icon = mImageIconSelected;
			break;
		case R.drawable.file_movie_black_decided:
			icon = mMovieIconSelected;
			break;
		case R.drawable.file_music_black_decided:
			icon = mMusicIconSelected;
			break;
		case R.drawable.file_arc_black_decided:
			icon = mArchiveIconSelected;
			break;

		case R.drawable.flick_center_decided:
			icon = mflick_center_decided;
			break;
		case R.drawable.flick_center_normal:
			icon = mflick_center_normal;
			break;
		case R.drawable.flick_ctr_decided:
			icon = mflick_ctr_decided;
			break;
		case R.drawable.flick_ctr_decided2:
			icon = mflick_ctr_decided2;
			break;
		case R.drawable.flick_ctr_normal:
			icon = mflick_ctr_normal;
			break;
		case R.drawable.flick_ctr_normal2:
			icon = mflick_ctr_normal2;
			break;

		case R.drawable.folder_favorit_black:
			icon = mBookmarkFolderBlack;
			break;
		case R.drawable.folder_favorit_black_dicided:
			icon = mBookmarkFolderSelected;
			break;
		case R.drawable.file_fav_black:
			icon = mBookmarkFileBlack;
			break;
		case R.drawable.file_fav_black_decided:
			icon = mBookmarkFileSelected;
			break;

		default:
			break;
		}

		return icon;

	}

	/**
	 * Returns the same MimeTypes instance that was passed to the constructor.
	 */
	public MimeTypes getMimeType() {
		return mMimeTypes;
	}

	/**
	 * Chooses the selected-state icon for an entry. The context is used only for the bookmark
	 * lookup and is not stored.
	 */
	public Drawable getTouchIcon(Context context, FileInfo file) {
		Drawable icon = null;

		// The bookmark check runs first, so a bookmarked video file shows the bookmark icon, not
		// the movie icon.
		if (BookmarkControl.isBookmark(context, file.getBaseFile())) {
			if (file.isFile()) {
				icon = get_BookmarkFileSelected();
			} else {
				icon = get_BookmarkFolderSelected();
			}
		} else {
			// Kept for files with no MIME type or one that matches no test below, such as
			// "text/plain".
			icon = mFileIconSelected;
			if (file.isFile()) {
				// The type comes from the file name alone; null means MimeTypes does not know the
				// name.
				String lstrFileType = mMimeTypes.getMimeType(file.getName());
				if (lstrFileType != null) {
					// The substring tests run in order and the first match wins. "audio/mpeg"
					// fails the first test and picks the music icon in the second.
					if (lstrFileType.contains("video")) {
						icon = mMovieIconSelected;
					} else if (lstrFileType.contains("audio")) {
						icon = mMusicIconSelected;
					} else if (lstrFileType.contains("image")) {
						icon = mImageIconSelected;
					} else if (lstrFileType.contains("java-archive")
							|| lstrFileType.contains("zip")
							|| lstrFileType.contains("tar")
							|| lstrFileType.contains("x-rar-compressed")) {
						// Reached for types such as "application/zip" and
						// "application/java-archive".
						icon = mArchiveIconSelected;
					}
				}
			} else {
				// folder type: 201 music, 202 movie, 203 picture
				switch (file.getFolderType()) {
				// Folder types stored through FileInfo.setFolderType pick the matching folder
				// icon; the default or any other value gives the plain folder icon.
				case Def.MENU_CHANGE_FOLDER_MUSIC:
					icon = mMusicFolderIconSelected;
					break;
				case Def.MENU_CHANGE_FOLDER_MOVIE:
					icon = mMovieFolderIconSelected;
					break;
				case Def.MENU_CHANGE_FOLDER_PICTURE:
					icon = mPictureFolderIconSelected;
					break;
				default:
					icon = mFolderIconSelected;
					break;
				}
			}
		}

		return icon;
	}

	/**
	 * Returns the icon for one list row. Selected entries are passed to getTouchIcon; others go
	 * through the same bookmark, MIME type and folder type checks using the unselected drawables.
	 */
	public Drawable getFileIcon(Context context, FileInfo file) {

		Drawable icon = null;
		// The selected flag, not the touch flag, decides whether the decided variant is used.
		if (file.isSelected()) {
			icon = getTouchIcon(context, file);
		} else {
			// This mirrors getTouchIcon's branches. Keep the two in step, so that selecting an
			// entry only swaps it to its decided variant.
			if (BookmarkControl.isBookmark(context, file.getBaseFile())) {
				if (file.isFile()) {
					icon = get_BookmarkFileBlack();
				} else {
					icon = get_BookmarkFolderBlack();
				}
			} else {
				// Default for unknown or unmatched MIME types, the same rule as in getTouchIcon.
				icon = mFileIcon;
				if (file.isFile()) {
					String lstrFileType = mMimeTypes.getMimeType(file.getName());
					if (lstrFileType != null) {
						if (lstrFileType.contains("video")) {
							icon = mMovieIcon;
						} else if (lstrFileType.contains("audio")) {
							icon = mMusicIcon;
						} else if (lstrFileType.contains("image")) {
							icon = mImageIcon;
						} else if (lstrFileType.contains("java-archive")
								|| lstrFileType.contains("zip")
								|| lstrFileType.contains("tar")
								|| lstrFileType.contains("x-rar-compressed")) {
							icon = mArchiveIcon;
						}
					}
				} else {
					// folder type: 201 music, 202 movie, 203 picture
					switch (file.getFolderType()) {
					case Def.MENU_CHANGE_FOLDER_MUSIC:
						icon = mMusicFolderIcon;
						break;
					case Def.MENU_CHANGE_FOLDER_MOVIE:
						icon = mMovieFolderIcon;
						break;
					case Def.MENU_CHANGE_FOLDER_PICTURE:
						icon = mPictureFolderIcon;
						break;
					default:
						// Both the default folder type and any unrecognized value land here.
						icon = mDefaultFolderIcon;
						break;
					}
				}
			}
		}

		return icon;
	}
}
