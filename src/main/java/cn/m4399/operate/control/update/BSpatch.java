package cn.m4399.operate.control.update;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.sigpipe.jbsdiff.Patch;

public class BSpatch {
    /**
     * 由旧文件和 bsdiff 补丁合成新文件
     */
    public static void applyPatch(String oldPath, String patchPath, String newPath) {
        try (OutputStream out = new FileOutputStream(newPath)) {
            Patch.patch(Files.readAllBytes(Paths.get(oldPath)), Files.readAllBytes(Paths.get(patchPath)), out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
