/*
 * Unpacks the encrypted files under the hand_file asset folder into a hand_res folder in the app
 * cache, then passes that folder's absolute path to native code through JNIManage. initHandFiles
 * is the entry point: it decides whether extraction is needed and, if so, calls copyAssets.
 * copyAssets walks the asset tree recursively and decrypts each file through a cipher built by
 * createCipher. Errors are printed and skipped rather than thrown, so even a partial extraction
 * ends with the path being handed on.
 */
package app.drone.util;

import android.content.Context;

import com.valdelix.macrochip.sdk.JNIManage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AssetExtractor {

    /**
     * 将assets文件解密拷贝到指定目录
     */
    private static void copyAssets(Context context, String assetsDir, String dir) {
        //文件路径
        String[] files;
        try {
            // If the asset folder cannot be listed, the method returns before the target directory
            // is created.
            files = context.getResources().getAssets().list(assetsDir);
        } catch (IOException e) {
            return;
        }
        //创建目录
        File mWorkingPath = new File(dir);
        if (!mWorkingPath.exists()) {
            // mkdirs also creates any missing parent folders; its result is not checked.
            mWorkingPath.mkdirs();
        }

        for (String file : files) {
            try {
                // An entry counts as a file only if its name contains a dot; a name without a dot
                // is recursed into as a folder.
                if (file.contains(".")) {
                    File outFile = new File(mWorkingPath, file);
                    if (outFile.exists()) {
                        // Any existing output is deleted first, so each run rewrites the file from
                        // scratch.
                        outFile.delete();
                    }
                    InputStream in;
                    // An empty assetsDir means the asset root, where the name is opened without a
                    // leading slash.
                    if (assetsDir.length() != 0) {
                        in = context.getAssets().open(assetsDir + "/" + file);
                    } else {
                        in = context.getAssets().open(file);
                    }
                    // Each file gets a fresh cipher, because each one is a separate CBC stream
                    // that starts from the same IV.
                    Cipher cipher = createCipher("YOUR_AES_KEY_16B", Cipher.DECRYPT_MODE);

                    OutputStream out = new FileOutputStream(outFile);
                    // The bytes read from the asset are ciphertext, and the CipherOutputStream
                    // decrypts them on their way into outFile.
                    CipherOutputStream cipherOutputStream = new CipherOutputStream(out, cipher);

                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read reports the end of the stream.
                    while ((len = in.read(buf)) > 0) {
                        cipherOutputStream.write(buf, 0, len);
                    }
                    cipherOutputStream.flush();
                    // Closing the cipher stream finishes decryption, which strips the PKCS5
                    // padding and writes the last block, and it also closes out.
                    cipherOutputStream.close();
                    in.close();
                    out.close();
                } else {
                    if (assetsDir.length() == 0) {
                        // For a subfolder, the asset path gets the name appended and the output
                        // goes into a same-named subdirectory; entry "a" under "hand_file" copies
                        // "hand_file/a" into dir/a/.
                        copyAssets(context, file, new File(dir, file).getPath() + "/");
                    } else {
                        copyAssets(context, assetsDir + "/" + file, new File(dir, file).getPath() + "/");
                    }
                }

            } catch (FileNotFoundException e) {
                // A failed entry is logged and the loop moves on to the next one.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * AES 解密资源文件
     */
    private static Cipher createCipher(String key, int mode) {
        // Stays null if any step below throws, and that null is returned. AES needs 16, 24 or 32
        // key bytes, or init throws InvalidKeyException.
        Cipher cipher = null;
        try {
            // The IV is the 16 bytes of this ASCII string, matching the AES block size.
            IvParameterSpec iv = new IvParameterSpec("0102030405060708".getBytes());
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, keySpec, iv);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return cipher;
    }

    /**
     * 将hand_file资源解压到缓存目录
     */
    public static void initHandFiles(Context context) {
        File dirRes = new File(context.getCacheDir(), "hand_res");
        File[] resFiles;
        // Extraction is skipped only when the folder exists, can be listed, is not empty, and
        // holds every top-level asset name.
        if (dirRes.exists() && (resFiles = dirRes.listFiles()) != null && resFiles.length != 0) {
            try {
                //检查是否全部解压
                String[] fileNames = context.getResources().getAssets().list("hand_file");
                // Only top-level names are checked; the first missing one triggers a full
                // re-extraction that also rewrites files already present.
                for (String fileName : fileNames) {
                    File fileItem = new File(dirRes, fileName);
                    if (!fileItem.exists()) {
                        copyAssets(context, "hand_file", dirRes.getPath());
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A missing or empty folder means everything is extracted.
            copyAssets(context, "hand_file", dirRes.getPath());
        }
        //下发配置文件路径到底层
        JNIManage.initHandFilePath(dirRes.getAbsolutePath());
    }
}
