/*
 * Holds patient search criteria as mutable strings plus a page size, implementing the read-only
 * criteria interface. Callers fill it either through the ten-argument constructor or through the
 * setters, then pass it to a search. Unset criteria stay null. Only the page size has a starting
 * value.
 */
package com.nortafen.hef.patient;

public class PatientSearchCriteria
implements
	PatientSearchCriteriaI
{
	// Fields
	public final int DEFAULT_PAGE_SIZE = 25;

	/**
	 * All criteria are Strings, including birth date and age, so any parsing or format checking
	 * happens in whatever consumes them.
	 */
	private String
		mFacility,
		mLastName,
		mFirstName,
		mMiddleName,
		mBirthDate,
		mAge,
		mSex,
		mPatientIdentifier,
		mMedicalRecordNumber,
		mAccountNumber;

	/**
	 * Starts at the instance constant DEFAULT_PAGE_SIZE, 25. Neither constructor changes it, so
	 * only setPageSize can.
	 */
	private int
		mPageSize = DEFAULT_PAGE_SIZE;

	// Constructors
	public PatientSearchCriteria()
	{
		super();
	}
        
    /**
     * Arguments are stored in the order given. Passing null leaves that criterion unset, and the
     * page size stays at 25.
     */
    public PatientSearchCriteria(String facility,
                                    String lastName,
                                    String firstName,
                                    String middleName,
                                    String birthDate,
                                    String age,
                                    String sex,
                                    String patientIdentifier,
                                    String mrn,
                                    String accountNumber)
    {
        super();
        mFacility = facility;
        mLastName = lastName;
        mFirstName = firstName;
        mMiddleName = middleName;
        mBirthDate = birthDate;
        mAge = age;
        mSex = sex;
        mPatientIdentifier = patientIdentifier;
        mMedicalRecordNumber = mrn;
        mAccountNumber = accountNumber;
    }
        
	// Accessors
	public String getFacility()
	{
		return mFacility;
	}
	public String getLastName()
	{
		return mLastName;
	}
	public String getFirstName()
	{
		return mFirstName;
	}
	public String getMiddleName()
	{
		return mMiddleName;
	}
	public String getBirthDate()
	{
		return mBirthDate;
	}
	public String getAge()
	{
		return mAge;
	}
	public String getSex()
	{
		return mSex;
	}
	public String getPatientIdentifier()
	{
		return mPatientIdentifier;
	}
	public String getMedicalRecordNumber()
	{
		return mMedicalRecordNumber;
	}
	public String getAccountNumber()
	{
		return mAccountNumber;
	}
	public int getPageSize()
	{
		return mPageSize;
	}
	// Mutators
	public void setFacility(String facility)
	{
		mFacility = facility;
	}
	public void setLastName(String lastName)
	{
		mLastName = lastName;
	}
	public void setFirstName(String firstName)
	{
		mFirstName = firstName;
	}
	public void setMiddleName(String middleName)
	{
		mMiddleName = middleName;
	}
	public void setBirthDate(String birthDate)
	{
		mBirthDate = birthDate;
	}
	public void setAge(String age)
	{
		mAge = age;
	}
	public void setSex(String sex)
	{
		mSex = sex;
	}
	public void setPatientIdentifier(String patientIdentifier)
	{
		mPatientIdentifier = patientIdentifier;
	}
	public void setMedicalRecordNumber(String mrn)
	{
		mMedicalRecordNumber = mrn;
	}
	public void setAccountNumber(String accountNumber)
	{
		mAccountNumber = accountNumber;
	}
	/**
	 * Stores any int as given. No range check is made here, so zero or negative values pass
	 * through unchanged.
	 */
	public void setPageSize(int pageSize)
	{
		mPageSize = pageSize;
	}
}
