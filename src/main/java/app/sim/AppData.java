/*
 * Handles file persistence for the app under its private files directory: score records appended
 * to one file, app options behind a version header, and a snapshot of the simulation. initPaths
 * must run first, since every path is empty until then. Most methods are synchronized on the
 * class, so reads and rewrites of the same file do not interleave. If options fail to load,
 * defaults are set, the data files are recreated empty, the bundled guide is copied, and options
 * are saved again. Write failures set MainActivity.loadFailed through warnLowMemory.
 */
package app.sim;

import android.util.Log;
import com.ixletro.soyuzsim.MainActivity;
import com.ixletro.soyuzsim.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AppData {
    /**
     * All four paths stay empty until initPaths fills them.
     */
    public static String simFile = "";
    public static String statsFile = "";
    public static String stateFile = "";
    public static String userGuideFile = "";

    public static synchronized String getUserGuidePath() {
        String path;
        path = userGuideFile;
        return path;
    }

    /**
     * Reads every record, then rewrites the file without the one at idx. For example, with 3
     * records and idx 1, records 0 and 2 are written back. A negative or out-of-range idx leaves
     * the file as it is, and write errors are ignored.
     */
    public static synchronized void deleteScore(int idx) {
        if (idx < 0) {
            return;
        }
        ArrayList<Settings> items = new ArrayList<>();
        loadScores(items);
        int n = items.size();
        if (idx >= n) {
            return;
        }
        DataOutputStream os = null;
        try {
            os = new DataOutputStream(new FileOutputStream(statsFile));
            for (int i = 0; i < n; i++) {
                if (i != idx) {
                    items.get(i).writeTo(os);
                }
            }
            os.close();
        } catch (Exception e) {
        }
    }

    public static synchronized void appendScore(Settings score) {
        DataOutputStream os = null;
        try {
            // Append mode adds the record after the existing ones instead of replacing the file.
            os = new DataOutputStream(new FileOutputStream(statsFile, true));
            score.writeTo(os);
            os.close();
        } catch (Exception e) {
            Log.e("AppData", "saveScoreData() " + e.getMessage());
            e.printStackTrace();
            warnLowMemory();
        }
    }

    /**
     * Collects records until readFrom throws, normally at end of file. A record that fails partway
     * is not added, and a missing file leaves the list empty.
     */
    public static synchronized void loadScores(ArrayList<Settings> items) {
        items.clear();
        DataInputStream is = null;
        try {
            is = new DataInputStream(new FileInputStream(statsFile));
            // records are read until the end of the file
            while (true) {
                Settings score = new Settings();
                score.readFrom(is);
                items.add(score);
            }
        } catch (Exception e) {
            return;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    public static synchronized void initPaths() {
        String root = MainActivity.appContext.getFilesDir().getPath() + "/";
        stateFile = root + "appstate.dta";
        simFile = root + "siminfo.dta";
        userGuideFile = root + "userguide.pdf";
        statsFile = root + "stats.dta";
    }

    public static synchronized void saveOps() {
        try {
            DataOutputStream os = new DataOutputStream(new FileOutputStream(stateFile));
            // The header values 1, 0, 13 are checked by loadOps, and the fields that follow must
            // keep the same order as the reads there.
            os.writeInt(1);
            os.writeInt(0);
            os.writeInt(13);
            os.writeBoolean(SoundManager.soundEnabled);
            os.writeInt(SimulationEngine2.getStage());
            os.writeInt(SimulationEngine2.getRangeIndex());
            os.writeDouble(SimulationEngine2.getMissionTime());
            os.writeInt(GameView.swapInterval);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e("AppData", "saveOpsData() " + e.getMessage());
            e.printStackTrace();
            warnLowMemory();
        }
    }

    public static synchronized void loadOps() {
        try (DataInputStream is = new DataInputStream(new FileInputStream(stateFile))) {
            int major = is.readInt();
            int minor = is.readInt();
            int build = is.readInt();
            // Any other header is treated like a missing file, which leads to the defaults below.
            if (major != 1 || minor != 0 || build != 13) {
                throw new Exception("New version");
            }
            SoundManager.soundEnabled = is.readBoolean();
            SimulationEngine2.setStage(is.readInt());
            SimulationEngine2.setRangeIndex(is.readInt());
            SimulationEngine2.setMissionTime(is.readDouble());
            GameView.swapInterval = is.readInt();
        } catch (Exception e) {
            if (e.getMessage() != null && !e.getMessage().equals("")) {
                e.getMessage();
            }
            // missing or outdated state: reset to defaults and recreate the data files
            SoundManager.soundEnabled = true;
            SimulationEngine2.setStage(10);
            SimulationEngine2.setRangeIndex(0);
            SimulationEngine2.setMissionTime(0.0d);
            GameView.swapInterval = 2;
            try {
                // This truncates the state, simulation and score files, so saved scores and the
                // saved simulation are lost on this path.
                copyUserGuide();
            } catch (Exception e2) {
                Log.e("AppData", "saveOpsData() " + e2.getMessage());
                e2.printStackTrace();
                warnLowMemory();
            }
            // Rewrites the state file, just emptied, with the defaults, so the next load finds a
            // valid header.
            saveOps();
        }
    }

    public static synchronized void saveSim() {
        try {
            // Control is stopped before the engine state is captured.
            SimulationEngine2.stopControl();
            DataOutputStream os = new DataOutputStream(new FileOutputStream(simFile));
            // Order: time scale, engine state, steering offset, wobble phase; loadSim reads them
            // in the same order.
            os.writeDouble(SimulationEngine2.getTimeScale());
            SimulationEngine2.saveState(os);
            os.writeDouble(Simulator.steerOffset);
            os.writeDouble(Simulator.wobblePhase);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e("AppData", "saveSimData() " + e.getMessage());
            e.printStackTrace();
            warnLowMemory();
        }
    }

    public static synchronized void loadSim() {
        // On failure this only logs, and any values already read stay applied. An empty file fails
        // on the first read and changes nothing.
        try (DataInputStream is = new DataInputStream(new FileInputStream(simFile))) {
            SimulationEngine2.setTimeScale(is.readDouble());
            SimulationEngine2.loadState(is);
            Simulator.steerOffset = is.readDouble();
            Simulator.wobblePhase = is.readDouble();
        } catch (Exception e) {
            Log.e("AppData", "loadSimData() " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void warnLowMemory() {
        Log.e("AppData", "Not enough memory");
        MainActivity.loadFailed = true;
    }

    public static void copyUserGuide() throws IOException {
        // Opening a FileOutputStream without append mode truncates the file to zero length.
        DataOutputStream os = new DataOutputStream(new FileOutputStream(stateFile));
        os.close();
        DataOutputStream os2 = new DataOutputStream(new FileOutputStream(simFile));
        os2.close();
        DataOutputStream os3 = new DataOutputStream(new FileOutputStream(statsFile));
        os3.close();
        InputStream is = MainActivity.appContext.getResources().openRawResource(R.raw.userguide);
        FileOutputStream fos = new FileOutputStream(userGuideFile);
        byte[] buf = new byte[1024];
        // Copies in 1024-byte chunks until read returns -1.
        while (true) {
            int n = is.read(buf);
            if (n != -1) {
                fos.write(buf, 0, n);
            } else {
                is.close();
                fos.flush();
                fos.close();
                return;
            }
        }
    }
}
