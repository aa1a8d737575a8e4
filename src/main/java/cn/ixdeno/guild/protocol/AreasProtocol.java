/*
 * Models a three-level area tree whose levels can pass through a Parcel. Each level writes its
 * name and then its child list. Its Parcel constructor reads them back in the same order, using
 * the child level's CREATOR. The outer class itself is not Parcelable; only the list elements are.
 * Counties have no children, so their parcel holds the name alone.
 */
package cn.ixdeno.guild.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Three-level area list: provinces, their cities, their counties.
 */
public class AreasProtocol {
    private List<ReturnListBean> returnList;

    /**
     * May be null; nothing here substitutes an empty list.
     */
    public List<ReturnListBean> getReturnList() {
        return returnList;
    }

    /** A province. */
    public static class ReturnListBean implements Parcelable {
        /**
         * Every level has a name field, so each region adapter shows its rows the same way.
         */
        private String name;
        private List<SubAreaBeanX> subArea;

        public ReturnListBean() {
        }

        /**
         * Reads the name and then the cities, the same order writeToParcel writes them. A list
         * written as null comes back as null.
         */
        protected ReturnListBean(Parcel in) {
            name = in.readString();
            subArea = in.createTypedArrayList(SubAreaBeanX.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            // Each city writes itself in turn, carrying its counties inside.
            dest.writeTypedList(subArea);
        }

        @Override
        public int describeContents() {
            // The content holds no file descriptors, so the flag mask is zero.
            return 0;
        }

        /**
         * Rebuilds a province from a parcel; newArray gives an array of nulls of the requested
         * size.
         */
        public static final Creator<ReturnListBean> CREATOR = new Creator<ReturnListBean>() {
            @Override
            public ReturnListBean createFromParcel(Parcel in) {
                return new ReturnListBean(in);
            }

            @Override
            public ReturnListBean[] newArray(int size) {
                return new ReturnListBean[size];
            }
        };

        public String getName() {
            return name;
        }

        public List<SubAreaBeanX> getSubArea() {
            return subArea;
        }

        /** A city. */
        public static class SubAreaBeanX implements Parcelable {
            private String name;
            private List<SubAreaBean> subArea;

            public SubAreaBeanX() {
            }

            /**
             * Same order as the province: name first, then counties through their own CREATOR.
             */
            protected SubAreaBeanX(Parcel in) {
                name = in.readString();
                subArea = in.createTypedArrayList(SubAreaBean.CREATOR);
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(name);
                // Counties are written after the name; reordering either side without the other
                // misreads the parcel.
                dest.writeTypedList(subArea);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<SubAreaBeanX> CREATOR = new Creator<SubAreaBeanX>() {
                @Override
                public SubAreaBeanX createFromParcel(Parcel in) {
                    return new SubAreaBeanX(in);
                }

                @Override
                public SubAreaBeanX[] newArray(int size) {
                    return new SubAreaBeanX[size];
                }
            };

            public String getName() {
                return name;
            }

            public List<SubAreaBean> getSubArea() {
                return subArea;
            }

            /** A county. */
            public static class SubAreaBean implements Parcelable {
                private String name;

                public SubAreaBean() {
                }

                /**
                 * A county parcel holds just the name string.
                 */
                protected SubAreaBean(Parcel in) {
                    name = in.readString();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(name);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Creator<SubAreaBean> CREATOR = new Creator<SubAreaBean>() {
                    @Override
                    public SubAreaBean createFromParcel(Parcel in) {
                        return new SubAreaBean(in);
                    }

                    @Override
                    public SubAreaBean[] newArray(int size) {
                        return new SubAreaBean[size];
                    }
                };

                public String getName() {
                    return name;
                }
            }
        }
    }
}
