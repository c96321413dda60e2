package bpower.mobile.bpupdate;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具：把下载的临时文件复制到安装位置。
 */
class FileUtils {

    private static final int BUFFER_SIZE = 16 * 1024;

    // 复制文件，目标文件存在时覆盖；成功返回 true
    static boolean copyFile(File src, File dst) {
        try {
            InputStream is = new FileInputStream(src);
            try {
                OutputStream os = new FileOutputStream(dst);
                try {
                    byte[] buf = new byte[BUFFER_SIZE];
                    int n;
                    while ((n = is.read(buf)) > 0)
                        os.write(buf, 0, n);
                } finally {
                    os.close();
                }
            } finally {
                is.close();
            }
            return true;
        } catch (IOException e) {
            Log.e(BPUpdateService.TAG, "copyFile: " + src + " -> " + dst, e);
            return false;
        }
    }
}
