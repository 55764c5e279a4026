package com.belrania.iebapp.model;

import java.util.ArrayList;

/**
 * A blood request of the member, with the donors assigned to it. The presenter sets a null
 * donor list when the response has none.
 */
public class BloodMyRequestHistoryModel extends BloodMyHistoryBaseModel {
    private ArrayList<BloodDonor> bloodDonorList;

    public ArrayList<BloodDonor> getBloodDonorList() {
        return bloodDonorList;
    }

    public void setBloodDonorList(ArrayList<BloodDonor> bloodDonorList) {
        this.bloodDonorList = bloodDonorList;
    }
}
