/*
 * Keeps one encrypted string in a file whose path FileUtil.getSavePath builds from the sub-folder
 * and storage flag, so each call must pass the same pair to reach the same file. Setting passes
 * the text through Encryption.encryptStr before writing, and getting passes the file text and key
 * to Encryption.decryptStr.
 */
package jp.jalrito.unity.androiddeviceinfo;

import java.io.File;
import java.io.IOException;

import jp.jalrito.unity.androiddeviceinfo.util.Encryption;
import jp.jalrito.unity.androiddeviceinfo.util.FileUtil;

public class Identifier {

    public static String getIdentifier(String subFolder, String secretKey, boolean isExternalDir) {

        String filePath =  FileUtil.getSavePath(subFolder, isExternalDir);
        File f = new File(filePath);
        // A missing file or a read IOException both end in null, so callers cannot tell them
        // apart.
        if (f.exists()) {
            try {
                String readData = FileUtil.readFile(filePath);
                return Encryption.decryptStr(readData, secretKey);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean setIdentifier(String subFolder, String str, String secretKey, boolean isExternalDir) {

        boolean isSuccess = false;
        String filePath =  FileUtil.getSavePath(subFolder, isExternalDir);

        try {
            String encrypt = Encryption.encryptStr(str, secretKey);
            // Encrypting before writing means only encrypted text reaches the file; isSuccess
            // stays false if either step throws IOException.
            FileUtil.writeFile(encrypt, filePath);
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    public static boolean deleteIdentifier(String subFolder, boolean isExternalDir) {
        String filePath =  FileUtil.getSavePath(subFolder, isExternalDir);
        File f = new File(filePath);
        if (f.exists()) {
            // Returns false both when the file is absent and when File.delete fails.
            return f.delete();
        }
        return false;
    }

    public static boolean hasIdentifier(String subFolder, boolean isExternalDir) {
        String filePath =  FileUtil.getSavePath(subFolder, isExternalDir);
        File f = new File(filePath);
        // Checks only that the file exists, not that it decrypts.
        return f.exists();
    }

}
