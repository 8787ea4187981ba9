/*
 * Supplies device facts: the model from Build, an MD5 hex digest of a string, and a device id that
 * is kept across runs in td/deviceId on external storage. getDeviceId reruns
 * trySaveDeviceIdWithRandom on every call, so a readable saved id always replaces the one held in
 * mDeviceId. A random UUID is made at most once per process when there is none.
 */
package com.lorvevio.chuangqi.utils;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    // 存储不可写时只保存在内存中
    private static String mDeviceId;

    public static String getDeviceId() {
        trySaveDeviceIdWithRandom();
        return mDeviceId;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** UTF-8字节的MD5，32位小写十六进制 **/
    public static String stringToMD5(String string) {
        try {
            // getBytes("UTF-8") declares UnsupportedEncodingException, which is an IOException, so
            // IOException is caught here. A null string throws NullPointerException at this line.
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff and formatting with %02x keep every byte at two digits: byte
                // -1 gives "ff" and byte 10 gives "0a". The 16-byte digest therefore always yields
                // 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 没有保存过设备id时，生成随机id并保存到外部存储 td/ 下 **/
    public static void trySaveDeviceIdWithRandom() {
        boolean writable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/td/deviceId");
        try {
            if (writable && file.exists()) {
                // Only the first line counts. The id is written without a newline below, so one
                // readLine returns it whole.
                BufferedReader reader = new BufferedReader(new FileReader(file));
                String saved = reader.readLine();
                reader.close();
                if (saved != null) {
                    mDeviceId = saved;
                    return;
                }
            }
            // While storage isn't writable, this keeps the UUID made on the first call, so later
            // calls return the same id.
            if (mDeviceId == null) {
                mDeviceId = UUID.randomUUID().toString();
            }
            if (writable) {
                // The result of mkdirs is ignored. If td/ can't be made, FileWriter throws, and
                // the catch only logs, so mDeviceId keeps the value it already has.
                file.getParentFile().mkdirs();
                FileWriter writer = new FileWriter(file);
                writer.write(mDeviceId);
                writer.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "device id not saved", e);
        }
    }
}
