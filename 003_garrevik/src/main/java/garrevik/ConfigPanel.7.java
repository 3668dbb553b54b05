package garrevik;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.TimerTask;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * tmpDrives and altDrives hold 128 entries each. Every loop bounded by numCfgFile expects it to be
 * at most 128, with each entry up to there non-null.
 */
public class ConfigPanel extends JPanel implements ActionListener {
    private final JFrame mainWindow;
    private int numCfgFile;
    private int completionFileResult;
    private String defaultPath = "";
    private String[] tmpDrives = new String[128];
    private String[] altDrives = new String[128];

    public class TimeoutProcessKiller extends TimerTask {
        private Process p;

        public TimeoutProcessKiller(Process p) {
            outLog("TimeoutProcessKiller constructor called", false);//debug
            this.p = p;
        }

        @Override
        public void run() {
            outLog("TimeoutProcessKiller run called due to timeout", false);
            // This runs on the Timer thread. Destroying the process ends any waitFor on it, so a
            // hung ecmd does not block the waiting thread forever.
            p.destroy();
        }
    }

    class ExitApp implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent event){
            new ExitPanel();
            // This ends the JVM at once, and nothing after it in the handler runs.
            System.exit(0);
        }

        class ExitPanel extends JPanel {

            public ExitPanel(){
                super(new BorderLayout());
            }
        }
    }

    private boolean doGetCarveOut(int tIndex, String temp) {
        String errMsg = "";
        if (temp.equals(""))
            errMsg = "ecmd doGetCarveOut for t=" + tIndex;
        else
            errMsg = "ecmd doGetCarveOut for " + temp;
        outLog(errMsg, false);
        int exitVal = 0;
        boolean carveOut = false;
        //run ecmd to check for a carve out
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "";
            // When temp is empty the target is given in the t= index form. Otherwise temp is
            // passed as it stands.
            if (temp.equals(""))
                cmdArgs = "ecmd --etest 84 t=" + tIndex;
            else
                cmdArgs = "ecmd --etest 84 " + temp;
            cmdArgs += " --suppress";
            outLog(cmdArgs, false);
            // Runtime.exec(String) splits the command on whitespace, so temp, params and args must
            // not hold a value with spaces meant as one argument.
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog("ecmd.exe --etest 84 return carve out ran with exitVal = " + exitVal,
                    false);
            proc.destroy();
            // An exit of -1 is read as no carve out, the same as 0. Any other non-zero exit means
            // a carve out. A failed launch also gives false.
            if (exitVal == -1) {
                carveOut = false;
            } else if (exitVal != 0)
                carveOut = true;
            else
                carveOut = false;
        } catch (Exception e) {
            outLog("ecmd.exe --etest 84 carve out failed execution", true);
            carveOut = false;
        }
        return carveOut;
    }

    private int doGetCarveOutDrive() {
        outLog("ecmd doGetCarveOutDrive start", false);
        int exitVal = 0;
        //run ecmd to get the carve out drive
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 85 --suppress";
            outLog(cmdArgs, false);

            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog(
                    "ecmd.exe --etest 85 return carve out drive ran with exitVal = " + exitVal,
                    false);
            proc.destroy();
        } catch (Exception e) {
            outLog("ecmd.exe --etest 85 carve out drive failed execution", true);
            // An exception also yields -1, so callers can't tell it apart from the tool itself
            // returning -1.
            exitVal = -1;
        }
        return exitVal;
    }

    private int getDriveSize(String temp) {
        int retVal = 0;
        String delims = "[ :]+";
        String[] tokens;
        boolean gotMatch = false;
        outLog("ecmd getDriveSize start driveName = " + temp, false);
        // Only the first entry that has temp as a whole token is used. The result is -1 when no
        // entry matched.
        for (int x = 0; x < numCfgFile; x++) {
            tokens = tmpDrives[x].split(delims);
            outLog("getDriveSize tmp " + tmpDrives[x], false);
            if (findString(x, temp)) {
                // The third token is taken as GiB. An entry with fewer than three tokens or a
                // non-numeric third token throws, and nothing here catches it.
                retVal = Integer.parseInt(tokens[2]);
                gotMatch = true;
                outLog("getDriveSize " + temp + " matches contains " + retVal + " GiB",
                        false);
                break;
            }
        }
        if (gotMatch == false) {
            outLog("getDriveSize no matching drive found for " + temp, false);
            retVal = -1;
        }
        return retVal;
    }

    private int getSsdDriveSize(String temp) {
        int retVal = 0;
        String delims = "[ :]+";
        String[] tokens;
        boolean gotMatch = false;
        outLog("ecmd getSsdDriveSize start driveName = " + temp, false);
        for (int x = 0; x < numCfgFile; x++) {
            tokens = tmpDrives[x].split(delims);
            outLog("getSsdDriveSize tmp " + tmpDrives[x], false);
            if (findString(x, temp)) {
                // The name and "SSD" must both be tokens of the same entry. A non-SSD entry with
                // the same name is skipped and the search goes on.
                if (findString(x, "SSD")) {
                    retVal = Integer.parseInt(tokens[2]);
                    gotMatch = true;
                    outLog("getSsdDriveSize " + temp +
                            " matches contains " + retVal + " GiB", false);
                    break;
                }
            }
        }
        if (gotMatch == false) {
            outLog("getSsdDriveSize no matching drive found for " + temp, false);
            retVal = -1;
        }
        return retVal;
    }

    private int doGetGib(String[] args) {
        String errMsg = null;
        String cmdArgs = "ecmd --etest 83 ";
        // Arguments stop at the first null, so later entries are dropped even if set. The trailing
        // space plus " --suppress" gives a double space, which the whitespace split of exec
        // ignores.
        for (String arg : args) {
            if (arg != null)
                cmdArgs = cmdArgs + arg + " ";
            else
                break;
        }
        cmdArgs += " --suppress";
        errMsg = "doGetGib |" + cmdArgs + "|";
        outLog(errMsg, false);
        int exitVal = 0;
        //run ecmd to get the GiB for the given drives
        try {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog("init ecmd.exe --etest 83 return GiB ran with exitVal = " + exitVal,
                    false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 83 failed execution", true);
            // A failed launch returns -1, the same value the tool's own -1 exit gives.
            exitVal = -1;
        }
        return exitVal;
    }

    private int doGetOsType() {
        int exitVal;
        //run ecmd to get the os type
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 81 --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog("init ecmd.exe --etest 81 return osType ran with exitVal = " + exitVal,
                    false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 81 failed execution", true);
            // A failed launch returns -1, the same value the tool's own -1 exit gives.
            exitVal = -1;
        }
        return exitVal;
    }

    private boolean doGetSecureBootAllowed() {
        int exitVal;
        boolean secureBootEnabled = false;
        //run ecmd to get the value of the current secure boot set
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 113 --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog(
                    "init ecmd.exe --etest 113 doGetSecureBootAllowed ran with exitVal = " + exitVal,
                    false);
            proc.destroy();
            //1 is enabled
            if (exitVal == 1)
                secureBootEnabled = true;
            else
                secureBootEnabled = false;

        } catch (Exception e) {
            outLog("init ecmd.exe --etest 113 return doGetSecureBootAllowed failed execution",
                    true);
            secureBootEnabled = false;
        }
        return secureBootEnabled;
    }

    private int doGetCacheSizeAllowed() {
        int cacheSize = 0;
        int exitVal;
        //run ecmd to get the allowed cache size
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 82 --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog(
                    "init ecmd.exe --etest 82 return cache size allowed ran with exitVal = " + exitVal,
                    false);
            // The exit code itself is the size. A failed launch gives 0, the same as a zero size.
            cacheSize = exitVal;
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 82 return cache size failed execution", true);
            cacheSize = 0;
        }
        return cacheSize;
    }

    private int doVdiskConfig(String args) {
        int cfg = 0;
        //run ecmd to get the vdisk config
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 55 " + args + " --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            cfg = proc.exitValue();
            outLog("init ecmd.exe --etest 55 return mode ran with exitVal = 0x"
                    + Integer.toHexString(cfg), false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 55 failed execution", true);
            cfg = 0;
        }
        // A -1 result is folded into 0, so a failure and a zero config look the same to callers.
        if (cfg == -1)
            cfg = 0;
        return cfg;
    }

    private int doGetConvertMBLeft(String params) {
        int mbToMove = 0;
        String errMsg = null;
        errMsg = "doGetConvertMBLeft " + params + " get migrate MB";
        outLog(errMsg, false);
        int exitVal = 0;
        //run ecmd to get the MB left to migrate and the migrate state
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 57 " + params + " --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            if (exitVal >= 0) {
                // The low 28 bits hold the MB still to move. For example, 0x40000064 gives 100 MB
                // here and state 2 below.
                mbToMove = exitVal & 0x0fffffff;
                // Bits 29 and 30 hold the state, 0 to 3. The mask clears bit 28, so that bit lands
                // in neither value. The sign bit is already zero inside this branch.
                int migrateState = (exitVal & 0x6fffffff) >> 29;
                outLog("init ecmd.exe --etest 57 return MB to migrate = " +
                        mbToMove + " migrate state " + migrateState, false);
            }
            else if (exitVal == -1)
                outLog("doGetConvertMBLeft error in tdisk correlation", false);
            else if (exitVal == -2)
                outLog("doGetConvertMBLeft error in readlog, maybe tiering engine driver problem", false);
            else
                outLog("doGetConvertMBLeft error unknown value exitVal " + exitVal, false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 57 failed execution", true);
            exitVal = 0;
        }
        // The caller gets the raw exit code, not the masked MB count, so it must apply the mask
        // itself. An exception returns 0.
        return exitVal;
    }

    private int doGetConvertMBToDo(String params) {
        int mbToMove = 0;
        String errMsg = null;
        errMsg = "doGetConvertMBToDo " + params + " get migrate MB";
        outLog(errMsg, false);
        int exitVal;
        //run ecmd to get the MB to migrate
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest 91 " + params + " --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            mbToMove = exitVal;
            outLog("init ecmd.exe --etest 91 return MB to migrate = " +
                    mbToMove, false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 91 failed execution", true);
            mbToMove = 0;
        }
        // Both a -1 exit and a failed launch come back as 0 MB.
        if (mbToMove == -1) {
            mbToMove = 0;
        }
        return mbToMove;
    }

    private int doCompleteMigrate(String params) {
        int exitVal = 0;
        String test = "doCompleteMigrate for " + params;
        outLog(test, false);
        //run ecmd to complete the migration
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs =
                    "ecmd --convert " + params + " migratecomplete --release --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog("ecmd --convert " + params + " migratecomplete -- release ran with exitVal = " +
                    exitVal, false);
            proc.destroy();
        } catch (Exception e) {
            outLog("ecmd --convert " + params + " migratecomplete -- release ran with exception",
                    true);
            // An exception returns 0, the same value a zero exit gives, so callers can't tell the
            // two apart.
            exitVal = 0;
        }
        return exitVal;
    }

    private int doStopConvert(String params) {
        int exitVal = 0;
        String test = "doStopConvert for " + params;
        outLog(test, false);
        //run ecmd to stop the convert
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --convert " + params + " stop";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            outLog("ecmd --convert " + params + " stop ran with exitVal = " +
                    exitVal, false);
            proc.destroy();
        } catch (Exception e) {
            outLog("ecmd --convert " + params + " stop ran with exception", true);
            // An exception returns 0, the same value a zero exit gives, so callers can't tell the
            // two apart.
            exitVal = 0;
        }
        return exitVal;
    }

    private int doBitmapEtest(int testNum, int tvdBaseT, int theBitmap) {
        // The result is -1 when the launch failed. Otherwise the exit code is returned unchanged,
        // so a tool exit of -1 looks the same.
        int bitmapType = -1;
        String errMsg = "doBitmapEtest " + testNum + " " + tvdBaseT +
                " 0x" + Integer.toHexString(theBitmap);
        outLog(errMsg, false);
        int exitVal;
        //run the given ecmd bitmap etest
        try {
            Runtime rt = Runtime.getRuntime();
            String cmdArgs = "ecmd --etest " + testNum + " " + tvdBaseT +
                    " 0x" + Integer.toHexString(theBitmap) + " --suppress";
            outLog(cmdArgs, false);
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            bitmapType = exitVal;
            outLog("init ecmd.exe --etest " + testNum + " ran with exitVal = 0x"
                    + Integer.toHexString(exitVal), false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 21 failed execution", true);
            bitmapType = -1;
        }
        return bitmapType;
    }

    /**
     * Splitting on runs of spaces and colons turns "a: b  c" into a, b, c. A line that starts with
     * a space also yields an empty first token. Matching is on whole tokens and is case-sensitive.
     */
    boolean findString(int index, String searchString) {
        String[] tokens = tmpDrives[index].split("[ :]+");
        for (int t = 0; t < tokens.length; t++) {
            if (tokens[t].equals(searchString))
                return true;    //found it
        }
        return false;    //false not found
    }

    /**
     * This uses the same split as findString, but any token that contains searchString as a
     * substring counts.
     */
    boolean containsString(int index, String searchString) {
        String[] tokens = tmpDrives[index].split("[ :]+");
        for (int t = 0; t < tokens.length; t++) {
            if (tokens[t].contains(searchString))
                return true;    //found it
        }
        return false;    //false not found
    }

    boolean checkIfAlreadyMorphed() {
        boolean bootDrivefound = false;
        boolean tddFound = false;
        String delims = "[ :]+";
        String[] tokens;
        for (int x = 0; x < numCfgFile; x++) {
            bootDrivefound = false;
            tddFound = false;
            tokens = tmpDrives[x].split(delims);
            outLog("checkIfAlreadyMorphed tmp " + tmpDrives[x], false);
            if (findString(x, "BootDrive"))
                bootDrivefound = true;
            if (findString(x, "TDD"))
                tddFound = true;
            // Both markers must sit on the same entry. The flags reset for each entry, so markers
            // on different lines never combine.
            if (bootDrivefound && tddFound) {
                String errMsg = "checkIfAlreadyMorphed tiered boot drive tmp " + tmpDrives[x];
                return true; //yes it is a tiered boot drive so already morphed
            }
        }
        outLog("checkIfAlreadyMorphed a tiered boot drive not found", false);
        return false;    //did not find a tiered boot drive
    }

    int countPartitions(String temp) {
        int drivePartCnt = 0;
        String delims = "[ :]+";
        String[] tokens;
        for (int x = 0; x < numCfgFile; x++) {
            tokens = tmpDrives[x].split(delims);
            // Only the first entry whose first token is the drive name is examined. The break
            // stops after it even when it has no partition token, which gives 0.
            if (tokens[0].equals(temp)) {
                // This is checked first, so an entry carrying both tokens reports 2.
                if (findString(x, "Partitions")) {
                    drivePartCnt = 2;    //more than 1 partition
                    return drivePartCnt;
                } else if (findString(x, "Partition")) {
                    drivePartCnt = 1;    //single partition
                    return drivePartCnt;
                }
                break;
            }
        }
        return drivePartCnt;
    }

    boolean findOffline(String temp) {
        String delims = "[ :]+";
        String[] tokens;
        int res = -1;
        String errMsg = "findOffline driveName " + temp;
        outLog(errMsg, false);
        for (int x = 0; x < numCfgFile; x++) {
            tokens = altDrives[x].split(delims);
            outLog("findOffline alt " + altDrives[x], false);
            if (tokens[0].equals(temp)) {
                // tokens[1] is read whenever the name matches, so a matching entry with no second
                // token throws ArrayIndexOutOfBoundsException.
                if (tokens[1].equals("online")) {
                    res = 0;
                    break;    //online
                } else if (tokens[1].equals("offline")) {
                    res = 1;
                    break;    //offline
                } //end else if offline
            }    //found matching drive
        }
        outLog("findOffline "+temp+" res = "+res, false);
        // Only an "offline" second token sets res above zero, so only that case shows the dialog
        // and returns false. A drive missing from altDrives or marked online returns true.
        if (res > 0) {
            errMsg = temp;
            switch(res) {
                case 1:
                    errMsg = errMsg+" is read-only and ";
                    break;
                case 2:
                    errMsg = errMsg+" is offline and ";
                    break;
                case 3:
                    errMsg = errMsg+" is offline and read-only and ";

            }
            errMsg = errMsg+ " may not be placed in a tier.";
            outLog(errMsg , true);
            JOptionPane.showMessageDialog(mainWindow, errMsg);
            return false;
        }
        return true;
    }

    int doCheckPerformance(String temp, String temp2, boolean driveType) {
        String errMsg = null;
        String cmdArgs = "";
        // A true driveType selects etest 35 and false selects etest 34. Both return -1 on a failed
        // launch.
        if (driveType == true)
            cmdArgs = "ecmd --etest 35 " + temp + " " + temp2 + " --suppress";
        else
            cmdArgs = "ecmd --etest 34 " + temp + " " + temp2 + " --suppress";
        outLog(cmdArgs, false);
        int exitVal;
        try {
            Runtime rt = Runtime.getRuntime();
            Process proc = rt.exec(cmdArgs);
            proc.waitFor();
            exitVal = proc.exitValue();
            if (driveType == true)
                errMsg = "doCheckPerformance ecmd.exe --etest 35 ran with exitVal = " + exitVal;
            else
                errMsg = "doCheckPerformance ecmd.exe --etest 34 ran with exitVal = " + exitVal;
            outLog(errMsg, false);
            proc.destroy();
        } catch (Exception e) {
            outLog("init ecmd.exe --etest 3x failed execution", true);
            exitVal = -1;
        }
        return exitVal;
    }

    private boolean uatFileExists() {
        // defaultPath is joined to the file name without a separator, so it must end with one.
        String uatFilePath = defaultPath + "tiertool.cfg";
        String errMsg = "";
        boolean retVal = false;
        errMsg = "uatFileExists uatFilePath = " + uatFilePath;
        FileInputStream inputStream = null;
        /*treat failure to get the UAT file as its not an UAT release*/
        /*try opening the UAT file to see if it exists*/
        try {
            inputStream = new FileInputStream(uatFilePath);
            DataInputStream in = new DataInputStream(inputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine = null;
            if ((strLine = br.readLine()) != null) {
                outLog(strLine, false);
                errMsg = "uatFileExists tiertool.cfg contains |" + strLine + "|";
                outLog(errMsg, false);
            }
            in.close();
            // Only the first line counts, and it must be exactly "uat", case and spaces included.
            // A missing or unreadable file gives false.
            if ("uat".equals(strLine))    //keyword in the config file
                retVal = true;    //yes it is a uat
        }    //catch if the file does not exist
        catch (Exception e) {
            retVal = false;
            errMsg = "uatFileExists does not exist";
            outLog(errMsg, true);
        }
        return retVal;
    }

    private int progressFileValue() {
        int progressResult;
        FileInputStream inputStream;
        String tmpRes;
        String progressFilePath = defaultPath + "ecmd.prg";
        String errMsg = "progressFileValue progressFilePath = " + progressFilePath;
        outLog(errMsg, false);
        progressResult = 0;
        try {
            inputStream = new FileInputStream(progressFilePath);
            DataInputStream in = new DataInputStream(inputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            if ((tmpRes = br.readLine()) != null) {
                outLog(tmpRes, false);
                // A non-integer first line throws into the catch and gives -1, the same result as
                // a missing file. An empty file gives 0.
                progressResult = Integer.parseInt(tmpRes);
                errMsg = "progressFileValue progressResult = " + progressResult;
                outLog(errMsg, false);
            }
            in.close();
        }
        //catch if the file does not exist
        catch (Exception e) {
            errMsg = "progress file does not exist";
            outLog(errMsg, true);
            progressResult = -1;
        }
        return progressResult;
    }

    private boolean completionFileExists() {
        boolean retVal;
        FileInputStream inputStream = null;
        String tmpRes, errMsg;
        String completionFilePath = defaultPath + "ecmd.cmp";
        errMsg = "completionFileExists completionFilePath = " + completionFilePath;
        try {
            inputStream = new FileInputStream(completionFilePath);
            DataInputStream in = new DataInputStream(inputStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // This sets completionFileResult as a side effect. An empty file returns true but
            // leaves the previous completionFileResult in place.
            if ((tmpRes = br.readLine()) != null) {
                outLog(tmpRes, false);
                completionFileResult = Integer.parseInt(tmpRes);
                errMsg = "completionFileExists completionFileResult = " + completionFileResult;
                outLog(errMsg, false);
            }
            in.close();
            retVal = true;    //we found the file
        }
        //catch if the file does not exist
        catch (Exception e) {
            // A non-integer first line also lands here, so an existing but malformed file reports
            // false.
            retVal = false;    //assume not exist
        }
        return retVal;
    }

    private void deleteCompletionFile() {
        String completionFilePath = defaultPath + "ecmd.cmp";
        String errMsg = "deleteCompletionFile completionFilePath = " + completionFilePath;
        outLog(errMsg, false);
        // A File object to represent the filename
        File f = new File(completionFilePath);
        // Make sure the file exists
        if (!f.exists()) {
            errMsg = f.getName() + " does not exist, so deleteCompletionFile is OK";
            outLog(errMsg, false);
            return;    //return ok
        }
        // Attempt to delete it
        try {
            // A failed delete is only logged. The method never reports failure to its caller.
            boolean success = f.delete();
            if (success)
                outLog("deleted " + f.getName(), false);
            else
                outLog("Delete file " + f.getName() + " failed, may not matter", false);
        } catch (Exception e) {
            e.printStackTrace();
            outLog("Delete file " + f.getName() + " exception.", true);
        }
    }

}
