/*
 * Builds the native result structures by hand, fills their fields, and checks that the model
 * objects carry each value through. It covers DriveInfo, including its copy, equality, hashing and
 * ordering, then LicenseConfig, and finally the result codes and messages of OperationException.
 * Text fields are fixed-size byte arrays that put fills from the start and leaves zero after the
 * text. Each string therefore ends at the first NUL, unless the text fills its whole field.
 */
package com.quadano.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.quadano.services.model.DriveInfo;
import com.quadano.services.model.LicenseConfig;
import com.quadano.services.model.OperationResult;

import belbeto.IEnmLibrary;

import org.junit.Test;

/** The model objects and exceptions built from what the native library returns. */
public class NativeResultsTest {

    private static void put(byte[] field, String text) {
        // Copies the text's bytes to the start of the field, leaving the zero that ends the
        // string; text longer than the field makes arraycopy throw.
        System.arraycopy(text.getBytes(), 0, field, 0, text.length());
    }

    @Test
    public void driveInfoFromNativeResult() {
        IEnmLibrary.GetDriveInfoResult result = new IEnmLibrary.GetDriveInfoResult();
        result.lunNum = 1;
        result.driveNum = 5;
        result.isCaptured = 1;
        result.driveProtocol = 3;
        result.driveType = 2;
        result.tDiskNum = 7;
        result.capacity = 8302434336L;
        result.promoteRate = 10;
        result.pageSize = 1048576;
        result.initMode = 6;
        result.policy = 2;
        result.promoteGlobal = 1;
        result.multiDisk = 4;
        result.sectorSize = 4096;
        put(result.vendorName, "QUADANO");
        put(result.modelName, "T07FuzeDrive");
        put(result.serialNumber, "SN00000005");
        put(result.deviceName, "PhysicalDrive5");
        put(result.deviceClass, "disk");
        // a model name filling its whole field has no NUL: all of it is the name
        IEnmLibrary.GetDriveInfoResult full = new IEnmLibrary.GetDriveInfoResult();
        // The name is 40 characters, and the later assertion expects it to fill the model name
        // field exactly, with no room for a NUL.
        put(full.modelName, "M123456789012345678901234567890123456789");

        DriveInfo info = new DriveInfo(result, "systemdrive:PhysicalDrive5");
        assertEquals("systemdrive:PhysicalDrive5", info.getDeviceReference());
        assertEquals("QUADANO|T07FuzeDrive|SN00000005|PhysicalDrive5|disk",
                String.join("|", info.getVendorName(), info.getModelName(), info.getSerialNumber(),
                        info.getDeviceName(), info.getDeviceClass()));
        // The revision was never set and comes back as empty text, while getWwn returns the text
        // Wwn.
        assertEquals("", info.getRev());
        assertEquals("Wwn", info.getWwn());
        // Fifteen numbers in getter order; the fourth, the boot drive, was never set and reads 0.
        assertEquals("1 5 1 0 3 2 7 8302434336 10 1048576 6 2 1 4 4096",
                info.getLunNum() + " " + info.getDriveNum() + " " + info.getIsCaptured() + " " + info.getBootDrive()
                + " " + info.getDriveProtocol() + " " + info.getDriveType() + " " + info.getTDiskNum() + " "
                + info.getCapacity() + " " + info.getPromoteRate() + " " + info.getPageSize() + " "
                + info.getInitMode() + " " + info.getPolicy() + " " + info.getPromoteGlobal() + " "
                + info.getMultiDisk() + " " + info.getSectorSize());
        // All 40 bytes become the name, since no NUL ends it earlier.
        assertEquals(40, new DriveInfo(full, "x").getModelName().length());

        // a copy keeps the source's null wwn, so it equals its source
        DriveInfo copy = new DriveInfo();
        // updateInfo copies the fields of info into the empty DriveInfo.
        copy.updateInfo(info);
        assertEquals(info, copy);
        // Equal objects must give equal hash codes.
        assertEquals(info.hashCode(), copy.hashCode());
        // two unequal drives of drive number 0 order the same both ways round
        DriveInfo wide = new DriveInfo(full, "x"), blank = new DriveInfo();
        // Swapping the operands must negate the result, even though both drive numbers are 0.
        assertEquals(-wide.compareTo(blank), blank.compareTo(wide));
    }

    @Test
    public void licenseConfigFromNativeResult() {
        IEnmLibrary.SendLicenseConfigResult result = new IEnmLibrary.SendLicenseConfigResult();
        result.application = 1;
        result.vendor = 2;
        result.productid = 3;
        result.productlvl = 4;
        result.maxtdisks = 5;
        result.maxpdisks = 6;
        result.enlicversion = 7;
        result.enlicscope = 8;
        // The 40-bit shifts put both capacities beyond the int range, so the getters must carry
        // them as long values.
        result.maxcapacity = 9L << 40;
        result.maxtiercapacity = 10L << 40;
        result.duration = 11;
        result.startdt = 12;
        result.currentdt = 13;
        result.maintduration = 14;
        put(result.currentdtstr, "2024-01-02");
        put(result.devicename, "T00FuzeDrive");

        LicenseConfig license = new LicenseConfig(result);
        // The getters' values are joined in field order; the two text fields end at their first
        // NUL.
        assertEquals("1 2 3 4 5 6 7 8 " + (9L << 40) + " " + (10L << 40) + " 11 12 13 14 2024-01-02 T00FuzeDrive",
                license.getApplication() + " " + license.getVendor() + " " + license.getProductid() + " "
                + license.getProductLvl() + " " + license.getMaxtdisks() + " " + license.getMaxpdisks() + " "
                + license.getEnlicversion() + " " + license.getEnlicscope() + " " + license.getMaxCapacity() + " "
                + license.getMaxTierCapacity() + " " + license.getDuration() + " " + license.getStartdt() + " "
                + license.getCurrentdt() + " " + license.getMaintDuration() + " " + license.getCurrentdtstr() + " "
                + license.getDeviceName());
    }

    @Test
    public void operationExceptionTexts() {
        // Native code 3 maps to BAD_DEVICE_REFERENCE, and the message puts that result's text
        // together with the code in brackets.
        OperationException badReference = new OperationException(3);
        assertSame(OperationResult.BAD_DEVICE_REFERENCE, badReference.getOperationResult());
        assertEquals("Error - Bad Device Reference (3)", badReference.getMessage());
        assertEquals("Insufficient Resources",
                new OperationException(OperationResult.INSUFFICIENT_RESOURCES).getOperationResultText());
        // With no code given, the result is code 0 and the message takes a different form that
        // names the enum constant.
        assertEquals("Error code 0 - EnmOperationResult_Unknown", new OperationException().getMessage());
        // every native code 0-10 maps to its own result
        for (OperationResult result : OperationResult.values()) {
            assertSame(result, new OperationException(result.ordinal()).getOperationResult());
        }
    }
}
