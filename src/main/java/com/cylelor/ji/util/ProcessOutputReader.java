package com.cylelor.ji.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Collects a process's whole stdout into one string. owner is not kept.
 */
final class ProcessOutputReader extends Thread {
    private BufferedReader reader;
    private boolean finished = false;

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
                if ("{".equals(line.trim()) && buffer.charAt(buffer.length() - 1) == '\n') {
                    line = line.trim();
                    buffer.deleteCharAt(buffer.length() - 1);
                    buffer.append(" ");
                }
                buffer.append(line);
                buffer.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        output = buffer.toString();
        finished = true;
    }

    /**
     * Polls every 50 ms until the stream has ended.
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
