package cn.ixdeno.guild.protocol;

import java.util.List;

/**
 * The industries a user can choose.
 */
public class IndustrysProtocol {
    private List<IndustrysBean> industrys;

    public List<IndustrysBean> getIndustrys() {
        return industrys;
    }

    public static class IndustrysBean {
        private String name;

        public String getName() {
            return name;
        }

        /** The picker shows an item by its text. */
        @Override
        public String toString() {
            // Returns null, not an empty string, when the item has no name.
            return name;
        }
    }
}
