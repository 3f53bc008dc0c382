/*
 * Launches the program as a separate process through the launcher script, each time with a home
 * folder of its own. It reads and writes the preferences that the program keeps as a properties
 * file under that home. start reads output until every wanted text has shown, and versionList
 * writes the property list that the update check reads. The test checks the status line, the start
 * counter over two runs, and the third start's donation window and update alert.
 */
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
     * Starts the program with the given home and files, and stops it once it printed lines holding
     * each of until, or after 30 seconds. Returns all it printed.
     */
    public static String start(File home, String[] files, String[] until) throws Exception {
        String[] command = new String[files.length + 1];
        command[0] = "stubs/launch";
        System.arraycopy(files, 0, command, 1, files.length);
        ProcessBuilder builder = new ProcessBuilder(command);
        // The child JVM reads JAVA_TOOL_OPTIONS at startup, so the program takes the temporary
        // folder as its home and keeps its preferences there.
        builder.environment().put("JAVA_TOOL_OPTIONS", "-Duser.home=" + home.getPath());
        // Merging stderr into stdout lets one reader see all output. Closing stdin right away
        // gives any dialog that reads an answer an immediate end of input.
        builder.redirectErrorStream(true);
        final Process process = builder.start();
        process.getOutputStream().close();
        // After 30 seconds the watchdog kills the process, which makes readLine return null and
        // ends the loop even if a wanted text never appears. It is interrupted once reading stops.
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
        int seen = 0;
        while (seen < until.length && (line = lines.readLine()) != null) {
            printed.append(line).append('\n');
            // The count is redone over all text printed so far, so each wanted text counts once
            // however often it shows. The loop ends when every one has been seen or the output
            // ends.
            seen = 0;
            for (int i = 0; i < until.length; i++) {
                seen += printed.indexOf(until[i]) != -1 ? 1 : 0;
            }
        }
        // waitFor returns only after the process has ended, so preferences read after start are
        // the ones the run left behind.
        process.destroy();
        watchdog.interrupt();
        process.waitFor();
        return printed.toString();
    }

    public static Properties defaults(File home) throws Exception {
        Properties defaults = new Properties();
        File file = new File(home, "Library/Preferences/com.cylelor.ji.properties");
        // A missing file gives empty Properties, as before the first start.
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

        String printed = start(home, new String[]{jar}, new String[]{" loaded | "});
        // The 7 entries are META-INF/, the manifest, a/, a/b/, the text file, the class and the
        // nested jar; entries inside lib/inner.jar are not counted. (?s) lets .* cross line ends.
        assertTrue(printed, printed.matches("(?s).*\nsample\\.jar loaded \\| size: \\d+ (B|K) \\| entries: 7 \\| modified: \\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d\n.*"));
        assertEquals("1", defaults(home).getProperty("starts.count"));

        start(home, new String[]{jar}, new String[]{" loaded | "});
        assertEquals("2", defaults(home).getProperty("starts.count"));

        // the third start asks for a donation, and checks for updates as auto.update says
        File list = versionList(new File(tmp.getRoot(), "version.xml"), "2.0", "2.0");
        // The list names 2.0 as the newest version, so once auto.update is on the check finds an
        // update. The run stops when both the donation text and the opening of the download page
        // have printed.
        Properties update = defaults(home);
        update.setProperty("auto.update", "true");
        update.setProperty("version.xml", list.toURI().toString());
        setDefaults(home, update);
        printed = start(home, new String[0], new String[]{"[Donation]", "open http://appsite.example/download/download.html"});
        assertTrue(printed, printed.indexOf("[Donation]") != -1);
        assertTrue(printed, printed.indexOf("alert: New version available | A newer version of JarInspector is available (2.0).") != -1);
    }

    public static File versionList(File file, String stable, String developer) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\"><dict>"
                + "<key>latest_stable_version</key><string>" + stable + "</string>"
                + "<key>developer_version</key><string>" + developer + "</string>"
                + "<key>description</key><string>test list</string></dict></plist>\n").getBytes("UTF-8"));
        out.close();
        return file;
    }
}
