/*
 * Gathers diagnostic text about the device and process, and provides a per-install device
 * identifier. getDeviceInformationString writes Build fields, heap, system and debug memory
 * figures, internal storage space, display text and an optional stack trace line by line into an
 * in-memory PrintStream, then returns the bytes. getDeviceId keeps its identifier in a static
 * field and in preferences. It derives the identifier from the Android ID when that is usable, and
 * from a random UUID otherwise.
 */
package com.nhncorp.nelo2.android;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.nhncorp.nelo2.android.util.DisplayUtil;
import com.nhncorp.nelo2.android.util.PreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Device Information Data 수집
 */
class DeviceInfo {

    private final static String TAG = "LOGNCRASH";

    public static byte[] getDeviceInformationString(Context context, Throwable throwable) {

        // All output collects in this byte buffer, and PrintStream encodes it with the platform
        // default charset.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final PrintStream printStream = new PrintStream(baos);

        try {
            printStream.println("Product: " + Build.PRODUCT);
            printStream.println("CPU_ABI: " + Build.CPU_ABI);

            printStream.println("TAGS: " + Build.TAGS);

            printStream.println("VERSION_CODES.BASE: " + Build.VERSION_CODES.BASE);

            printStream.println("MODEL: " + Build.MODEL);

            printStream.println("SDK: " + Build.VERSION.SDK_INT);

            printStream.println("VERSION.RELEASE: " + Build.VERSION.RELEASE);

            printStream.println("DEVICE: " + Build.DEVICE);

            printStream.println("DISPLAY: " + Build.DISPLAY);

            printStream.println("BRAND: " + Build.BRAND);

            printStream.println("BOARD: " + Build.BOARD);

            printStream.println("FINGERPRINT: " + Build.FINGERPRINT);

            printStream.println("ID: " + Build.ID);

            printStream.println("MANUFACTURER: " + Build.MANUFACTURER);

            printStream.println("USER: " + Build.USER);

            Runtime runtime = Runtime.getRuntime();

            // Runtime reports bytes for this VM's heap, and dividing by 1024 gives kB: 8,388,608
            // bytes becomes 8192 kB. Used memory is derived as total minus free.
            int totalMemory = (int) (runtime.totalMemory() / 1024);
            int freeMemory = (int) (runtime.freeMemory() / 1024);
            int usedMemory = totalMemory - freeMemory;

            printStream.println("[Runtime memory] total: " + totalMemory + "kB, used: " + usedMemory + "kB, free: " + freeMemory + "kB");

            // context may be null, and then the system memory line reads "No Information" instead
            // of failing.
            if (context != null) {
                ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (manager != null) {
                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                    manager.getMemoryInfo(mi);
                    int availMemorySize = (int) (mi.availMem / 1024);
                    boolean isLowMemory = mi.lowMemory;
                    printStream.println("[MemoryInfo] availMem: " + availMemorySize + "kB, lowMemory: " + isLowMemory);
                } else {
                    printStream.println("[MemoryInfo] No Information");
                }
            } else {
                printStream.println("[MemoryInfo] No Information");
            }

            // Debug.MemoryInfo fields are already in kB, so they are printed without conversion.
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();

            Debug.getMemoryInfo(memoryInfo);

            printStream.println("[Debug.MemoryInfo] " + "dalvikPss: " + memoryInfo.dalvikPss + "kB, " + "dalvikPrivateDirty: "
                    + memoryInfo.dalvikPrivateDirty + "kB, " + "dalvikSharedDirty: " + memoryInfo.dalvikSharedDirty + "kB, "
                    + "nativePss: " + memoryInfo.nativePss + "kB, " + "nativePrivateDirty: " + memoryInfo.nativePrivateDirty + "kB, "
                    + "nativeSharedDirty: " + memoryInfo.nativeSharedDirty + "kB, " + "otherPss: " + memoryInfo.otherPss + "kB, "
                    + "otherPrivateDirty: " + memoryInfo.otherPrivateDirty + "kB, " + "otherSharedDirty: " + memoryInfo.otherSharedDirty + "kB");

            // Only the data partition is measured.
            File internalStorage = Environment.getDataDirectory();

            getDiskSpaceInfo("Internal Disk", printStream, internalStorage);

            // print rather than println, so no line break follows the display text before any
            // stack trace.
            printStream.print("[Display] " + DisplayUtil.collectDisplays(context));

            // The stack trace, when given, is appended last, after all device lines.
            if (throwable != null) {
                throwable.printStackTrace(printStream);
            }

        } catch (Exception e) {
            // Any exception stops collection, and whatever was already written is still returned
            // below.
            Log.e(TAG, "[DeviceInfo] getDeviceInformationString error occur : " + e.getMessage());
        }

        // Closing flushes the PrintStream into baos before its bytes are copied out.
        printStream.close();

        return baos.toByteArray();
    }

    /**
     * Prints total, used and free space in kB for the file system that holds storage. Products are
     * taken in long before dividing. For example, 4096-byte blocks with 1000 total and 250
     * available give total 4000 kB, used (1000 - 250) * 4096 / 1024 = 3000 kB, and free 1000 kB.
     */
    private static void getDiskSpaceInfo(String diskname, PrintStream printStream, File storage) {
        long blockSize = 0;
        long blockCount = 0;
        long availableBlocks = 0;
        try {
            if (storage != null) {
                StatFs fs = new StatFs(storage.getPath());
                if (fs != null) {
                    blockSize = fs.getBlockSize();
                    blockCount = fs.getBlockCount();
                    availableBlocks = fs.getAvailableBlocks();
                    printStream.println("[DiskInfo." + diskname + "] " + "total: " + (blockSize * blockCount) / 1024 + "kB, " + "used: "
                            + ((blockCount - availableBlocks) * blockSize) / 1024 + "kB, " + "free: " + (availableBlocks * blockSize)
                            / 1024 + "kB");
                } else {
                    printStream.println("[DiskInfo." + diskname + "] No information");
                }
            } else {
                printStream.println("[DiskInfo." + diskname + "] No information");
            }
        } catch (Exception e) {
            printStream.println("[DiskInfo] " + diskname + " No information");
        }
    }

    /**
     * Preference key under which the chosen device id is stored.
     */
    private static final String DEVICE_ID = "deviceId";

    /**
     * In-memory cache of the device id, read and set only inside the synchronized getDeviceId.
     */
    private static String mDeviceId;

    /**
     * Returns the Android ID only on API levels above FROYO, and only when it is non-null and is
     * neither of two rejected constant values. Otherwise it returns null, so getDeviceId falls
     * back to a random UUID.
     */
    public static String getAndroidId(@NonNull Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO && androidId != null && !"0000000000000000".equals(androidId) && !"9774d56d682e549c".equals(androidId)) {
            return androidId;
        }

        return null;
    }

    /**
     * Resolution order is the cached field, then the stored preference, then a name-based UUID
     * from the Android ID, then a random UUID. Synchronized so that concurrent first calls create
     * and store a single id. A newly made id is written to preferences, where the lookup above
     * finds it whenever the static cache is empty.
     */
    public synchronized static String getDeviceId(@NonNull Context context) {
        if (mDeviceId == null) {
            mDeviceId = PreferenceUtil.getStringFromPreference(context, DEVICE_ID);
            if (mDeviceId == null) {
                UUID androidUuid = null;

                String androidId = getAndroidId(context);
                if (!TextUtils.isEmpty(androidId)) {
                    try {
                        // nameUUIDFromBytes is deterministic (version 3, MD5-based), so the same
                        // Android ID always yields the same UUID.
                        androidUuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // On failure androidUuid stays null and a random UUID is used below.
                        e.printStackTrace();
                    }
                }
                mDeviceId = androidUuid == null ? UUID.randomUUID().toString() : androidUuid.toString();
                PreferenceUtil.putStringToPreference(context, DEVICE_ID, mDeviceId);
            }
        }
        return mDeviceId;
    }
}
