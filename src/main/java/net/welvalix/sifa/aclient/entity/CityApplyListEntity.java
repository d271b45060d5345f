/*
 * Carries one row of an application list decoded from JSON: Gson matches each upper-case key to
 * its field through @SerializedName. The class implements Serializable, so a filled instance can
 * also be written and read by Java object serialization. Every value is kept as a string except
 * the row index, an Integer whose setter accepts a double and truncates it. Accessors copy values
 * in and out with no checks, and toString builds a one-line text dump of most fields.
 */
package net.welvalix.sifa.aclient.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CityApplyListEntity implements Serializable
{

    /**
     * The annotation value, not the Java field name, is what must match the JSON key; renaming a
     * field does not affect parsing, but editing an annotation string breaks the binding and
     * leaves that field null.
     */
    @SerializedName("SIGNSTATUS")
    private String mSIGNSTATUS;
    @SerializedName("SIGNSTATUSNAME")
    private String mSIGNSTATUSNAME;
    @SerializedName("ROUTE")
    private String rOUTE;
    @SerializedName("START_TIME")
    private String sTART_TIME;
    @SerializedName("TOWN_CORR_LEADER_VIEW")
    private String tOWN_CORR_LEADER_VIEW;
    /**
     * Boxed Integer, so it reads as null rather than 0 when the ROWNUMINDEX key is absent; callers
     * that unbox it must check for null first.
     */
    @SerializedName("ROWNUMINDEX")
    private Integer rOWNUMINDEX;
    @SerializedName("REGULAR_TIME")
    private String rEGULAR_TIME;
    @SerializedName("TOWN_NAME")
    private String tOWN_NAME;
    @SerializedName("END_TIME")
    private String eND_TIME;
    @SerializedName("CITY_CORR_LEADER_VIEW")
    private String cITY_CORR_LEADER_VIEW;
    @SerializedName("DESTINATION")
    private String dESTINATION;
    @SerializedName("FREQUENCY")
    private String fREQUENCY;
    @SerializedName("CITY_NAME")
    private String cITY_NAME;
    @SerializedName("QTYPE")
    private String qTYPE;
    @SerializedName("CHECKRES")
    private String cHECKRES;
    @SerializedName("TEL")
    private String tEL;
    /**
     * ID is held as a string, not a number, so rows must be compared with equals rather than ==.
     */
    @SerializedName("ID")
    private String iD;
    @SerializedName("APPLY_REASON")
    private String aPPLY_REASON;
    @SerializedName("REMARK")
    private String rEMARK;
    @SerializedName("BASIS")
    private String bASIS;
    @SerializedName("EMPLOYEE_NAME")
    private String eMPLOYEE_NAME;

    public String getROUTE()
    {
        return rOUTE;
    }

    public void setROUTE(String rOUTE)
    {
        this.rOUTE = rOUTE;
    }

    public String getSTART_TIME()
    {
        return sTART_TIME;
    }

    public void setSTART_TIME(String sTART_TIME)
    {
        this.sTART_TIME = sTART_TIME;
    }

    public String getTOWN_CORR_LEADER_VIEW()
    {
        return tOWN_CORR_LEADER_VIEW;
    }

    public void setTOWN_CORR_LEADER_VIEW(String tOWN_CORR_LEADER_VIEW)
    {
        this.tOWN_CORR_LEADER_VIEW = tOWN_CORR_LEADER_VIEW;
    }

    public Integer getROWNUMINDEX()
    {
        return rOWNUMINDEX;
    }

    /**
     * Keeps only the integer part via Double.intValue, which truncates toward zero: 3.0 gives 3,
     * 2.9 gives 2 and -2.7 gives -2. NaN becomes 0, and values beyond the int range clamp to
     * Integer.MAX_VALUE or Integer.MIN_VALUE, so once this setter has run the stored index is
     * never null.
     */
    public void setROWNUMINDEX(double rOWNUMINDEX)
    {
        Double aDouble = new Double(rOWNUMINDEX);
        this.rOWNUMINDEX = aDouble.intValue();
    }

    public String getREGULAR_TIME()
    {
        return rEGULAR_TIME;
    }

    public void setREGULAR_TIME(String rEGULAR_TIME)
    {
        this.rEGULAR_TIME = rEGULAR_TIME;
    }

    public String getTOWN_NAME()
    {
        return tOWN_NAME;
    }

    public void setTOWN_NAME(String tOWN_NAME)
    {
        this.tOWN_NAME = tOWN_NAME;
    }

    public String getEND_TIME()
    {
        return eND_TIME;
    }

    public void setEND_TIME(String eND_TIME)
    {
        this.eND_TIME = eND_TIME;
    }

    public String getCITY_CORR_LEADER_VIEW()
    {
        return cITY_CORR_LEADER_VIEW;
    }

    public void setCITY_CORR_LEADER_VIEW(String cITY_CORR_LEADER_VIEW)
    {
        this.cITY_CORR_LEADER_VIEW = cITY_CORR_LEADER_VIEW;
    }

    public String getDESTINATION()
    {
        return dESTINATION;
    }

    public void setDESTINATION(String dESTINATION)
    {
        this.dESTINATION = dESTINATION;
    }

    public String getFREQUENCY()
    {
        return fREQUENCY;
    }

    public void setFREQUENCY(String fREQUENCY)
    {
        this.fREQUENCY = fREQUENCY;
    }

    public String getCITY_NAME()
    {
        return cITY_NAME;
    }

    public void setCITY_NAME(String cITY_NAME)
    {
        this.cITY_NAME = cITY_NAME;
    }

    public String getQTYPE()
    {
        return qTYPE;
    }

    public void setQTYPE(String qTYPE)
    {
        this.qTYPE = qTYPE;
    }

    public String getCHECKRES()
    {
        return cHECKRES;
    }

    public void setCHECKRES(String cHECKRES)
    {
        this.cHECKRES = cHECKRES;
    }

    public String getTEL()
    {
        return tEL;
    }

    public void setTEL(String tEL)
    {
        this.tEL = tEL;
    }

    public String getID()
    {
        return iD;
    }

    public void setID(String iD)
    {
        this.iD = iD;
    }

    public String getAPPLY_REASON()
    {
        return aPPLY_REASON;
    }

    public void setAPPLY_REASON(String aPPLY_REASON)
    {
        this.aPPLY_REASON = aPPLY_REASON;
    }

    public String getREMARK()
    {
        return rEMARK;
    }

    public void setREMARK(String rEMARK)
    {
        this.rEMARK = rEMARK;
    }

    public String getBASIS()
    {
        return bASIS;
    }

    public void setBASIS(String bASIS)
    {
        this.bASIS = bASIS;
    }

    /**
     * The accessors for the employee name and the two sign-status fields keep the field's
     * lower-case first letter, so callers must use geteMPLOYEE_NAME, getmSIGNSTATUS and the rest
     * exactly as written.
     */
    public String geteMPLOYEE_NAME()
    {
        return eMPLOYEE_NAME;
    }

    public void seteMPLOYEE_NAME(String eMPLOYEE_NAME)
    {
        this.eMPLOYEE_NAME = eMPLOYEE_NAME;
    }

    public String getmSIGNSTATUS()
    {
        return mSIGNSTATUS;
    }

    public void setmSIGNSTATUS(String mSIGNSTATUS)
    {
        this.mSIGNSTATUS = mSIGNSTATUS;
    }

    public String getmSIGNSTATUSNAME()
    {
        return mSIGNSTATUSNAME;
    }

    public void setmSIGNSTATUSNAME(String mSIGNSTATUSNAME)
    {
        this.mSIGNSTATUSNAME = mSIGNSTATUSNAME;
    }

    /**
     * Builds the text by plain concatenation, so a null string field shows as 'null' inside quotes
     * and a null index shows as null without quotes, for example rOUTE='null', rOWNUMINDEX=3. The
     * two sign-status fields are not part of the output, so two rows that differ only in them
     * print the same.
     */
    @Override
    public String toString()
    {
        return "CityApplyListEntity{" +
                "rOUTE='" + rOUTE + '\'' +
                ", sTART_TIME='" + sTART_TIME + '\'' +
                ", tOWN_CORR_LEADER_VIEW='" + tOWN_CORR_LEADER_VIEW + '\'' +
                ", rOWNUMINDEX=" + rOWNUMINDEX +
                ", rEGULAR_TIME='" + rEGULAR_TIME + '\'' +
                ", tOWN_NAME='" + tOWN_NAME + '\'' +
                ", eND_TIME='" + eND_TIME + '\'' +
                ", cITY_CORR_LEADER_VIEW='" + cITY_CORR_LEADER_VIEW + '\'' +
                ", dESTINATION='" + dESTINATION + '\'' +
                ", fREQUENCY='" + fREQUENCY + '\'' +
                ", cITY_NAME='" + cITY_NAME + '\'' +
                ", qTYPE='" + qTYPE + '\'' +
                ", cHECKRES='" + cHECKRES + '\'' +
                ", tEL='" + tEL + '\'' +
                ", iD='" + iD + '\'' +
                ", aPPLY_REASON='" + aPPLY_REASON + '\'' +
                ", rEMARK='" + rEMARK + '\'' +
                ", bASIS='" + bASIS + '\'' +
                ", eMPLOYEE_NAME='" + eMPLOYEE_NAME + '\'' +
                '}';
    }
}
