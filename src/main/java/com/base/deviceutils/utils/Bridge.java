/*
 * Two helpers that turn a file, or a command's standard output, into one string through readAll.
 * readAll appends '\n' after every line, so a two-line file reads as "a\nb\n". Failures give ""
 * rather than an exception; only command failures are logged.
 */
package com.base.deviceutils.utils;

import com.base.deviceutils.DeviceLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads system files and command output as text (lines joined with '\n'); "" on failure.
 */
public class Bridge {

    public static String read(String path) {
        try {
            // A missing or unreadable file throws FileNotFoundException, which is an IOException,
            // and reads as "".
            return readAll(new FileReader(path));
        } catch (IOException e) {
            return "";
        }
    }

    public static String execByRuntime(String cmd) {
        Process process = null;
        try {
            // Runtime.exec splits the command on whitespace and runs it with no shell, so pipes
            // and quotes are not interpreted.
            process = Runtime.getRuntime().exec(cmd);
            InputStream in = process.getInputStream();
            return readAll(new InputStreamReader(in));
        } catch (Exception e) {
            DeviceLog.printStackTrace(e);
            return "";
        } finally {
            if (process != null) {
                // Destroying the process after reading ends it even if it is still running. Only
                // standard output was read; stderr was not.
                process.destroy();
            }
        }
    }

    private static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader br = new BufferedReader(reader);
        try {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } finally {
            // Closing the BufferedReader also closes the underlying reader, which for commands is
            // the process's input stream.
            br.close();
        }
        return sb.toString();
    }
}
