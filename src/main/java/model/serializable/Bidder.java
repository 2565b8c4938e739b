/*
 * Holds one bidder's details as plain fields, each setter storing its value as given and each
 * getter returning it unchanged, with no checks or derived values. The class is Serializable, so a
 * Bidder can be the payload of an AuctionEvent and be written whole by Java serialization along
 * with everything it references.
 */
package model.serializable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * An auction's bidder as the online auction server keeps it (uploaded from FileMaker's Bidders table,
 * or signed up on the web site and turned into a FileMaker bidder).
 */
public class Bidder implements Serializable
{
	/**
	 * Fixed so that a Bidder written by one side reads back on the other even if the class is
	 * recompiled, as long as its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Numeric id, separate from the String user id and bidder number.
	 */
	private int mId;
	private String mUserId;
	private String mPassword;
	/**
	 * Bidder numbers are Strings, so a value such as a leading-zero number keeps its exact text.
	 */
	private String mBidderNumber;
	private String mStartingBidderNumber;
	private String mName;
	private String mCompany;
	private String mAddress;
	private String mCity;
	private String mState;
	private String mZip;
	private String mCountry;
	private String mPhone;
	private String mPhone2;
	private String mFax;
	private String mEmail;
	private String mLicenseNumber;
	/**
	 * A java.util.Date; null when unknown.
	 */
	private Date mBirthDate;
	/**
	 * Credit amounts are doubles and start at 0.0; the class keeps no relation between requested,
	 * limit and used.
	 */
	private double mCreditRequested;
	private double mCreditLimit;
	private double mCreditUsed;
	private String mStatus;
	private String mBuyStatus;
	private int mApprovedNumberOfLots;
	/**
	 * Raw List whose element type this class does not fix; for the bidder to serialize, the list
	 * and every element in it must be serializable.
	 */
	private List mLotApprovals;
	private String mNotes;
	private String mTaxId;
	private boolean mTaxExempt;
	private String mSellerId;
	private String mPaymentProfileId;
	private String mPaymentProfileCardType;
	private String mPaymentProfileExpires;
	private String mPaymentProfileLastFour;

	/**
	 * Leaves every field unset, strings, date and list null, numbers 0 and booleans false, for
	 * callers to fill through the setters.
	 */
	public Bidder()
	{
	}

	public void setId(int value)
	{
		mId = value;
	}

	public String getUserId()
	{
		return mUserId;
	}

	public void setUserId(String value)
	{
		mUserId = value;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public void setPassword(String value)
	{
		mPassword = value;
	}

	public String getBidderNumber()
	{
		return mBidderNumber;
	}

	public void setBidderNumber(String value)
	{
		mBidderNumber = value;
	}

	public String getStartingBidderNumber()
	{
		return mStartingBidderNumber;
	}

	public void setStartingBidderNumber(String value)
	{
		mStartingBidderNumber = value;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String value)
	{
		mName = value;
	}

	public String getCompany()
	{
		return mCompany;
	}

	public void setCompany(String value)
	{
		mCompany = value;
	}

	public String getAddress()
	{
		return mAddress;
	}

	public void setAddress(String value)
	{
		mAddress = value;
	}

	public String getCity()
	{
		return mCity;
	}

	public void setCity(String value)
	{
		mCity = value;
	}

	public String getState()
	{
		return mState;
	}

	public void setState(String value)
	{
		mState = value;
	}

	public String getZip()
	{
		return mZip;
	}

	public void setZip(String value)
	{
		mZip = value;
	}

	public String getCountry()
	{
		return mCountry;
	}

	public void setCountry(String value)
	{
		mCountry = value;
	}

	public String getPhone()
	{
		return mPhone;
	}

	public void setPhone(String value)
	{
		mPhone = value;
	}

	public String getPhone2()
	{
		return mPhone2;
	}

	public void setPhone2(String value)
	{
		mPhone2 = value;
	}

	public String getFax()
	{
		return mFax;
	}

	public void setFax(String value)
	{
		mFax = value;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public void setEmail(String value)
	{
		mEmail = value;
	}

	public String getLicenseNumber()
	{
		return mLicenseNumber;
	}

	public void setLicenseNumber(String value)
	{
		mLicenseNumber = value;
	}

	public Date getBirthDate()
	{
		// Returns the very Date object that was set, so a caller who changes it changes this
		// bidder's birth date too.
		return mBirthDate;
	}

	public void setBirthDate(Date value)
	{
		mBirthDate = value;
	}

	public double getCreditRequested()
	{
		return mCreditRequested;
	}

	public void setCreditRequested(double value)
	{
		mCreditRequested = value;
	}

	public double getCreditLimit()
	{
		return mCreditLimit;
	}

	public void setCreditLimit(double value)
	{
		mCreditLimit = value;
	}

	public double getCreditUsed()
	{
		return mCreditUsed;
	}

	public void setCreditUsed(double value)
	{
		mCreditUsed = value;
	}

	public String getStatus()
	{
		return mStatus;
	}

	public void setStatus(String value)
	{
		mStatus = value;
	}

	public void setBuyStatus(String value)
	{
		mBuyStatus = value;
	}

	public void setApprovedNumberOfLots(int value)
	{
		mApprovedNumberOfLots = value;
	}

	public List getLotApprovals()
	{
		// Returns the stored list itself; adding or removing entries through it alters this
		// bidder.
		return mLotApprovals;
	}

	public void setLotApprovals(List value)
	{
		mLotApprovals = value;
	}

	public String getNotes()
	{
		return mNotes;
	}

	public void setNotes(String value)
	{
		mNotes = value;
	}

	public String getTaxId()
	{
		return mTaxId;
	}

	public void setTaxId(String value)
	{
		mTaxId = value;
	}

	/**
	 * False until set, so a bidder is not tax exempt unless a caller says so.
	 */
	public boolean isTaxExempt()
	{
		return mTaxExempt;
	}

	public void setTaxExempt(boolean value)
	{
		mTaxExempt = value;
	}

	public String getSellerId()
	{
		return mSellerId;
	}

	public void setSellerId(String value)
	{
		mSellerId = value;
	}

	public String getPaymentProfileId()
	{
		return mPaymentProfileId;
	}

	public void setPaymentProfileId(String value)
	{
		mPaymentProfileId = value;
	}

	public String getPaymentProfileCardType()
	{
		return mPaymentProfileCardType;
	}

	public String getPaymentProfileExpires()
	{
		return mPaymentProfileExpires;
	}

	/**
	 * Expiry is kept as text; nothing here parses or checks it.
	 */
	public void setPaymentProfileExpires(String value)
	{
		mPaymentProfileExpires = value;
	}

	public String getPaymentProfileLastFour()
	{
		return mPaymentProfileLastFour;
	}
}
