/*
 * Holds one record and carries it through a Parcel. writeToParcel writes an int, seven strings and
 * two longs in a fixed order, and the Parcel constructor reads them back in exactly that order.
 * Adding or moving a field means changing both methods together, or every later field reads the
 * wrong bytes.
 */
package cn.ixdeno.guild.protocol;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recharge or withdraw record (times in milliseconds).
 */
public class RecordProtocol implements Parcelable {
    /**
     * Raw status code; the readable form comes separately in statusText.
     */
    private int status;
    private String statusText;
    private String code;
    private String amount;
    private String remark;
    private String chargeId;
    /**
     * The fee and the amounts stay as unparsed strings.
     */
    private String fee;
    private String actualPayAmount;
    /**
     * Both times are always written and read, whichever kind of record this is.
     */
    private long withdrawTime;
    private long rechargeTime;

    public RecordProtocol() {
    }

    protected RecordProtocol(Parcel in) {
        status = in.readInt();
        statusText = in.readString();
        code = in.readString();
        amount = in.readString();
        remark = in.readString();
        chargeId = in.readString();
        fee = in.readString();
        actualPayAmount = in.readString();
        // Reads withdraw before recharge, matching the write order.
        withdrawTime = in.readLong();
        rechargeTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(statusText);
        dest.writeString(code);
        dest.writeString(amount);
        dest.writeString(remark);
        dest.writeString(chargeId);
        dest.writeString(fee);
        dest.writeString(actualPayAmount);
        dest.writeLong(withdrawTime);
        dest.writeLong(rechargeTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a record through the Parcel constructor; newArray returns an array of nulls of the
     * requested size.
     */
    public static final Creator<RecordProtocol> CREATOR = new Creator<RecordProtocol>() {
        @Override
        public RecordProtocol createFromParcel(Parcel in) {
            return new RecordProtocol(in);
        }

        @Override
        public RecordProtocol[] newArray(int size) {
            return new RecordProtocol[size];
        }
    };

    public int getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getCode() {
        return code;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemark() {
        return remark;
    }

    public String getChargeId() {
        return chargeId;
    }

    public String getFee() {
        return fee;
    }

    public String getActualPayAmount() {
        return actualPayAmount;
    }

    public long getWithdrawTime() {
        return withdrawTime;
    }

    public long getRechargeTime() {
        return rechargeTime;
    }
}
