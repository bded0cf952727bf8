package jp.co.velbemex.android.filemanager.bookmark;

/**
 * Pairs a bookmarked path with the alias shown for it.
 */
public class BookmarkItem {

    private String mAbsolutePath = "";
    private String mAlias = "";

    /**
     * Both fields take the arguments as given, null included. The "" defaults hold only until
     * here.
     */
    public BookmarkItem(final String absolutePath, final String alias) {
        this.mAbsolutePath = absolutePath;
        this.mAlias = alias;
    }

    /**
     * @return the mAbsolutePath
     */
    public String getAbsolutePath() {
        return mAbsolutePath;
    }

    /**
     * @param absolutePath the mAbsolutePath to set
     */
    public void setAbsolutePath(final String absolutePath) {
        this.mAbsolutePath = absolutePath;
    }

    /**
     * @return the mAlias
     */
    public String getAlias() {
        return mAlias;
    }

    /**
     * @param alias the mAlias to set
     */
    public void setAlias(final String alias) {
        this.mAlias = alias;
    }

}
