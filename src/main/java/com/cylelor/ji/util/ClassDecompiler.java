package com.cylelor.ji.util;

import java.io.File;
import java.io.IOException;

public final class ClassDecompiler {

    private static String arch = null;

    public ClassDecompiler() {

    }

    public final String decompileClass(String classPath, String jadPath) {
        String result = null;

        try {

            if (null == arch) {
                arch = detectArch();
                // Trimmed because text read from a process ends with a newline, which would make
                // the "ppc" comparison fail.
                arch = arch.trim();
            }

            if (!"ppc".equals(arch)) {
                jadPath += "i";
            }

            String args[] = new String[3];
            args[0] = jadPath;
            args[1] = "-p";
            args[2] = classPath;

            Runtime rt = Runtime.getRuntime();
            Process p = rt.exec(args, null, new File("/tmp"));

            // The reader starts before waitFor so output is drained while the process runs instead
            // of filling its pipe.
            ProcessOutputReader pr = new ProcessOutputReader(this, p.getInputStream());
            pr.start();

            p.waitFor();
            result = pr.getOutput();

            // Example: output "header\n\nclass A {\n}\n" becomes "class A {\n}\n"; output without
            // a blank line is returned whole.
            if (result != null && result.indexOf("\n\n") != -1) {
                result = result.substring(result.indexOf("\n\n") + "\n\n".length(), result.length());
            }
        } catch (Exception e) {
            // A failure before the output is read leaves result null, and the caller gets null.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns os.arch when it is "ppc" or "i386". Otherwise it returns the raw output of
     * /usr/bin/arch. If that fails, it runs uname -a and returns "ppc" when the output contains
     * PPC in any case, else "i386".
     */
    private String detectArch() throws InterruptedException, IOException {
        String arch = System.getProperty("os.arch");

        if (!"ppc".equals(arch) && !"i386".equals(arch)) {
            String[] cmds = new String[1];
            cmds[0] = "/usr/bin/arch";

            Runtime runtime = Runtime.getRuntime();
            ProcessOutputReader reader = null;
            Process p;
            try {
                p = runtime.exec(cmds, null, new File("/tmp"));
                reader = new ProcessOutputReader(this, p.getInputStream());
                reader.start();
                p.waitFor();
                arch = reader.getOutput();
            } catch (Exception e) {
                cmds = new String[2];
                cmds[0] = "/usr/bin/uname";
                cmds[1] = "-a";
                p = runtime.exec(cmds, null, new File("/tmp"));
                reader = new ProcessOutputReader(this, p.getInputStream());
                reader.start();
                p.waitFor();
                String uName = reader.getOutput();
                uName = uName.toUpperCase();
                arch = uName.indexOf("PPC") != -1 ? "ppc" : "i386";
            }
        }

        return arch;
    }
}
