/*
 * Builds the new file by reading the old file and the bsdiff patch fully into memory and passing
 * both to jbsdiff's Patch.
 */
package cn.m4399.operate.control.update;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import io.sigpipe.jbsdiff.Patch;

public class BSpatch {
    /**
     * 由旧文件和 bsdiff 补丁合成新文件
     */
    public static void applyPatch(String oldPath, String patchPath, String newPath) {
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(read(oldPath), read(patchPath), out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] read(String path) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        }
    }
}
