/*
 * Describes one patient record returned by an MPI search as getter and setter pairs for identity,
 * demographic and address fields; the search service's paging methods return arrays of these.
 */
package com.nortafen.hef.patient;

import java.util.Date;

/**
 * Interface for objects that represent an MPI search result. 
 */
public interface MPIEntryI {
    
    public String getLastName();

    public String getFirstName();

    public String getMiddleName();

    /**
     * A Boolean wrapper, so null is possible alongside true and false.
     */
    public Boolean getExpired();

    public String getPatientIdentifier();

    public String getEMPI();

    public String getSocialSecurityNumber();

    public String getCurrentName();

    public String getMothersName();

    public String getEntitle();

    public String getSex();

    public Date getBirthDate();

    /**
     * Age is plain text here, while encounter data uses the Age class, whose String constructor
     * parses text such as "18 M".
     */
    public String getAge();

    public String getAddress1();

    public String getAddress2();

    public String getCity();

    public String getState();

    public String getZip();

    public String getHomePhone();
    
    public String getUnitNumber();

    
    /**
     * Every getter above has a setter here taking the same type.
     */
    public void setLastName(String lastName);

    public void setFirstName(String firstName);

    public void setMiddleName(String middleName);

    public void setExpired(Boolean expired);

    public void setPatientIdentifier(String identifier);

    public void setEMPI(String empi);

    public void setSocialSecurityNumber(String socialSecurityNumber);
    
    public void setCurrentName(String currentName);

    public void setMothersName(String mothersName);

    public void setEntitle(String entitle);

    public void setSex(String sex);

    public void setBirthDate(Date birthDate);

    public void setAge(String age);

    public void setAddress1(String address1);

    public void setAddress2(String address2);

    public void setCity(String city);

    public void setState(String state);

    public void setZip(String zip);

    public void setHomePhone(String homePhone);

    public void setUnitNumber(String unitNumber);   
}
