/*
 * Wraps a caller-supplied array of facilities and finds entries by code. search returns the index
 * of the first facility whose code matches. Both intersection methods map their input through
 * search to the wrapped instances, keeping the caller's order.
 */
package com.nortafen.hef.organization;

import java.util.ArrayList;

public class Facilities
{
    private FacilityI[]  mFacilities;

    public Facilities(FacilityI[] facilities)
    {
        mFacilities = facilities;
    }

    /**
     * Duplicate codes resolve to the first match. If the loop runs off the end, i equals the
     * length and the result is -1.
     */
    public int search(String facilityCode)
    {
        int i;
        for (i = 0; i < mFacilities.length; i++)
        {
            if (mFacilities[i].getCode().equals(facilityCode))
            {
                break;
            }
        }
        return (i < mFacilities.length) ? i : -1;
    }

    /**
     * Duplicate input codes give duplicate output entries. For example, codes {A, X, A} against
     * facilities {A, B} yield {A, A}.
     */
    public FacilityI[] intersection(String[] facilityCodes)
    {
        ArrayList keepList = new ArrayList();

        for (int i = 0; i < facilityCodes.length; i++)
        {
            int index = search(facilityCodes[i]);
            if (index >= 0)
            {
                keepList.add(mFacilities[index]);
            }
        }

        FacilityI[] facilityArray = new FacilityI[keepList.size()];
        facilityArray = (FacilityI[]) (keepList.toArray(facilityArray));

        return facilityArray;
    }

    /**
     * Matches only by code, so the result holds the wrapped instances rather than the argument's
     * objects.
     */
    public FacilityI[] intersection(FacilityI[] facilities)
    {
        ArrayList keepList = new ArrayList();

        for (int i = 0; i < facilities.length; i++)
        {
            int index = search(facilities[i].getCode());
            if (index >= 0)
            {
                keepList.add(mFacilities[index]);
            }
        }

        return (FacilityI[]) (keepList.toArray(new FacilityI[keepList.size()]));
    }
}
