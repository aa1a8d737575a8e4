/*
 * Holds the overall withdraw verdict and one row per condition, and passes both through a Parcel.
 * Booleans travel as one byte, 1 for true and 0 for false. The outer object writes its flag and
 * then its row list. Each row writes type, flag, name and value, and both Parcel constructors read
 * in that same order.
 */
package cn.ixdeno.guild.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Whether the user may withdraw, and each condition ("real_auth", "bind_alipay") with its state.
 */
public class WithdrawConditionProtocol implements Parcelable {
    private boolean isPass;
    private List<ListBean> list;

    public WithdrawConditionProtocol() {
    }

    protected WithdrawConditionProtocol(Parcel in) {
        // Any nonzero byte reads as true.
        isPass = in.readByte() != 0;
        // A list written as null comes back as null, not empty.
        list = in.createTypedArrayList(ListBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isPass ? 1 : 0));
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds the object and, through ListBean.CREATOR, every row.
     */
    public static final Creator<WithdrawConditionProtocol> CREATOR = new Creator<WithdrawConditionProtocol>() {
        @Override
        public WithdrawConditionProtocol createFromParcel(Parcel in) {
            return new WithdrawConditionProtocol(in);
        }

        @Override
        public WithdrawConditionProtocol[] newArray(int size) {
            return new WithdrawConditionProtocol[size];
        }
    };

    public boolean isPass() {
        return isPass;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean implements Parcelable {
        private String type;
        /**
         * Each row has its own flag; the outer flag is stored separately and is not computed from
         * the rows here.
         */
        private boolean isPass;
        private String name;
        private String value;

        public ListBean() {
        }

        protected ListBean(Parcel in) {
            type = in.readString();
            // Second in the row's order, between type and name.
            isPass = in.readByte() != 0;
            name = in.readString();
            value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeByte((byte) (isPass ? 1 : 0));
            dest.writeString(name);
            dest.writeString(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by the outer Parcel constructor to read the row list.
         */
        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        public String getType() {
            return type;
        }

        public boolean isPass() {
            return isPass;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
