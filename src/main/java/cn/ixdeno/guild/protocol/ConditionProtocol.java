/*
 * Holds two lists of name and value pairs, one of directions and one of months, as separate bean
 * types of identical shape.
 */
package cn.ixdeno.guild.protocol;

import java.util.List;

/**
 * Filter choices of the bill records: directions and months.
 */
public class ConditionProtocol {
    private List<DirectionBean> direction;
    /**
     * Either list may be null; nothing here turns it into an empty one.
     */
    private List<MonthsBean> months;

    public List<DirectionBean> getDirection() {
        return direction;
    }

    public List<MonthsBean> getMonths() {
        return months;
    }

    public static class DirectionBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            // Values are strings, not numbers.
            return value;
        }
    }

    public static class MonthsBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
