package com.cylelor.ji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The README's start command, in a process of its own.
 */
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Starts the program with the given home and files, and stops it once it printed the line
     * holding until, or after 30 seconds. Returns all it printed.
     */
    public static String start(File home, String[] files, String until) throws Exception {
        String[] command = new String[files.length + 1];
        command[0] = "stubs/launch";
        System.arraycopy(files, 0, command, 1, files.length);
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("JAVA_TOOL_OPTIONS", "-Duser.home=" + home.getPath());
        builder.redirectErrorStream(true);
        final Process process = builder.start();
        Thread watchdog = new Thread() {
            public void run() {
                try {
                    sleep(30000);
                } catch (InterruptedException e) {
                    return;
                }
                process.destroy();
            }
        };
        watchdog.start();
        StringBuffer printed = new StringBuffer();
        BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = lines.readLine()) != null) {
            printed.append(line).append('\n');
            if (line.indexOf(until) != -1) {
                break;
            }
        }
        process.destroy();
        watchdog.interrupt();
        process.waitFor();
        return printed.toString();
    }

    public static Properties defaults(File home) throws Exception {
        Properties defaults = new Properties();
        File file = new File(home, "Library/Preferences/com.cylelor.ji.properties");
        if (file.exists()) {
            FileInputStream in = new FileInputStream(file);
            defaults.load(in);
            in.close();
        }
        return defaults;
    }

    public static void setDefaults(File home, Properties defaults) throws Exception {
        File file = new File(home, "Library/Preferences/com.cylelor.ji.properties");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        defaults.store(out, null);
        out.close();
    }

    @Test
    public void startPrintsTheStatusLineAndCountsEachStart() throws Exception {
        File home = tmp.newFolder("home");
        Properties noUpdate = new Properties();
        noUpdate.setProperty("auto.update", "false");
        setDefaults(home, noUpdate);
        String jar = Archives.sample(new File(tmp.getRoot(), "sample.jar")).getPath();

        String printed = start(home, new String[]{jar}, " loaded | ");
        assertTrue(printed, printed.matches("(?s).*\nsample\\.jar loaded \\| size: \\d+ (B|K) \\| entries: 7 \\| modified: \\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d\n.*"));
        assertEquals("1", defaults(home).getProperty("starts.count"));

        start(home, new String[]{jar}, " loaded | ");
        assertEquals("2", defaults(home).getProperty("starts.count"));
    }
}
