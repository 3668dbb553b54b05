/*
 * Holds one drive's identity strings, numbering, capacity and settings. An instance is built
 * either from a native drive-info result, whose string fields pass through
 * StringUtil.cStringToJava, or empty and later filled by updateInfo(DriveInfo), which copies
 * another instance. Vendor, model, revision and wwn getters substitute placeholder text for null
 * fields, while equals and hashCode read the raw fields. Drives are ordered by driveNum.
 */
package com.quadano.services.model;

import com.quadano.common.StringUtil;

import belbeto.IEnmLibrary;

import java.io.Serializable;

/**
 * The type Drive info.
 */
@SuppressWarnings("unused") 
public class DriveInfo implements Comparable, Serializable {
    private static final long serialVersionUID = 1L;

	/**
	 * Every field except deviceName and deviceClass is copied, and those two keep their old
	 * values. Vendor, model, rev and wwn are read from the fields, not the getters, so a null
	 * source field stays null instead of becoming its placeholder text.
	 */
	public void updateInfo(DriveInfo in)
	{
		this.deviceReference = in.getDeviceReference();
		this.lunNum = in.getLunNum();
		this.driveNum = in.getDriveNum();
		this.isCaptured = in.getIsCaptured();
		this.bootDrive = in.getBootDrive();
		this.driveProtocol = in.getDriveProtocol();
		this.driveType = in.getDriveType();
		this.tDiskNum = in.getTDiskNum();
		this.capacity = in.getCapacity();
		this.vendorName = in.vendorName;
		this.modelName = in.modelName;
		this.rev = in.rev;
		this.serialNumber = in.getSerialNumber();
		this.wwn = in.wwn;
		this.promoteRate = in.getPromoteRate();
		this.pageSize = in.getPageSize();
		this.initMode = in.getInitMode();
		this.policy = in.getPolicy();
		this.promoteGlobal =  in.getPromoteGlobal();
		this.multiDisk = in.getMultiDisk();
		this.sectorSize = in.getSectorSize();

	}

	/**
	 * Replaces only deviceReference, leaving every other field as it was.
	 */
	public void updateInfo(String refNum)
    {
    	deviceReference = refNum;
    }

	/**
	 * Numeric fields are copied as they are and string fields are converted from the result's
	 * C-style strings; wwn is not read here, so it stays null and getWwn returns its placeholder
	 * until updateInfo copies one in.
	 */
	public DriveInfo(IEnmLibrary.GetDriveInfoResult driveInfoResult, String refNum)
    {
		deviceReference = refNum;
		lunNum = driveInfoResult.lunNum;
		driveNum = driveInfoResult.driveNum;
		isCaptured = driveInfoResult.isCaptured;
		bootDrive = driveInfoResult.bootDrive;
		driveProtocol = driveInfoResult.driveProtocol;
		driveType = driveInfoResult.driveType;
		tDiskNum = driveInfoResult.tDiskNum;
		capacity = driveInfoResult.capacity;
		vendorName = StringUtil.cStringToJava(driveInfoResult.vendorName);
		modelName = StringUtil.cStringToJava(driveInfoResult.modelName);
		rev = StringUtil.cStringToJava(driveInfoResult.rev);
		serialNumber = StringUtil.cStringToJava(driveInfoResult.serialNumber);
        deviceName = StringUtil.cStringToJava(driveInfoResult.deviceName);
        deviceClass = StringUtil.cStringToJava(driveInfoResult.deviceClass);
		promoteRate = driveInfoResult.promoteRate;
		pageSize = driveInfoResult.pageSize;
		initMode = driveInfoResult.initMode;
		policy = driveInfoResult.policy;
		promoteGlobal = driveInfoResult.promoteGlobal;
		multiDisk = driveInfoResult.multiDisk;
		sectorSize = driveInfoResult.sectorSize;

    }

	/**
	 * Leaves every field at its default, so the placeholder getters return "Mod", "Vend", "Rev"
	 * and "Wwn" and getSerialNumber returns null until updateInfo runs.
	 */
	public DriveInfo()
    {
    	
    }

	public String getDeviceReference() {
        return deviceReference;
    }

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceClass() {
		return deviceClass;
	}

	/**
	 * The placeholder affects only what callers read: equals and hashCode use the raw field, so a
	 * null model and the literal "Mod" are not equal.
	 */
	public String getModelName() {
		if(modelName != null)
			return modelName;
		else
			return "Mod";
    }

	public String getVendorName() {
		if(vendorName != null)
			return vendorName;
		else
			return "Vend";
	}

	public String getRev() {
		if(rev != null)
			return rev;
		else
			return "Rev";
	}

	public String getWwn() {
		if(wwn != null)
			return wwn;
		else
			return "Wwn";
	}

	/**
	 * Unlike the other identity getters it has no placeholder and returns null when the field is
	 * unset.
	 */
	public String getSerialNumber() {
        return serialNumber;
    }

	public int getLunNum() { return lunNum;}

	public int getIsCaptured() { return isCaptured; }

	public int getDriveNum() {
		return driveNum;
	}

	public int getBootDrive() { return bootDrive; }

	public int getDriveProtocol() { return driveProtocol; }

	public int getDriveType() { return driveType; }

	public int getTDiskNum() { return tDiskNum; }

	public long getCapacity() { return capacity; }

	public int getPromoteRate() { return promoteRate; }

	public int getPageSize() { return pageSize; }

	public byte getInitMode() { return initMode; }

	public byte getPolicy() { return policy; }

	public byte getPromoteGlobal() { return promoteGlobal; }

	public byte getMultiDisk() { return multiDisk; }

	public int getSectorSize() { return sectorSize; }

	/**
	 * Leaves out vendorName, deviceName, deviceClass, tDiskNum, promoteRate, pageSize, initMode,
	 * policy, promoteGlobal, multiDisk and sectorSize.
	 */
	@Override public String toString() {
		return "DriverInfo{" +
				"modelName=" + modelName +
				", deviceReference=" + deviceReference +
				", serialNumber=" + serialNumber +
				", rev=" + rev +
				", wwn=" + wwn +
				", capacity=" + capacity +
				", lunNum=" + lunNum +
				", driveNum=" + driveNum +
				", isCaptured=" + isCaptured +
				", bootDrive=" + bootDrive +
				", driveProtocol=" + driveProtocol +
				", driveType=" + driveType +
				'}';
	}

	/**
	 * Only rev, modelName, serialNumber and wwn decide equality; vendorName, driveNum and
	 * deviceReference do not, so the same drive seen under another number or reference is still
	 * equal.
	 */
	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DriveInfo that = (DriveInfo) o;

		if (rev != null ? !rev.equals(that.rev) : that.rev != null) return false;
		if (modelName != null ? !modelName.equals(that.modelName) : that.modelName != null) return false;
		if (serialNumber != null ? !serialNumber.equals(that.serialNumber) : that.serialNumber != null) return false;
		if (wwn != null ? !wwn.equals(that.wwn) : that.wwn != null) return false;

		return true;
	}

	/**
	 * Combines the same four fields as equals, in a different order, which keeps equal drives on
	 * equal hashes.
	 */
	@Override public int hashCode() {
		int result = modelName != null ? modelName.hashCode() : 0;
		result = 31 * result + (rev != null ? rev.hashCode() : 0);
		result = 31 * result + (serialNumber != null ? serialNumber.hashCode() : 0);
		result = 31 * result + (wwn != null ? wwn.hashCode() : 0);
		return result;
	}

	/**
	 * Unequal drives are ordered by driveNum, and drives with the same driveNum compare as 0 so
	 * that the order stays symmetric. The argument must be a DriveInfo.
	 */
	@Override public int compareTo(Object o) {
		if (equals(o))
			return 0;
		DriveInfo di = (DriveInfo)o;
		// For unequal drives, driveNum 2 against 5 gives -1 and 5 against 2 gives 1.
		return driveNum < di.driveNum ? -1 : (driveNum > di.driveNum ? 1 : 0);
	}

	private int lunNum;
	private int driveNum;
	private int isCaptured;
	private int bootDrive;
	private int driveProtocol;
	private int driveType;
	private int tDiskNum;
	private long capacity;
	private String vendorName;
	private String modelName;
	private String rev;
	private String serialNumber;
	private String wwn;
	private String deviceReference;
	private String deviceName;
	private String deviceClass;
	private int promoteRate;
	private int pageSize;
	private byte initMode;
	private byte policy;
	private byte promoteGlobal;
	private byte multiDisk;
	private int sectorSize;
}
