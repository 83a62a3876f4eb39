/*
 * Declares the app's custom permission name as a string constant for use in code.
 */
package jp.lornelio.tsuin_note;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "jp.lornelio.tsuin_note.permission.C2D_MESSAGE";
    }
}
