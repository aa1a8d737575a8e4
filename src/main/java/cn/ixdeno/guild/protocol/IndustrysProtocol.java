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

    public void setIndustrys(List<IndustrysBean> industrys) {
        this.industrys = industrys;
    }

    public static class IndustrysBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /** The picker shows an item by its text. */
        @Override
        public String toString() {
            return name;
        }
    }
}
