/*
 * Holds one controller's identity, capacity, PCI location and status, keyed by a device reference
 * that the constructor or updateInfo(String) sets. Getters derive values from the raw fields: the
 * model name splits into an 8-character vendor prefix and the rest, and the serial is trimmed or
 * cut to its last six characters. Two static helpers convert between sectors and gigabytes with a
 * fixed linear formula. Equality uses five identity strings, while ordering parses a device number
 * out of logicalPath.
 */
package com.quadano.services.model;

import java.io.Serializable;

/**
 * The type Controller info.
 */
@SuppressWarnings("unused") public class ControllerInfo implements Comparable, Serializable {
    private static final long serialVersionUID = 1L;

    public void updateInfo(ControllerInfo in)
    {

    }

    /**
     * Replaces only deviceReference; every other field keeps its value.
     */
    public void updateInfo(String refNum)
    {
        deviceReference = refNum;
    }

    public ControllerInfo(String refNum)
    {
        deviceReference = refNum;
    }

    public ControllerInfo()
    {

    }


    private String modelName;

    private String deviceReference;
    private String serialNumber;
    private String wwnn;

    private String firmwareVersion;
    private long capacityInSectors;
    private int capacityInGB;
    private int sectorSize;


    private String logicalPath;
    private String devicePath;
    private int pciBusNumber;
    private int pciDeviceNumber;
    private int pciFunctionNumber;
    private String pcieLinkSpeed;
    private String pcieLinkLanes;
    private String driverVersion;
    private String statusMessage;

    public String getDeviceReference() {
        return deviceReference;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Returns the raw, unsplit modelName, which may be null, unlike getModelName and
     * getVendorName.
     */
    public String modelName() {  return modelName; }

    /**
     * Drops the first 8 characters, which getVendorName returns, so "VVVVVVVVX100" gives "X100". A
     * null name, or one of 8 characters or fewer, gives an empty string.
     */
    public String getModelName() {
        if (modelName != null && modelName.length() > 8)
            return modelName.substring(8, modelName.length());
        else
            return "";
    }

    /**
     * Uses >= 8 where getModelName uses > 8, so an exactly 8-character name is all vendor with an
     * empty model part; shorter or null names give "UNKNOWN".
     */
    public String getVendorName() {
        if (modelName != null && modelName.length() >= 8)
            return modelName.substring(0, 8);
        else
            return "UNKNOWN";
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public int getCapacityInGB() {
        return capacityInGB;
    }

    public long getCapacityInSectors() {
        return capacityInSectors;
    }

    /**
     * Sectors are numbered from zero, so the last one is the count minus 1; with zero capacity
     * this returns -1.
     */
    public long getMaxLba() {
        return capacityInSectors - 1;
    }

    public int getSectorSize() {
        return sectorSize;
    }

    public String getSerialNumber() {
        return serialNumber.trim();
    }

    /**
     * Checks null first because getSerialNumber trims the field. The start index is length minus 6
     * for trimmed serials of 6 or more characters, so "AB12345678" gives "345678"; for shorter
     * ones the start is the length itself, so "ABC" gives an empty string.
     */
    public String getPartialSerialNumber() {
        if (serialNumber == null)
            return "";
        return getSerialNumber().substring(getSerialNumber().length() - ((getSerialNumber().length() < 6) ? 0 : 6),
                getSerialNumber().length());
    }

    public String getWwnn() {
        return wwnn;
    }

    public int getPciBusNumber() {
        return pciBusNumber;
    }

    public int getPciDeviceNumber() {
        return pciDeviceNumber;
    }

    public int getPciFunctionNumber() {
        return pciFunctionNumber;
    }

    public String getPcieLinkSpeed() {
        return pcieLinkSpeed;
    }

    public String getPcieLinkLanes() {
        return pcieLinkLanes;
    }

    public String getDriverVersion() {
 return driverVersion;
    }

    /**
     * Inverts gigabytesToSectors for the values it produces: 195371568 sectors gives ((195371568 -
     * 97696368) / 1953504) + 50 = 100. Integer division drops any remainder, and 0 maps straight
     * to 0 rather than through the formula.
     */
    public static long sectorsToGigabytes(long sectors) {
        return sectors == 0 ? 0 : ((sectors - 97696368) / 1953504) + 50;
    }

    /**
     * Linear in gigabytes with 0 handled apart: 100 gives ((100 - 50) * 1953504) + 97696368 =
     * 195371568 sectors.
     */
    public static long gigabytesToSectors(long gigabytes) {
        return gigabytes == 0 ? 0 : ((gigabytes - 50) * 1953504) + 97696368;
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("ControllerInfo{");
        sb.append("modelName='").append(modelName).append('\'');
        sb.append(", deviceReference='").append(deviceReference).append('\'');
        sb.append(", serialNumber='").append(serialNumber).append('\'');
        sb.append(", wwnn='").append(wwnn).append('\'');
        sb.append(", capacityInSectors=").append(capacityInSectors);
        sb.append(", capacityInGB=").append(capacityInGB);
        sb.append(", sectorSize=").append(sectorSize);
        sb.append(", logicalPath='").append(logicalPath).append('\'');
        sb.append(", devicePath='").append(devicePath).append('\'');
        sb.append(", pciBusNumber=").append(pciBusNumber);
        sb.append(", pciDeviceNumber=").append(pciDeviceNumber);
        sb.append(", pciFunctionNumber=").append(pciFunctionNumber);
        sb.append(", pcieLinkSpeed=").append(pcieLinkSpeed);
        sb.append(", pcieLinkLanes=").append(pcieLinkLanes);
        sb.append(", driverVersion=").append(driverVersion);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Compares firmwareVersion, modelName, logicalPath, serialNumber and wwnn only, using the
     * untrimmed serial, so deviceReference, capacity and PCI fields never affect equality.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ControllerInfo that = (ControllerInfo) o;

        if (firmwareVersion != null ? !firmwareVersion.equals(that.firmwareVersion) : that.firmwareVersion != null)
            return false;
        if (modelName != null ? !modelName.equals(that.modelName) : that.modelName != null) return false;
        if (logicalPath != null ? !logicalPath.equals(that.logicalPath) : that.logicalPath != null) return false;
        if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null) return false;
        if (wwnn != null ? !wwnn.equals(that.wwnn) : that.wwnn != null) return false;

        return true;
    }

    @Override public int hashCode() {
        int result = modelName != null ? modelName.hashCode() : 0;
        result = 31 * result + (firmwareVersion != null ? firmwareVersion.hashCode() : 0);
        result = 31 * result + (logicalPath != null ? logicalPath.hashCode() : 0);
        result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
        result = 31 * result + (wwnn != null ? wwnn.hashCode() : 0);
        return result;
    }

    @Override public int compareTo(Object o) {
        if (equals(o))
            return 0;
        ControllerInfo other = (ControllerInfo) o;

        // Paths under 15 characters are read as a 5-character prefix followed by digits, so
        // "Drive3" yields 3; longer paths take the text after the last 'e', so a long path ending
        // in "Drive12" yields 12.
        boolean usesShortLpath = logicalPath.length() < 15;

        boolean otherUsesShortLpath = other.logicalPath.length() < 15;

        // The text left after the prefix or the last 'e' must be a plain integer, otherwise
        // Integer.valueOf throws NumberFormatException; logicalPath must also be non-null on both
        // sides.
        int myDeviceNum = usesShortLpath ? Integer.valueOf(logicalPath.substring("Drive".length(), logicalPath.length()))
                : Integer.valueOf(logicalPath.substring(logicalPath.lastIndexOf('e') + 1, logicalPath.length()));
        int itsDeviceNum = otherUsesShortLpath ?
                Integer.valueOf(other.logicalPath.substring("Drive".length(), other.logicalPath.length()))
                : Integer.valueOf(other.logicalPath.substring(other.logicalPath.lastIndexOf('e') + 1, other.logicalPath.length()));
        return myDeviceNum < itsDeviceNum ? -1 : 1;
    }
}
