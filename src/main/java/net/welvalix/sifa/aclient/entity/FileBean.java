/*
 * Holds one attachment record as three strings bound by Gson's @SerializedName to
 * ATTACHMENT_PATH_OLD, DESC_INFO and ATTACHMENT_PATH, the same keys CityAccessoryEntity uses, so
 * one JSON object can be read into either type.
 */
package net.welvalix.sifa.aclient.entity;

import com.google.gson.annotations.SerializedName;

public class FileBean
{
    @SerializedName("ATTACHMENT_PATH_OLD")
    private String aTTACHMENT_PATH_OLD;
    @SerializedName("DESC_INFO")
    private String dESC_INFO;
    @SerializedName("ATTACHMENT_PATH")
    private String aTTACHMENT_PATH;

    public String getATTACHMENT_PATH_OLD()
    {
        return aTTACHMENT_PATH_OLD;
    }

    public void setATTACHMENT_PATH_OLD(String aTTACHMENT_PATH_OLD)
    {
        this.aTTACHMENT_PATH_OLD = aTTACHMENT_PATH_OLD;
    }

    public String getDESC_INFO()
    {
        return dESC_INFO;
    }

    public void setDESC_INFO(String dESC_INFO)
    {
        this.dESC_INFO = dESC_INFO;
    }

    public String getATTACHMENT_PATH()
    {
        return aTTACHMENT_PATH;
    }

    public void setATTACHMENT_PATH(String aTTACHMENT_PATH)
    {
        this.aTTACHMENT_PATH = aTTACHMENT_PATH;
    }
}
