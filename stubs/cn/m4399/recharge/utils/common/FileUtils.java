// Stand-in for the channel SDK's file utilities (the channel SDK can't be had here).
package cn.m4399.recharge.utils.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    public static void chmod(File file, String mode) {
        try {
            new ProcessBuilder("chmod", mode, file.getPath()).start().waitFor();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static void writeText(File file, String text) {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
