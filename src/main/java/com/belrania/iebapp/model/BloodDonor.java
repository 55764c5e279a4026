/*
 * Holds one donor linked to a blood request as four strings: name, id, IEB id and picture.
 * BloodMyRequestHistoryModel keeps a list of these per request.
 */
package com.belrania.iebapp.model;

public class BloodDonor {
    /**
     * The fields keep the spelling donar, and so do their accessors, so any code that fills them
     * must call setDonarName and the like.
     */
    private String donarName;
    private String donarId;
    private String donarIEBId;
    private String donarPicture;

    public String getDonarName() {
        return donarName;
    }

    public void setDonarName(String donarName) {
        this.donarName = donarName;
    }

    public void setDonarId(String donarId) {
        this.donarId = donarId;
    }

    public String getDonarIEBId() {
        return donarIEBId;
    }

    public void setDonarIEBId(String donarIEBId) {
        this.donarIEBId = donarIEBId;
    }

    public void setDonarPicture(String donarPicture) {
        this.donarPicture = donarPicture;
    }
}
