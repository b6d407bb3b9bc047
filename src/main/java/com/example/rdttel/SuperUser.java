package com.example.rdttel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Runs one command through su and hands its whole standard output to read().
 */
public abstract class SuperUser {
    public boolean exec(String command) {
        try {
            final Process process = Runtime.getRuntime().exec("su");

            final DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command + "\n");
            os.flush();
            // exit ends the su shell, so its output ends and waitFor can return.
            os.writeBytes("exit\n");
            os.flush();

            final DataInputStream reader = new DataInputStream(process.getInputStream());
            StringBuilder output = new StringBuilder();

            String line;
            while ((line = reader.readLine()) != null)
            {
                output.append(line).append('\n');
            }
            // Waited for only once its output is read: a child whose output fills the pipe would
            // otherwise never exit.
            process.waitFor();

            read(output.toString());

            return true;

        } catch (IOException | InterruptedException e) {
        }

        // Returns false on an I/O error or interrupt, and read is not called in that case.
        return false;
    }

    protected abstract void read(String output);
}
