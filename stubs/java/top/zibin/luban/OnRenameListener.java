// Stand-in for the Luban image-compression library (not served by any registry here): BitmapFactory sampling + JPEG re-encode.
package top.zibin.luban;

public interface OnRenameListener {
    /** The file name (no directory) for the compressed copy of filePath. */
    String rename(String filePath);
}
