/*
 * Holds a license configuration copied field by field from a native license-config result, with
 * its two string fields converted through StringUtil.cStringToJava. Getters expose the values
 * read-only, and equals compares only eight product and limit fields, leaving out the version,
 * scope, duration, date and string fields.
 */
package com.quadano.services.model;

import com.quadano.common.StringUtil;

import belbeto.IEnmLibrary;

import java.io.Serializable;

/**
 * The type LicenseConfig.
 */
@SuppressWarnings("unused") public class LicenseConfig implements Comparable, Serializable {
    private static final long serialVersionUID = 1L;
	private byte application;
	private byte vendor;
	private int productid;
	private short productlvl;
	private byte maxtdisks;
	private byte maxpdisks;
	private long maxcapacity;
	private long maxtiercapacity;
	private byte enlicversion;
	private byte enlicscope;
	private int duration;
	private int startdt;
	private int currentdt;
	private int maintduration;
	private String currentdtstr;
	private String devicename;

	/**
	 * Every field is taken from the result, including the dates, durations and strings that equals
	 * and toString leave out.
	 */
	public LicenseConfig(IEnmLibrary.SendLicenseConfigResult result)
    {
		this.application = result.application;
		this.vendor = result.vendor;
		this.productid = result.productid;
		this.productlvl = result.productlvl;
		this.maxtdisks = result.maxtdisks;
		this.maxpdisks = result.maxpdisks;
		this.maxcapacity = result.maxcapacity;
		this.maxtiercapacity = result.maxtiercapacity;
		this.enlicversion = result.enlicversion;
		this.enlicscope = result.enlicscope;
		this.duration = result.duration;
		this.startdt = result.startdt;
		this.currentdt = result.currentdt;
		this.maintduration = result.maintduration;
		this.currentdtstr = StringUtil.cStringToJava(result.currentdtstr);
		this.devicename = StringUtil.cStringToJava(result.devicename);
    }

	/**
	 * Leaves every number at zero and both strings null.
	 */
	public LicenseConfig() {

    }

	public byte getApplication() {return this.application;}
	public byte getVendor() {return this.vendor;}
	public int getProductid() {return this.productid;}
	public short getProductLvl() {return this.productlvl;}
	public byte getMaxtdisks() {return this.maxtdisks;}
	public byte getMaxpdisks() {return this.maxpdisks;}
	public long getMaxCapacity() {return this.maxcapacity;}
	public long getMaxTierCapacity() {return this.maxtiercapacity;}
	public byte getEnlicversion() {return this.enlicversion;}
	public byte getEnlicscope() {return this.enlicscope;}
	public int getDuration() {return this.duration;}
	public int getMaintDuration() {return this.maintduration;}
	public int getStartdt() {return this.startdt;}
	public int getCurrentdt() {return this.currentdt;}
	public String getCurrentdtstr() {return this.currentdtstr;}
	public String getDeviceName() {return this.devicename;}

	/**
	 * Prints the same eight fields that equals compares.
	 */
	@Override public String toString() {
		return "LicenseConfig{" +
				"application=" + application +
				", vendor=" + vendor +
				", productid=" + productid +
				", productlvl=" + productlvl +
				", maxtdisks=" + maxtdisks +
				", maxpdisks=" + maxpdisks +
				", maxcapacity=" + maxcapacity +
				", maxtiercapacity=" + maxtiercapacity +
				'}';
	}

	/**
	 * enlicversion, enlicscope, duration, startdt, currentdt, maintduration, currentdtstr and
	 * devicename are not compared, so two configs that differ only in those are equal.
	 */
	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LicenseConfig that = (LicenseConfig) o;

		if (this.application != that.application) return false;
		if (this.vendor != that.vendor) return false;
		if (this.productid != that.productid) return false;
		if (this.productlvl != that.productlvl) return false;
		if (this.maxtdisks != that.maxtdisks) return false;
		if (this.maxpdisks != that.maxpdisks) return false;
		if (this.maxcapacity != that.maxcapacity) return false;
		if (this.maxtiercapacity != that.maxtiercapacity) return false;

		return true;
	}

	/**
	 * Returns 0 for every instance, which still meets the equals contract because equal configs
	 * always get equal hashes.
	 */
	@Override public int hashCode() {
		int result = 0;
		return result;
	}

	@Override public int compareTo(Object o) {
		if (equals(o))
			return 0;
		return 0;
	}

}
