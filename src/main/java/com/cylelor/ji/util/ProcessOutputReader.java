/*
 * Drains a child process's standard output on its own thread while the caller waits for the
 * process. getOutput then blocks until the thread is done and hands over the text.
 */
package com.cylelor.ji.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Collects a process's whole stdout into one string, or null when reading it fails. owner is not
 * kept.
 */
final class ProcessOutputReader extends Thread {
    private BufferedReader reader;
    /**
     * Volatile, so the polling thread sees the flag and the output written before it.
     */
    private volatile boolean finished = false;

    private String output;

    private ClassDecompiler owner;

    public ProcessOutputReader(ClassDecompiler owner, InputStream inputStream) {
        this.reader = new BufferedReader(new InputStreamReader(inputStream));
    }

    public final void run() {
        String line = null;
        StringBuffer buffer = new StringBuffer();
        try {
            while ((line = reader.readLine()) != null) {
                // join a lone opening brace onto the previous line
                if ("{".equals(line.trim()) && buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '\n') {
                    // Example: lines "void f()" and "  {" become "void f() {".
                    line = line.trim();
                    buffer.deleteCharAt(buffer.length() - 1);
                    buffer.append(" ");
                }
                buffer.append(line);
                buffer.append("\n");
            }
            output = buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set even after a read error, so getOutput then returns null instead of waiting forever.
        finished = true;
    }

    /**
     * Blocks, checking every 50 ms, until run has finished; interruptions are ignored.
     */
    public final String getOutput() {
        while (!finished) {
            try {
                sleep(50);
            } catch (Exception e) {
            }
        }
        return output;
    }
}
