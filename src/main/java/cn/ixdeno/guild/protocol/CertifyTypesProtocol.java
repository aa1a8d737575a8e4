/*
 * Holds a list of certificate types, each with a name to show and a string value.
 */
package cn.ixdeno.guild.protocol;

import java.util.List;

/**
 * Certificate types the real-name form offers.
 */
public class CertifyTypesProtocol {
    private List<TypeBean> types;

    public List<TypeBean> getTypes() {
        return types;
    }

    public static class TypeBean {
        private String name;
        /**
         * A string, unlike the int channel value in the recharge config.
         */
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
