/*
 * Declares one permission name as a string constant inside a nested permission class.
 */
package jp.co.velbemex.android.filemanager;

public final class Manifest {

    public static final class permission {
        public static final String FACTORY_TEST = "android.permission.FACTORY_TEST";
    }
}
