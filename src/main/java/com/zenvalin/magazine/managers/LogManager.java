/*
 * Buffers timestamped log lines in memory and appends them to logs.txt in the app's files
 * directory on saveLogs. Both methods share one lock, so lines added during a save wait until it
 * ends.
 */
package com.zenvalin.magazine.managers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps log entries until they are appended to the log file in app storage.
 */
public class LogManager {

    private static LogManager instance;

    private final List<String> logs = new ArrayList<>();

    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    public synchronized void addLog(String type, String message) {
        // Lines take the form "<epoch millis> <type>: <message>".
        logs.add(System.currentTimeMillis() + " " + type + ": " + message);
    }

    public synchronized void saveLogs() {
        File file = new File(ApplicationManager.getInstance().getContext().getFilesDir(), "logs.txt");
        try (FileWriter writer = new FileWriter(file, true)) {
            for (String log : logs) {
                writer.write(log + "\n");
            }
            // The buffer is cleared only after every line is written; on an IO error it is kept
            // for the next save.
            logs.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
